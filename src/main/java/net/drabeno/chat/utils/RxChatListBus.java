/*
 * An event bus for the chat list, built on one PublishSubject. Like the other buses, send logs
 * each event's class name at error level and emits only while an observer is subscribed. Events
 * sent with no subscriber are lost, and a null event throws from getClass(). Payloads either wrap
 * socket or model objects for the list to apply, or are marker classes matched by type alone.
 */
package net.drabeno.chat.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import net.drabeno.chat.models.ChatMessage;
import net.drabeno.chat.socket.model.SocketMessage;

import timber.log.Timber;

public class RxChatListBus {

    private final PublishSubject<Object> _bus = PublishSubject.create();

    public void send(Object o) {
        Timber.e("send: %s", o.getClass().getName());
        // If this check fails, the event is dropped with no retry or queue.
        if (_bus.hasObservers())
            _bus.onNext(o);
    }

    public boolean hasObservers() {
        return _bus.hasObservers();
    }

    public Observable<Object> toObserverable() {
        return _bus;
    }

    public static class SocketAuthenticated {

        public SocketAuthenticated() {

        }

    }

    public static class VipUpgrade {

        public VipUpgrade() {

        }

    }

    /**
     * Carries a page of string entries and a flag that haveMore() returns, telling the receiver
     * whether more entries can be requested.
     */
    public static class MessagesList {

        List<String> list;
        boolean more;

        public boolean haveMore() {
            return more;
        }

        public List<String> getList() {
            return list;
        }

        public MessagesList(List<String> list, boolean more) {
            this.list = list;
            this.more = more;
        }

    }

    /**
     * Wraps one SocketMessage. It differs from NewRoomMessages only by class and getter name,
     * which lets a receiver tell the two apart by type.
     */
    public static class NewMessages {

        SocketMessage newMessage;

        public SocketMessage getNewMessage() {
            return newMessage;
        }

        public NewMessages(SocketMessage newMessage) {
            this.newMessage = newMessage;
        }

    }

	public static class NewRoomMessages {
		
		SocketMessage newMessage;
		
		public SocketMessage getNewRoomMessage() {
			return newMessage;
		}

		public NewRoomMessages(SocketMessage newMessage) {
			this.newMessage = newMessage;
		}
		
	}

	/**
	 * The boolean has no getter and no other code reads it, so receivers can react only to this
	 * event's type.
	 */
	public static class NewMessage {
		
		boolean newMessage;
		
		public NewMessage(boolean newMessage){
			this.newMessage = newMessage;
		}
		
	}
	
	/**
	 * Like NewMessage, the flag has no getter, so only the event type carries meaning to a
	 * receiver.
	 */
	public static class NewRoomJoined {
		
		boolean newRoom;
		
		public NewRoomJoined(boolean newRoom){
			this.newRoom = newRoom;
		}
		
	}

	/**
	 * Carries a ChatMessage model, unlike the socket-based payloads above.
	 */
	public static class UpdateMessage {

		ChatMessage chatMessage;

		public ChatMessage getChatMessage() {
			return chatMessage;
		}

		public UpdateMessage(ChatMessage chatMessage) {
			this.chatMessage = chatMessage;
		}

	}
	
	public static class LastMessage {

		SocketMessage lastMessage;

		public SocketMessage getLastMessage() {
			return lastMessage;
		}

		public LastMessage(SocketMessage lastMessage) {
			this.lastMessage = lastMessage;
		}

	}
	
	/**
	 * Carries the id of the deleted chat, exactly as it was passed in.
	 */
	public static class ChatDeleted {
		
		String chatId;
		
		public ChatDeleted(final String chatId){
			this.chatId = chatId;
		}
		
		public String getChatId(){
			return chatId;
		}
		
	}

}
