/*
 * The main app event bus, built on one PublishSubject. Unlike the chat buses, send does not log.
 * It emits only while an observer is subscribed, so events sent before anyone subscribes are lost.
 * Most payloads are empty marker classes the receiver matches by type. The rest carry a location,
 * counters or login data, each set once in the constructor.
 */
package net.drabeno.chat.utils;

import android.location.Location;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxMainBus {

	private final PublishSubject<Object> _bus = PublishSubject.create();

	/**
	 * Without an observer, the event is dropped rather than kept for later subscribers.
	 */
	public void send(Object o) {
		if (_bus.hasObservers())
			_bus.onNext(o);
	}

	public boolean hasObservers() {
		return _bus.hasObservers();
	}

	public Observable<Object> toObserverable() {
		return _bus;
	}

	public static class FeaturesReady {

		public FeaturesReady(){

		}

	}

	public static class BrowseGrid {

		public BrowseGrid(){

		}

	}

    public static class OnVipPurchase {

        public OnVipPurchase() {

        }

    }

	public static class UpdateMicroSku {

		public UpdateMicroSku() {

		}

	}

	/**
	 * Carries a Location and one flag the receiver reads to decide whether to also send it
	 * remotely. It has no separate database flag like RxAppBus.UpdateLocation.
	 */
	public static class SaveLocation {

		Location location;

		boolean updateRemote;

		public Location getLocation(){
			return location;
		}

		public boolean isUpdateRemote() {
			return updateRemote;
		}

		public SaveLocation(Location location, boolean updateRemote){
			this.location = location;
			this.updateRemote = updateRemote;
		}

	}

	/**
	 * Carries an unread count and a flag that says whether the count is for chat rooms rather than
	 * direct chats. The count is not checked for negative values.
	 */
	public static class UpdateUnreadMessages {

		int messagesCount;
		boolean chatRoom;

		public int getMessagesCount(){
			return messagesCount;
		}

		public boolean isChatRoom() {
			return chatRoom;
		}

		public UpdateUnreadMessages(int messagesCount, boolean chatRoom){
			this.messagesCount = messagesCount;
			this.chatRoom = chatRoom;
		}

	}

	public static class UpdateNotificationsCount {

		int notificationCount;

		public int getNotificationCount() {
			return notificationCount;
		}

		public UpdateNotificationsCount(int notificationCount){
			this.notificationCount = notificationCount;
		}

	}

	public static class UpdateCounters { }

	public static class UpdateMainPicture { }

	public static class ForceLogOut { }

	/**
	 * Carries a username, a password and a logout flag, stored exactly as passed.
	 */
	public static class InitLogin {

		String username;

		String password;

		boolean isLogout;

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}

		public boolean isLogout() {
			return isLogout;
		}

		public InitLogin(String username, String password, boolean isLogout){
			this.username = username;
			this.password = password;
			this.isLogout = isLogout;
		}

	}

	public static class UpdateMembershipInfo { }

}
