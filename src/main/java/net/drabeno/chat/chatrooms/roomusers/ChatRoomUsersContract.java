/*
 * Defines the presenter and view roles of the room-users screen, plus shared constants. The
 * presenter fetches room users, builds list items through Observables and sends them to the view.
 * The view shows the list, paging state and loading state, and opens a user's profile.
 */
package net.drabeno.chat.chatrooms.roomusers;

import android.content.Context;

import com.mikepenz.fastadapter.IItem;

import io.reactivex.Observable;

import java.util.List;

import net.drabeno.chat.models.RoomUser;
import net.drabeno.chat.utils.BasePresenter;
import net.drabeno.chat.utils.BaseView;

public interface ChatRoomUsersContract {

    /**
     * Negative, so it lies below page 0, the first page requested; passed to setUsersPageLoaded to
     * mark that no page is loaded.
     */
    int RESET_PAGES_LOADED = -1;
    int UNDO_DURATION = 3000;
    int REFRESH_DELAY = 500;
    int CHATS_NO_VIP_LIMIT = 20;

    interface Presenter extends BasePresenter {

        void getChatRoomsUsers(String roomName, boolean showCircleLoading);

        void refreshChatRoomsList(boolean showCircleLoading);

        void setRoomFilter(String roomFilter);

        Observable<List<IItem>> getChatRoomUsersItems();

        void getRoomUsersInfo(List<RoomUser> roomUsers);

        Observable<List<IItem>> createChatRoomUserItems(List<RoomUser> roomUsers);

        void notifyRoomUserItems(Observable<List<IItem>> items, boolean isRefresh);
    }

    interface View extends BaseView<Presenter> {
        void setCurrentRoom(String roomName);

        void initializeFastAdapter();

        void loadChatList(List<IItem> chatsListItems, boolean isRefresh);

        void resetUsersCurrentPage();

        void setUsersPageLoaded(int page);

        /**
         * isMoreLoading tells the load of a later page apart from a first load.
         */
        void showLoadingCircle(boolean show, boolean isMoreLoading);

        boolean isActivityAlive();

        Context getViewContext();

        void goToUserProfile(String userId, String userName, String userMediaId);
    }
}
