/*
 * Declares the pair of interfaces through which the chat room list fragment and its presenter
 * talk, plus the constants they share. The view exposes list, loading and search controls, and the
 * presenter fetches, searches and refreshes rooms and turns ChatRoom models into list items.
 */
package net.drabeno.chat.chatrooms.roomslist;

import android.content.Context;

import androidx.appcompat.widget.SearchView;

import com.mikepenz.fastadapter.IItem;

import io.reactivex.Observable;

import java.util.List;

import net.drabeno.chat.models.ChatRoom;
import net.drabeno.chat.utils.BasePresenter;
import net.drabeno.chat.utils.BaseView;

public interface ChatRoomsListContract {
    int UNDO_DURATION = 3000;
    /**
     * Starting value of the fragment's loaded-page marker before the presenter sets one.
     */
    int RESET_PAGES_LOADED = -1;
    /**
     * Given to the list's EndlessRecyclerOnScrollListener together with its footer adapter.
     */
    int CHATS_NO_VIP_LIMIT = 20;
    int REFRESH_DELAY = 500;

    /**
     * Intent extra key under which the picked room's name is returned as the activity result.
     */
    String CHAT_ROOM_NAME = "roomName";

    interface View extends BaseView<ChatRoomsListContract.Presenter> {

        Context getViewContext();

        boolean isActivityAlive();

        boolean isChatRoom();

        void resetAndHideSearchView();

        void initChatRoomUsersSearchView(SearchView searchView);

        void sendSelectedRoom();

        void initializeFastAdapter();

        /**
         * In the fragment, clearList true replaces the shown rooms and false appends them.
         */
        void loadChatList(List<IItem> chatRooms, boolean clearList);

        void setUsersPageLoaded(int page);

        void resetUsersCurrentPage();

        /**
         * isMoreLoading false drives the pull-to-refresh spinner; true drives the footer
         * progress item.
         */
        void showLoadingCircle(boolean visible, boolean isMoreLoading);
    }

    interface Presenter extends BasePresenter {

        void getPublicChatRoomsList(int start, String search, boolean showLoadingCircle);

        void searchPublicChatRooms(String searchString, boolean showLoadingCircle);

        void refreshChatRoomsList(boolean showLoadingCircle);

        Observable<List<IItem>> createChatRoomItems(List<ChatRoom> chatRooms);

        void notifyChatItems(Observable<List<IItem>> modelsObservable, boolean clearAdapter);

    }
}
