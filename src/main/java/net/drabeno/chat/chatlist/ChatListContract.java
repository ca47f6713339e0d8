/*
 * Declares the chat list's presenter–view contract. The View renders paged lists of conversation
 * or chat room items, while the Presenter fetches, refreshes, marks read, deletes and keeps unread
 * counts. Both sides switch between conversations and rooms: the Presenter through isChatroom and
 * setChatroom, and the View through isChatRoom. Paired methods serve each kind, such as
 * createChatItems and createChatRoomItems, and updateLastMessage and updateRoomLastMessage.
 */
package net.drabeno.chat.chatlist;

import android.content.Context;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.drabeno.chat.chatlist.adapters.SwipeableChatListItem;
import net.drabeno.chat.models.BasicChat;
import net.drabeno.chat.models.ChatMessage;
import net.drabeno.chat.models.ChatRoom;
import net.drabeno.chat.models.Conversation;
import net.drabeno.chat.models.RoomInfo;
import net.drabeno.chat.models.UserInfo;
import net.drabeno.chat.socket.model.SocketMessage;
import net.drabeno.chat.utils.BasePresenter;
import net.drabeno.chat.utils.BaseView;

public interface ChatListContract {

    int RESET_PAGES_LOADED = -1;
    int REFRESH_DELAY = 500;
    int UNDO_DURATION = 3000;
    int CHATS_NO_VIP_LIMIT = 20;

    interface View extends BaseView<Presenter> {
        void loadChatList(List<IItem> listItems, boolean clearAdapter);

        boolean haveMore();

        int getListCurrentPage();

        void setChatsPageLoaded(int pageLoaded);

        boolean isActivityAlive();

        void setHaveMore(boolean haveMore);

        /**
         * Receives FastAdapter RelativeInfo entries, each holding a deleted item together with its
         * former position, so an undo can put the items back where they were.
         */
        void restoreActionBarOnUndu(ArrayList<FastAdapter.RelativeInfo<SwipeableChatListItem>> savedDeleteItems);

        void showEmptyView(boolean empty);

        void onNewMessageIntent(RoomInfo roomInfo);

        boolean isChatRoom();

        void initializeFastAdapter();

        void checkForUnreadChats(List<IItem> items);

        void closeActionMode();

        void setMarkAsReadEnabled(boolean enabled);

        void showDeleteErrorToast();

        Context getViewContext();

        void showLoadingCircle(boolean visible, boolean isRefresh);

        /**
         * Both lookups take the row position along with the chat item.
         */
        UserInfo getUserInfo(BasicChat basicChat, int position);

        RoomInfo getRoomInfo(BasicChat basicChat, int position);

        void updateRoomLastMessage(int currentPos, String roomId, BasicChat basicChat, boolean isRead);

        void resetChatsCurrentPage();

        void updateLastMessage(int currentPos, String chatId, BasicChat basicChat, boolean isRead);
    }
    
    interface Presenter extends BasePresenter {
        void refreshChatList(boolean showLoading, boolean b);

        /**
         * Delivers items as an Observable, where View.loadChatList takes a plain list; setHaveMore
         * matches View.setHaveMore.
         */
        void notifyChatItems(Observable<List<IItem>> chatItems, boolean initializeFastAdapter, boolean setHaveMore);

        /**
         * The delay comes with an explicit TimeUnit, and cancelDelayedRefresh is its counterpart.
         */
        void chatDelayedRefresh(long delay, TimeUnit unit);

        void cancelDelayedRefresh();

        Observable<List<IItem>> createChatItems(List<Conversation> conversations);

        Observable<List<IItem>> createChatRoomItems(List<ChatRoom> chatRooms);

        void leaveChatRoom(String roomId);

        /**
         * The page argument is an int, like View.getListCurrentPage and setChatsPageLoaded.
         */
        void getChatList(int pagesLoaded, String s, boolean showLoading);

        void getChatRoomsList(int chatRoomsPageLoaded, String s, boolean showLoading);

        void markAllRead();

        /**
         * Row actions take the chat or room id together with its current list position.
         */
        void markRoomRead(String roomId, int currentPos);

        void deleteChat(String chatId, int currentPos);

        void markRead(String chatId, int currentPos);

        boolean isChatroom();

        void setChatroom(boolean chatroom);

        void startUnreadUpdater();

        void cancelUnreadUpdater();

        int getTotalUnread();

        int getUnreadConversations();

        void updateChatsItemList(List<IItem> chatsItemList);

        void updateChatRoomsItemList(List<IItem> chatRoomsItemList);

        void setTotalUnread(int total);

        void setUnreadConversations(int unreadConversations);

        void updateUnreadMessagesCount();

        /**
         * Each socket or chat message update carries an isForCurrentChat flag alongside the
         * message.
         */
        void updateLastMessage(SocketMessage socketMessage, boolean isForCurrentChat);

        void updateChatMessage(ChatMessage chatMessage, boolean isForCurrentChat);

        void updateRoomUnreadMessagesCount();

        void updateRoomLastMessage(SocketMessage socketMessage, boolean isForCurrentChat);
    }
}
