/*
 * An event bus for chat screens, built on one PublishSubject. send logs the event's class name at
 * error level, then emits the event only if someone is subscribed, so events with no listener are
 * dropped. The log runs before the observer check, so dropped events still appear in it. Passing
 * null throws NullPointerException from getClass() before anything is emitted. The nested classes
 * are payload types that receivers tell apart by class; each stores its values unchanged from the
 * constructor.
 */
package net.drabeno.chat.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import timber.log.Timber;

public class RxChatBus {

    private final PublishSubject<Object> _bus = PublishSubject.create();

    public void send(Object o) {
        // Because of this call, the event object must be non-null.
        Timber.e("send: %s", o.getClass().getName());
        if (_bus.hasObservers())
            _bus.onNext(o);
    }

    public boolean hasObservers() {
        return _bus.hasObservers();
    }

    /**
     * Subscribers share this one subject; each subscription must be disposed, or hasObservers
     * keeps reporting true.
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
	 * Carries a message id, a user id and the read date, all as the strings given; nothing is
	 * parsed or checked.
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

		public MessageRead(String msgId,String userId,String dateRead){
			this.msgId = msgId;
			this.userId = userId;
			this.dateRead = dateRead;
		}
		
	}

	/**
	 * Same as MessageRead, but with no message id: a user id and a read date for a whole
	 * conversation.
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
	 * Pairs a user id with a hide flag the receiver reads to decide whether to show or clear the
	 * typing state.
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

	/**
	 * Carries one boolean the receiver reads as the loading state of a load-more request.
	 */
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
	 * The percent is stored as given; no range such as 0 to 100 is enforced.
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
