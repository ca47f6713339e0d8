/*
 * Declares the listener callbacks for socket chat events: onDie, typing, sent and incoming
 * messages, read receipts, chat deletion and batched message lists.
 */
package net.drabeno.chat.socket;

import java.util.List;

import net.drabeno.chat.socket.model.SocketMessage;

public interface SocketContract {

    /**
     * Content-type codes are held as digit strings, so compare them with equals rather than
     * numerically.
     */
    String TEXT = "0";
    String PHOTO = "1";
    String LOCATION = "2";

    void onDie(boolean isDie);

    void onTyping(String chatingWithId);

    void onMessageSent(SocketMessage mr);

    void onNewMessage(SocketMessage mr);

    void onNewUserMessage(SocketMessage mr);

    void onNewRoomMessage(SocketMessage mr);

    void onLastMessage(SocketMessage mr);

    void onConversationRead(String otherProfileId, String dateRead);

    void onMessageRead(String messageId, String otherProfileId, String dateRead);

    void onChatDeleted(String id);

    /**
     * Reports a batch of message strings together with whether more of them follow.
     */
    void onMessageList(List<String> messageList, boolean more);
}
