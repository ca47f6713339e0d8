package net.drabeno.chat.muted_list;

import android.content.Context;

import com.mikepenz.fastadapter.IItem;

import io.reactivex.Observable;

import java.util.List;

import net.drabeno.chat.models.MutedUser;
import net.drabeno.chat.utils.BasePresenter;
import net.drabeno.chat.utils.BaseView;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface MutedListContract {

    interface View extends BaseView<Presenter> {

        Context getViewContext();

        int getCurrentLoadedPage();

        void setVisibility(android.view.View view, int visibility);

        void showToast(int messageId);

        void showToast(String message);

        /**
         * Init the Fast Adapter
         */
        void initFastAdapter();

        void removeMutedItemAt(String mutedProfileId, int position);

        boolean isActivityAlive();


        void resetGridCurrentPage();

        /**
         * Set parameters related to paging to start values
         */
        void resetPageCount();

        void showEmptyView(boolean show);

        void addBlockedItems(List<IItem> dataSet, boolean cleanPrevious);

        void setCurrentPageLoaded(int pageLoaded);

        void resetScrollListener();

        void setBlockedLoading(boolean blockedLoading);

        void disposeRxBus();

        boolean isBlockedLoading();

        void showLoadingCircle(boolean show, boolean footer);

    }

    interface Presenter extends BasePresenter {

        /**
         * A currentPage of 0 restarts loading from the first page; loadingCircle asks for the
         * loading indicator.
         */
        void getMutedList(boolean loadingCircle, int currentPage);

        Observable<List<IItem>> createMutedItems(List<MutedUser> dataSet, boolean inRoom);

        void removeProfileAt(int i);

        /**
         * Reports whether paging should stop, judged against MUTED_PAGE_SIZE.
         */
        boolean isLimitReached();

        void notifyMutedItems(Observable<List<IItem>> dataSet, boolean cleanPrevious);

        /**
         * Removes the mute on a profile; the position and the id are passed on to
         * removeMutedItemAt.
         */
        void unmuteUser(int position, String mutedProfileId);

        /**
         * Mutes applied in a room are lifted through the room name as well as the profile id.
         */
        void unmuteRoomUser(int position, String roomName, String mutedProfileId);
    }

    /**
     * Marker for the loaded-page counter meaning no page has been loaded yet, so the next load
     * starts again from the beginning.
     */
    int RESET_PAGES_LOADED = -1;

    /**
     * Number of muted entries asked for in each page request.
     */
    int MUTED_PAGE_SIZE = 100;
}
