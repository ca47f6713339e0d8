/*
 * An event bus for the muted-users screen, built on one PublishSubject that emits only while an
 * observer is subscribed. Payloads carry list positions together with the muted entry or user and
 * room data, so the receiver can change the matching row. A position is only meaningful against
 * the list as it was when the event was sent.
 */
package net.drabeno.chat.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import net.drabeno.chat.models.MutedUser;

public class RxMutedBus {

    private final PublishSubject<Object> _bus = PublishSubject.create();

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

    public static class BackToTop { }

	/**
	 * Its constructor takes room, profileId, position, roomMuted, an order that differs from how
	 * the fields are declared. getUserId returns the profileId argument.
	 */
	public static class UnmuteUser {

		String room;

		int position;

		String profileId;

		boolean roomMuted;

		public int getPosition(){
			return position;
		}

		public String getUserId(){
			return profileId;
		}

		public boolean isRoomMuted(){
			return roomMuted;
		}

		public String getRoom(){
			return room;
		}

		public UnmuteUser(String room, String profileId, int position, boolean roomMuted){
			this.room = room;
			this.position = position;
			this.profileId = profileId;
			this.roomMuted = roomMuted;
		}
	}

    /**
     * The constructor takes the muted user first and the position second.
     */
    public static class RemoveUserAt {

        int position;

        MutedUser mutedUser;

        public int getPosition() {
            return position;
        }

        public MutedUser getMutedUser() {
            return mutedUser;
        }

        public RemoveUserAt(MutedUser mutedUser, int position) {
            this.position = position;
            this.mutedUser = mutedUser;
        }

    }

}
