/*
 * Shows the user's favourite profiles in a three-column grid, with pull-to-refresh, a progress
 * footer while paging and an empty-state panel. The fragment creates its presenter lazily, starts
 * it in onResume and stops it in onStop. The presenter then calls back through the View methods to
 * fill the grid, toggle the indicators and reset the page counters. Scrolling near the end makes
 * the endless scroll listener compute the next page offset and ask the presenter for it, and each
 * answer replaces the grid with the full list gathered so far. Clicking a favourite opens that
 * profile's screen.
 */
package net.drabeno.chat.favorites;

import static net.drabeno.chat.favorites.FavoritesContract.FAVORITE_PAGE_SIZE;
import static net.drabeno.chat.favorites.FavoritesContract.RESET_PAGES_LOADED;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.mikepenz.fastadapter_extensions.items.ProgressItem;
import com.mikepenz.itemanimators.ScaleUpAnimator;

import io.reactivex.disposables.Disposable;

import java.util.List;

import net.drabeno.chat.R;
import net.drabeno.chat.favorites.adapters.FavoriteItem;
import net.drabeno.chat.profile.ProfileActivity;
import net.drabeno.chat.utils.recyclerview.EndlessScrollListener;

import timber.log.Timber;

public class FavoritesFragment extends Fragment implements FavoritesContract.View, SwipeRefreshLayout.OnRefreshListener, OnClickListener {
    @BindView(R.id.rl_EmptyView)
    protected RelativeLayout rl_EmptyView;
    @BindView(R.id.tv_empty_view)
    protected TextView tv_empty_view;
    @BindView(R.id.srl_FavsFragment)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rv_FavsFragment)
    protected RecyclerView mRecyclerView;
    private FastItemAdapter mFastItemAdapter;
    private ItemAdapter<ProgressItem> mFooterAdapter;
    private GridLayoutManager mGridLayoutManager;
    private Disposable disposable;
    private boolean mIsLoading = false;
    private EndlessScrollListener mEndlessRecyclerOnScrollListener;
    private FavoritesContract.Presenter mPresenter;
    /**
     * Count of load-more steps, advanced by FAVORITE_PAGE_SIZE / 10 per step and zeroed on refresh
     * or rebuild.
     */
    private int mGridCurrentPage = 0;
    /**
     * Highest page offset already requested; onLoadMore asks only for offsets above it, so a
     * repeated scroll event cannot fetch the same page twice.
     */
    private int mGridPageLoaded = RESET_PAGES_LOADED;

    private Toast mToast;

    // region FavoritesContract.View
    @Override
    public void setGridLoading(boolean loading) {
        mIsLoading = loading;
    }

    @Override
    public boolean isGridLoading() {
        return mIsLoading;
    }

    @Override
    public FavoritesContract.Presenter getPresenter() {
        // Created lazily so lifecycle callbacks can reach a presenter before anything sets one;
        // the presenter's constructor also registers itself through setPresenter.
        if (mPresenter == null) {
            mPresenter = new FavoritesPresenter(this);
        }
        return mPresenter;
    }

    @Override
    public void setPresenter(FavoritesContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public boolean isActivityAlive() {
        // Presenter callbacks arrive asynchronously and may land after the fragment has left its
        // activity, so UI callbacks such as addFavItems, showEmptyView and initFastAdapter check
        // this first and do nothing then.
        return getActivity() != null
                && !getActivity().isFinishing()
                && !getActivity().isDestroyed()
                && !isDetached() && isAdded();
    }

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        ButterKnife.bind(this, view);
        // A recreated view (e.g. back from the back stack) has a new list without an adapter, so
        // the grid is rebuilt for it too; onResume then shows the presenter's cached items again.
        if (mFastItemAdapter == null || mRecyclerView.getAdapter() == null) {
            initFastAdapter();
        }
        return view;
    }

    @Override
    public void initFastAdapter() {
        // Rebuilds the grid from scratch: the loading flag is cleared, and only while attached are
        // both page counters reset, a fresh adapter and layout manager created and a new scroll
        // listener swapped in.
        setGridLoading(false);
        if (isActivityAlive()) {
            if (getActivity() != null && getActivity().getWindow() != null) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            mGridCurrentPage = 0;
            mGridPageLoaded = RESET_PAGES_LOADED;
            swipeRefreshLayout.setColorSchemeResources(
                    R.color.accent,
                    R.color.orange_500,
                    R.color.red_500,
                    R.color.purple_500,
                    R.color.green_500);
            swipeRefreshLayout.setOnRefreshListener(this);
            mFastItemAdapter = new FastItemAdapter<>();
            mFastItemAdapter.setHasStableIds(false);
            mFastItemAdapter.withSelectable(false);
            mFastItemAdapter.withOnClickListener(this);
            mGridLayoutManager = new GridLayoutManager(getActivity(), 3);
            // Three columns: each favourite takes one cell, while the progress footer and any
            // position past the current items span the whole row of 3.
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (mFastItemAdapter != null
                            && mFastItemAdapter.getAdapterItemCount() > position) {
                        IItem item = mFastItemAdapter.getAdapterItem(position);
                        if (item != null) {
                            int viewType = mFastItemAdapter.getItemViewType(position);
                            if (viewType != R.id.grid_progress_item_id) {
                                return 1;
                            } else {
                                return 3;
                            }
                        } else {
                            return 1;
                        }
                    } else {
                        return 3;
                    }
                }
            });
            mRecyclerView.setItemAnimator(new ScaleUpAnimator());
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(mGridLayoutManager);

            // The footer adapter is added after the main items so its progress item sits at the
            // end; showLoadingCircle fills or empties it while paging.
            mFooterAdapter = ItemAdapter.items();
            mFastItemAdapter.addAdapter(1, mFooterAdapter);

            mRecyclerView.removeAllViews();
            // The old listener is removed first; otherwise each rebuild would leave another
            // listener firing load-more on the same list.
            mRecyclerView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);
            mEndlessRecyclerOnScrollListener = new EndlessScrollListener(mGridLayoutManager, FAVORITE_PAGE_SIZE, mFooterAdapter) {
                @Override
                public void onLoadMore(int currentPage) {
                    Timber.e("onLoadMore: %s", getCurrentLoadedPage());
                    if (!isGridLoading()) {
                        // The listener's own page number is not used; the offset comes from the
                        // fragment's counter. With a page size of 100 the step is 10, so the first
                        // call moves the counter from 0 to 10 and asks for 10 * 10 = 100, and the
                        // next moves it to 20 and asks for 200.
                        mGridCurrentPage += (FAVORITE_PAGE_SIZE / 10);
                        int page = mGridCurrentPage * (FAVORITE_PAGE_SIZE / 10);
                        // Only offsets above the last one requested go out, and the mark is set
                        // before the request, so events that arrive while it runs are dropped.
                        if (page > getCurrentLoadedPage()) {
                            setCurrentPageLoaded(page);
                            getPresenter().getFavourites(true, page, false);
                        }
                    }
                }
            };
            mRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);
            mRecyclerView.setAdapter(mFastItemAdapter);
        }
    }

    @Override
    public void setCurrentPageLoaded(int page) {
        mGridPageLoaded = page;
    }

    @Override
    public int getCurrentLoadedPage() {
        return mGridPageLoaded;
    }

    @Override
    public void resetFavCurrentPage() {
        mGridCurrentPage = 0;
    }

    @Override
    public void resetScrollListener() {
        // Detaches the scroll listener and zeroes its internal count; addFavItems attaches it
        // again when a cleared list is refilled, so load-more stays off until the new first page
        // arrives.
        if (mEndlessRecyclerOnScrollListener != null) {
            if (mRecyclerView != null) {
                mRecyclerView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);
            }
            mEndlessRecyclerOnScrollListener.resetPageCount();
        }
    }

    @Override
    public void resetPageCount() {
        Timber.e("resetPageCount");
        // Back to the -1 sentinel, so the next load-more offset, 100, passes the check in
        // onLoadMore.
        setCurrentPageLoaded(RESET_PAGES_LOADED);
        resetFavCurrentPage();
        resetScrollListener();
    }

    @Override
    public void showLoadingCircle(boolean show, boolean paging) {
        if (mRecyclerView != null) {
            if (!paging) {
                // Both branches post to the list, so the change runs on the main thread after
                // pending layout work. Without paging the pull-to-refresh spinner is used; while
                // paging a progress item in the footer is shown instead.
                mRecyclerView.post(() -> {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(show);
                    }
                });
            } else {
                mRecyclerView.post(() -> {
                    if (mFooterAdapter != null) {
                        if (show) {
                            Timber.e("showLoadingCircle: mFooterAdapter.add");
                            // Cleared before adding, so repeated show calls still leave exactly
                            // one progress item.
                            mFooterAdapter.clear();
                            mFooterAdapter.add(new ProgressItem().withEnabled(false));
                        } else {
                            Timber.e("showLoadingCircle: mFooterAdapter.clear");
                            mFooterAdapter.clear();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setVisibility(android.view.View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void showEmptyView(boolean empty) {
        if (!isActivityAlive()) {
            return;
        }
        // Any result, empty or not, ends the pull-to-refresh spinner.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        Timber.e("showEmptyView: %s", empty);
        // The empty panel and the grid are exclusive: one is visible and the other gone.
        if (empty) {
            setVisibility(rl_EmptyView, android.view.View.VISIBLE);
            setVisibility(mRecyclerView, android.view.View.GONE);
            tv_empty_view.setText(getString(R.string.have_no_favs));
        } else {
            setVisibility(rl_EmptyView, android.view.View.GONE);
            setVisibility(mRecyclerView, android.view.View.VISIBLE);
            tv_empty_view.setText("");
        }
    }

    @Override
    public void addFavItems(List<IItem> items, boolean clearItems, boolean keepFooter, boolean silentRefresh) {
        if (!isActivityAlive()) {
            return;
        }
        if (mFastItemAdapter == null) {
            initFastAdapter();
        }
        // The presenter passes the whole accumulated list with clearItems true, so the old items
        // are dropped and the grid is replaced rather than appended to; both the backing item list
        // and the adapter are cleared.
        if (clearItems && mFastItemAdapter.getAdapterItemCount() > 0) {
            mFastItemAdapter.getAdapterItems().clear();
            mFastItemAdapter.clear();
            Timber.e("addGridItems: cleared");
        }
        if (clearItems) {
            // A cleared list means a fresh first page, and resetScrollListener detached the scroll
            // listener before that request, so it is attached again here.
            mRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);
        }
        Timber.e("addGridItems");
        mFastItemAdapter.add(items);
        mFastItemAdapter.notifyDataSetChanged();
        setGridLoading(false);
    }
    // endregion

    @Override
    public void onResume() {
        super.onResume();
        // Each resume either shows the presenter's cached items again or fetches page 0; onStop
        // clears the presenter's running streams.
        getPresenter().subscribe();
    }

    @Override
    public void onStop() {
        super.onStop();
        getPresenter().unsubscribe();
    }

    @Override
    public void onRefresh() {
        // The order matters: the grid is rebuilt with its counters reset, page 0 is requested, and
        // the scroll listener is detached until that page arrives and addFavItems attaches it
        // again.
        initFastAdapter();
        getPresenter().refreshGridView(true, false);
        resetScrollListener();
    }

    @Override
    public boolean onClick(@Nullable android.view.View view, IAdapter adapter, IItem item, int position) {
        // Only FavoriteItem clicks are consumed by returning true; other items, or clicks while
        // detached, return false and are left unconsumed.
        if (item != null && isActivityAlive()) {
            if (item instanceof FavoriteItem) {
                FavoriteItem favoriteItem = (FavoriteItem) item;
                if (favoriteItem.getProfile() != null) {
                    // The profile screen gets the id, name and main media id as extras; the flags
                    // reuse an existing profile activity in the task rather than starting another.
                    Intent favsIntent = new Intent(getActivity(), ProfileActivity.class)
                            .putExtra("userId", favoriteItem.getProfile().getProfileId())
                            .putExtra("userName", favoriteItem.getProfile().getProfileName())
                            .putExtra("mainMediaId", favoriteItem.getProfile().getMainMediaId())
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(favsIntent);
                }
                return true;
            }
        }
        return false;
    }
}
