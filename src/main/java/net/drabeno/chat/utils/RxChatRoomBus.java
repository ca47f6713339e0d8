/*
 * An event bus for a chat room, built on one PublishSubject, with the same send rules as the other
 * buses. Each event's class name is logged at error level, events are emitted only while someone
 * is subscribed, and a null event throws. Many payload classes share names with RxChatBus
 * payloads, but they are separate nested types. A filter on RxChatRoomBus.Typing, for example,
 * never matches an RxChatBus.Typing. MuteUser exists only on this bus.
 */
package net.drabeno.chat.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import timber.log.Timber;

public class RxChatRoomBus {

    private final PublishSubject<Object> _bus = PublishSubject.create();

    public void send(Object o) {
        // Logging happens even when no one is listening and the event is about to be dropped.
        Timber.e("send: %s", o.getClass().getName());
        if (_bus.hasObservers())
            _bus.onNext(o);
    }

    public boolean hasObservers() {
        return _bus.hasObservers();
    }

    /**
     * Every subscriber shares this subject; undisposed subscriptions keep hasObservers true.
     */
    public Observable<Object> toObserverable() {
        return _bus;
    }

	public static class SocketAuthenticated {

		public SocketAuthenticated() {

		}

	}

	public static class ReadReceiptsInfo {

		public ReadReceiptsInfo() {

		}

	}

	public static class ShowPaywall {

		public ShowPaywall() {

		}

	}

    public static class OnVipPurchase {

        public OnVipPurchase() {

        }

    }

	public static class NewMessage {
		
		public NewMessage(){
			
		}
		
	}

	/**
	 * Carries a message id, a user id and a read date as strings, stored unchanged.
	 */
	public static class MessageRead {

		String msgId;

		String userId;
		
		String dateRead;

		public String getUserId(){
			return userId;
		}

		public String getDateRead(){
			return dateRead;
		}

		public String getMsgId(){
			return msgId;
		}

		public MessageRead(String msgId, String userId, String dateRead){
			this.msgId = msgId;
			this.userId = userId;
			this.dateRead = dateRead;
		}
		
	}

	/**
	 * Carries a user id and a read date for a whole conversation, with no message id.
	 */
	public static class ConversationRead {

		String userId;

		String dateRead;

		public String getUserId(){
			return userId;
		}

		public String getDateRead(){
			return dateRead;
		}

		public ConversationRead(String userId, String dateRead){
			this.userId = userId;
			this.dateRead = dateRead;
		}

	}

	/**
	 * Carries three strings for a mute action: the user id, a content string and a room. The
	 * constructor takes them in that same order.
	 */
	public static class MuteUser {

        String userId;

		String content;

		String room;

        public String getUserId(){
            return userId;
        }

		public String getContent(){
			return content;
		}

		public String getRoom(){
			return room;
		}

        public MuteUser(String userId, String content, String room){
            this.userId = userId;
			this.content = content;
			this.room = room;
        }

	}
	
	/**
	 * Carries one read-time string; it is not parsed or validated.
	 */
	public static class ToggleReadStatus{

		String readTime;
		
		public String getReadTime() {
			return readTime;
		}
		
		public ToggleReadStatus(String readTime){
			this.readTime = readTime;
		}
		
	}
	
	public static class MessageHistory{
		
		String userId;
		
		public String getUserId(){
			return userId;
		}
		
		public MessageHistory(String userId){
			this.userId = userId;
		}
		
	}

	/**
	 * Pairs a user id with a hide flag the receiver reads to show or clear the typing state.
	 */
	public static class Typing{
		
		String userId;
		
		boolean hide;
		
		public String getUserId(){
			return userId;
		}
		
		public boolean isHide() {
			return hide;
		}
		
		public Typing(String userId, boolean hide){
			this.userId = userId;
			this.hide = hide;
		}
		
	}

	public static class ShareLocationReady { }


	public static class LoadMoreLoading {

		boolean loading;

		public boolean isLoading() {
			return loading;
		}

		public LoadMoreLoading(boolean loading){
			this.loading = loading;
		}


	}
	
	public static class EnableProgress {
		
		boolean enabled;
		
		public boolean isEnabled(){
			return enabled;
		}
		
		public EnableProgress(boolean enabled){
			this.enabled = enabled;
		}
		
		
	}
	
	/**
	 * The percent is kept as any int; no range is checked.
	 */
	public static class UpdateProgress {
		
		int percent;
		
		public int getPercent(){
			return percent;
		}
		
		public UpdateProgress(int percent){
			this.percent = percent;
		}
		
	}

}
