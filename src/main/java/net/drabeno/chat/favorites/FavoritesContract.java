/*
 * Defines the two-way contract for the favourites grid. The presenter fetches favourite profiles
 * page by page and pushes ready-made grid items to the view. The view owns the grid, its loading
 * indicators and the page counters that stop a page from being requested twice.
 */
package net.drabeno.chat.favorites;

import com.mikepenz.fastadapter.IItem;

import java.util.List;

import net.drabeno.chat.utils.BasePresenter;
import net.drabeno.chat.utils.BaseView;

public interface FavoritesContract {

    /**
     * Page size sent with each favourites request and given to the scroll listener; divided by 10,
     * it is also the unit of the view's load-more offset arithmetic.
     */
    int FAVORITE_PAGE_SIZE = 100;
    int ITEMS_PER_PAGE = 30;
    /**
     * Sentinel for no page requested yet; being negative, any requested page offset compares
     * greater.
     */
    int RESET_PAGES_LOADED = -1;

    interface View extends BaseView<Presenter> {

        boolean isActivityAlive();

        void initFastAdapter();

        void setVisibility(android.view.View view, int visibility);

        void showLoadingCircle(boolean show, boolean paging);

        void setGridLoading(boolean loading);

        void resetScrollListener();

        void setCurrentPageLoaded(int page);

        void resetFavCurrentPage();

        int getCurrentLoadedPage();

        boolean isGridLoading();

        void resetPageCount();

        void showEmptyView(boolean empty);

        void addFavItems(List<IItem> items, boolean clearItems, boolean keepFooter,
                         boolean silentRefresh);
    }

    interface Presenter extends BasePresenter {

        void refreshGridView(boolean showLoading, boolean silentRefresh);

        void getFavourites(boolean showLoading, int currentPage, boolean silentRefresh);

        void requestUsersInfo(List<Integer> profileIds, boolean silentRefresh);

        void notifyFavouriteItems(List<IItem> items, boolean clearItems, boolean silentRefresh);

        void clearFavouritesCollections();
    }
}
