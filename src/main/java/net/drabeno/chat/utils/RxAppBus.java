/*
 * An app-wide event bus built on one RxJava PublishSubject. send emits an object only while at
 * least one observer is subscribed; otherwise the event is dropped, not buffered. Each subscriber
 * therefore gets only the events sent after it subscribed. Subscribers get the raw stream from
 * toObserverable and tell events apart by their nested payload class. The payload classes set
 * their fields once, in the constructor.
 */
package net.drabeno.chat.utils;

import android.location.Location;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxAppBus {

	private final PublishSubject<Object> _bus = PublishSubject.create();

	/**
	 * Checking hasObservers first makes an event sent with no listener vanish silently rather than
	 * queue.
	 */
	public void send(Object o) {
		if (_bus.hasObservers())
			_bus.onNext(o);
	}

	public boolean hasObservers() {
		return _bus.hasObservers();
	}

	/**
	 * Returns the subject itself, so every subscriber shares one stream. hasObservers stays true
	 * until each subscription is disposed.
	 */
	public Observable<Object> toObserverable() {
		return _bus;
	}

	/**
	 * Carries a Location and two flags the receiver reads to choose whether to store it locally
	 * and whether to send it remotely.
	 */
	public static class UpdateLocation {

		Location location;

		boolean updateDB;

		boolean updateRemote;

		public Location getLocation(){
			return location;
		}

		public boolean isUpdateDB() {
			return updateDB;
		}

		public boolean isUpdateRemote() {
			return updateRemote;
		}

		public UpdateLocation(Location location, boolean updateDB, boolean updateRemote){
			this.location = location;
			this.updateDB = updateDB;
			this.updateRemote = updateRemote;
		}

	}

	public static class RefreshRoomNotifications {

		public RefreshRoomNotifications(){

		}

	}

	public static class RefreshNotifications {

		public RefreshNotifications(){

		}

	}


	/**
	 * Carries one user id for the receiver to act on; the value is stored as given.
	 */
	public static class ClearRoomNotification {

		String userId;

		public String getUserId(){
			return userId;
		}

		public ClearRoomNotification(String userId){
			this.userId = userId;
		}

	}

	public static class ClearNotification {

		String userId;

		public String getUserId(){
			return userId;
		}

		public ClearNotification(String userId){
			this.userId = userId;
		}

	}

	public static class ClearAllRoomNotifications { }

	public static class ClearAllNotifications { }

}
