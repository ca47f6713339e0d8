/*
 * Shows a paged list of muted users in a RecyclerView with pull-to-refresh, an empty-state view
 * and a progress footer, acting as the view side of a presenter pair. The presenter is built
 * lazily by getPresenter, subscribed in onResume and unsubscribed in onStop, and it drives the
 * screen through addBlockedItems, removeMutedItemAt, showEmptyView and showLoadingCircle. Unmute
 * requests arrive over an RxJava bus and are forwarded to the presenter with the row position.
 * Paging state is shared by the scroll listener and the presenter: a page counter, the last
 * requested offset and a loading flag.
 */
package net.drabeno.chat.muted_list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.mikepenz.itemanimators.ScaleUpAnimator;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.models.MutedUser;
import net.drabeno.chat.muted_list.adapters.MutedItem;
import net.drabeno.chat.muted_list.adapters.ProgressItem;
import net.drabeno.chat.utils.RxMutedBus;
import net.drabeno.chat.utils.Utils;
import net.drabeno.chat.utils.recyclerview.EndlessScrollListener;

import timber.log.Timber;

public class MutedListFragment extends Fragment implements MutedListContract.View,
        SwipeRefreshLayout.OnRefreshListener,
        OnClickListener {


    /**
     * Built on first use by getPresenter and cleared in onDestroy, so the next getPresenter call
     * creates a fresh one.
     */
    private MutedListContract.Presenter mPresenter;
    @BindView(R.id.srl_MutedFragment)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rv_MutedFragment)
    protected RecyclerView mRecyclerView;
    /**
     * Holds the muted rows; the footer adapter is attached to it at index 1 so the progress row
     * comes after them.
     */
    private FastItemAdapter mFastItemAdapter;
    private ItemAdapter<ProgressItem> mFooterAdapter;
    private LinearLayoutManager mLayoutManager;
    private EndlessScrollListener mEndlessRecyclerOnScrollListener;
    @BindView(R.id.rl_EmptyView)
    protected RelativeLayout rl_EmptyView;
    /**
     * Raised by 10 on each accepted load-more pass; set back to 0 by initFastAdapter and
     * resetGridCurrentPage.
     */
    private int mGridCurrentPage = 0;
    /**
     * Last offset handed to the presenter by load-more; only a larger offset is requested, so
     * repeated scroll events for the same offset ask once.
     */
    private int mGridPageLoaded = MutedListContract.RESET_PAGES_LOADED;
    /**
     * Read by the scroll listener through isBlockedLoading; while true no further page is
     * requested. Cleared by initFastAdapter and after each batch in addBlockedItems.
     */
    private boolean mIsLoading = false;

    /**
     * Kept so a new toast cancels the one still showing instead of queueing behind it.
     */
    private Toast mToast;

    /**
     * Subscription to the muted bus, set in onSubscribe and released by disposeRxBus.
     */
    private Disposable disposable;


    @Override
    public boolean isActivityAlive() {
        return getActivity() != null
                && !getActivity().isFinishing()
                && !getActivity().isDestroyed()
                && !isDetached()
                && isAdded();
    }

    @Override
    public MutedListContract.Presenter getPresenter() {
        if (mPresenter == null) {
            mPresenter = new MutedListPresenter(this);
        }
        return mPresenter;
    }

    @Override
    public void setPresenter(@NonNull MutedListContract.Presenter presenter) {

    }

    public static MutedListFragment newInstance() {
     return new MutedListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_muted_list, container, false);

        // Binding must come before the adapter check below, which reads mRecyclerView.
        ButterKnife.bind(this, view);

        // Subscribed on every onCreateView; the subscription of an earlier view of this fragment is
        // disposed first, and the last one in onDestroy.
        disposeRxBus();
        // Events are observed on the main thread, so the presenter calls and the view updates they
        // lead to run on the UI thread.
        DrabenoApp.getRxMutedBus().toObserverable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Object object) {
                        // Events arriving once the activity is gone are dropped rather than
                        // reaching a presenter with no live view.
                        if (isActivityAlive()) {
                            if (object instanceof RxMutedBus.UnmuteUser) {
                                RxMutedBus.UnmuteUser unmuteUser = (RxMutedBus.UnmuteUser) object;
                                int position = unmuteUser.getPosition();
                                String muteUserId = unmuteUser.getUserId();
                                // Room mutes carry a room name and use the room-specific call;
                                // other mutes are lifted by user id alone. Both pass the row
                                // position along.
                                if (unmuteUser.isRoomMuted()) {
                                    String roomName = unmuteUser.getRoom();
                                    getPresenter().unmuteRoomUser(position, roomName, muteUserId);
                                } else {
                                    getPresenter().unmuteUser(position, muteUserId);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed; under RxJava rules the stream ends after
                        // onError, so no more unmute events arrive until the next onCreateView
                        // subscribes again.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });


        // The adapter is rebuilt after onDestroy, and for a view recreated from the back stack,
        // whose new list has none; a recreated view gets the cached rows back on resume.
        if (mFastItemAdapter == null || mRecyclerView.getAdapter() == null) initFastAdapter();

        return view;
    }



    @Override
    public void initFastAdapter() {
        // The flag is cleared first so a rebuild while a page was loading does not leave load-more
        // blocked.
        setBlockedLoading(false);

        // When detached nothing is built and the adapter fields keep their previous values.
        if (!isActivityAlive()) return;

        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // A rebuild restarts paging: counter at 0 and loaded offset back to the reset marker.
        mGridCurrentPage = 0;
        mGridPageLoaded = MutedListContract.RESET_PAGES_LOADED;

        swipeRefreshLayout.setColorSchemeResources(R.color.accent,
                R.color.orange_500, R.color.red_500, R.color.purple_500, R.color.green_500);
        swipeRefreshLayout.setOnRefreshListener(this);

        mFastItemAdapter = new FastItemAdapter();

        mFastItemAdapter.setHasStableIds(false);
        // Rows are not selectable and item clicks go to onClick, which does nothing; the unmute
        // button is handled by the item's own event hook.
        mFastItemAdapter.withSelectable(false);
        mFastItemAdapter.withEventHook(new MutedItem.UnmuteClickEvent());
        mFastItemAdapter.withOnClickListener(this);


        mLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setItemAnimator(new ScaleUpAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mFooterAdapter = ItemAdapter.items();
        // The footer holds at most the single progress row managed by showLoadingCircle.
        mFastItemAdapter.addAdapter(1, mFooterAdapter);

        mRecyclerView.removeAllViews();

        // The old listener is detached before being replaced so two listeners never request pages
        // at once.
        mRecyclerView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);

        // The listener gets the page size and footer adapter; the page number it passes to
        // onLoadMore is not used here.
        mEndlessRecyclerOnScrollListener = new EndlessScrollListener(mLayoutManager, MutedListContract.MUTED_PAGE_SIZE, mFooterAdapter) {
            @Override
            public void onLoadMore(int currentPage) {
                Timber.e("onLoadMore: %s", getCurrentLoadedPage());

                if (!isBlockedLoading()) {
                    // Worked example: from a counter of 0 the first pass sets it to 10 and asks
                    // for offset 100; the next gives 20 and offset 200.
                    mGridCurrentPage += 10;
                    int nextPage = mGridCurrentPage * 10;

                    boolean isLimitReached = getPresenter().isLimitReached();

                    Timber.e("onLoadMore.mGridPageLoaded: %s - nextPage: %s", getCurrentLoadedPage(), nextPage);

                    // Both must hold: the presenter reports more data remains, and the offset is
                    // past the last one requested. The offset is recorded before the call, so a
                    // second scroll event for the same offset requests nothing.
                    if (!isLimitReached && nextPage > getCurrentLoadedPage()) {
                        setCurrentPageLoaded(nextPage);
                        Timber.e("onLoadMore.nextPage: %s", nextPage);
                        getPresenter().getMutedList(true, nextPage);
                    }
                }
            }
        };

        mRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);

        mRecyclerView.setAdapter(mFastItemAdapter);
    }

    @Override
    public void addBlockedItems(List<IItem> list, boolean clearItems) {
        if (isActivityAlive()) {

            // The adapter is null after onDestroy; initFastAdapter recreates it before rows are
            // added.
            if (mFastItemAdapter == null) initFastAdapter();

            if (clearItems && mFastItemAdapter.getAdapterItemCount() > 0) {
                mFastItemAdapter.getAdapterItems().clear();
                mFastItemAdapter.clear();
                Timber.e("addBlockedItems: cleared");
            }


            if (clearItems) {
                mRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);
            }


            // The batch is copied into a new list before being added.
            ArrayList<IItem> modelArrayList = new ArrayList<>(list);
            mFastItemAdapter.add(modelArrayList);


            mFastItemAdapter.notifyAdapterDataSetChanged();
            // Clearing the flag after the rows are in lets the scroll listener ask for the next
            // page.
            setBlockedLoading(false);
        }
    }

    @Override
    public void removeMutedItemAt(final String chatUserId, final int pos) {
        if (isActivityAlive()) {

                // Posted so the removal runs later on the UI thread's queue, after the current
                // work on the list finishes.
                mRecyclerView.post(() -> {

                    // any failure while removing is ignored
                    try {
                        if (mFastItemAdapter == null) return;

                        if (Utils.isNullOrEmpty(chatUserId)) return;


                        // Example: with 3 rows, pos 3 is skipped; pos 2 is removed only when that
                        // row's profile id, as a string, equals chatUserId.
                        if (pos < mFastItemAdapter.getAdapterItemCount()) {
                            // pre-check to see if item in adapter has same user id at that position
                            MutedItem item = (MutedItem) mFastItemAdapter.getAdapterItem(pos);
                            if (item != null) {
                                MutedUser mutedUserModel = item.getMutedUser();

                                    if (mutedUserModel != null) {
                                        String itemUserId = String.valueOf(mutedUserModel.getProfileId());
                                        if (chatUserId.equals(itemUserId)) {
                                            mFastItemAdapter.remove(pos);
                                            mFastItemAdapter.notifyDataSetChanged();

                                            // The presenter gets the same position so it can drop
                                            // its matching entry.
                                            getPresenter().removeProfileAt(pos);

                                            // Removing the last row switches to the empty view.
                                            if (mFastItemAdapter.getAdapterItemCount() <= 0) {
                                                showEmptyView(true);
                                            } else {
                                                showEmptyView(false);
                                            }
                                        }
                                    }
                            }
                        }
                    } catch (Exception e) {

                    }
                });

        }
    }

    @Override
    public void setVisibility(@Nullable View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    @Override
    public void showEmptyView(final boolean isEmpty) {
        if (isActivityAlive()) {

            if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);

            Timber.e("showEmptyView: %s", isEmpty);

            if (isEmpty) {
                setVisibility(rl_EmptyView, View.VISIBLE);
                setVisibility(mRecyclerView, View.GONE);
            } else {
                setVisibility(rl_EmptyView, View.GONE);
                setVisibility(mRecyclerView, View.VISIBLE);
            }
        }
    }

    @Override
    public void showLoadingCircle(final boolean show, final boolean footer) {
        if (mRecyclerView != null) {
            if (!footer) {
                mRecyclerView.post(() -> {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            } else {
                if (mFooterAdapter == null) return;
                mRecyclerView.post(() -> {
                    if (show) {
                        Timber.e("showLoadingCircle: mFooterAdapter.add");
                        // Cleared before adding so repeated show calls leave exactly one progress
                        // row.
                        mFooterAdapter.clear();
                        mFooterAdapter.add(new ProgressItem().withEnabled(false));
                    } else {
                        Timber.e("showLoadingCircle: mFooterAdapter.clear");
                        mFooterAdapter.clear();
                    }
                });
            }
        }
    }

    @Override
    public void setCurrentPageLoaded(int currentPage) {
        // Compared with each new offset in onLoadMore.
        mGridPageLoaded = currentPage;
    }

    @Override
    public int getCurrentLoadedPage() {
        return mGridPageLoaded;
    }


    @Override
    public void resetGridCurrentPage() {
        mGridCurrentPage = 0;
    }

    @Override
    public void resetScrollListener() {
        if (mEndlessRecyclerOnScrollListener != null) {
            if (mRecyclerView != null) {
                mRecyclerView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);
            }
            mEndlessRecyclerOnScrollListener.resetPageCount();
        }
    }

    @Override
    public void resetPageCount() {
        // Full paging reset: loaded offset, page counter and scroll listener.
        Timber.e("resetPageCount");
        setCurrentPageLoaded(MutedListContract.RESET_PAGES_LOADED); // reset loaded page
        resetGridCurrentPage();
        resetScrollListener();
    }


    @Override
    public void setBlockedLoading(boolean loading) {
        mIsLoading = loading;
    }

    @Override
    public boolean isBlockedLoading() {
        return mIsLoading;
    }


    @Override
    public void onRefresh() {

        initFastAdapter();

        getPresenter().getMutedList(true, 0);

        resetScrollListener();
    }



    @Override
    public void onDestroy() {
        Timber.e("onDestroy");
        super.onDestroy();

        rl_EmptyView = null;
        swipeRefreshLayout = null;
        mFooterAdapter = null;
        mToast = null;
        mRecyclerView = null;
        mEndlessRecyclerOnScrollListener = null;
        mLayoutManager = null;
        mFastItemAdapter = null;
        mPresenter = null;

        disposeRxBus();
    }

    @Override
    public Context getViewContext() {
       return getActivity();
    }

    @Override
    public void disposeRxBus() {
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                Timber.e("onDestroy: disposable dispose");
                disposable.dispose();
                disposable = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the host activity as the visible one and starts the presenter on each resume.
        DrabenoApp.setVisibleActivity(getActivity());
        getPresenter().subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        Timber.e("onPause");
        if (swipeRefreshLayout != null )swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.e("onStop");
        // Paired with subscribe in onResume.
        getPresenter().unsubscribe();
    }


    @Override
    public void showToast(int resourceId) {
        if (isAdded()) {
            if (mToast != null) mToast.cancel();
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                mToast = Toast.makeText(getActivity(), resourceId, Toast.LENGTH_LONG);
                mToast.show();
            }
        }
    }

    @Override
    public void showToast(@NonNull String message) {
        if (isAdded()) {
            if (mToast != null) mToast.cancel();
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                mToast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
                mToast.show();
            }
        }
    }

    @Override
    public boolean onClick(View v, IAdapter adapter, IItem item, int position) {
        return false;
    }
}
