/*
 * Shows public chat rooms in a swipe-to-refresh RecyclerView with a search box in the options
 * menu, and hands the tapped room's name back to the host activity as its result. The presenter is
 * subscribed in onResume and unsubscribed in onStop, and it feeds the view through loadChatList,
 * showLoadingCircle and the page setters. Typed searches pass through a debounced Rx pipeline into
 * searchPublicChatRooms. Pull-to-refresh, the close button and losing focus on an empty query all
 * clear the search and reload the full list. mSearchQuery is shared by the search pipeline, the
 * focus listener and resetAndHideSearchView.
 */
package net.drabeno.chat.chatrooms.roomslist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter_extensions.ActionModeHelper;
import com.mikepenz.fastadapter_extensions.items.ProgressItem;
import com.mikepenz.fastadapter_extensions.scroll.EndlessRecyclerOnScrollListener;
import com.mikepenz.fastadapter_extensions.swipe.SimpleSwipeCallback;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.chatlist.adapters.SwipeableChatListItem;
import net.drabeno.chat.models.BasicChat;
import net.drabeno.chat.utils.RxSearchObservable;
import net.drabeno.chat.utils.Utils;
import net.drabeno.chat.utils.recyclerview.UndoHelper;

import timber.log.Timber;

public class ChatRoomsListFragment extends Fragment implements ChatRoomsListContract.View,
        SimpleSwipeCallback.ItemSwipeCallback, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.srl_ChatListFragment)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rv_chatroom_list)
    protected RecyclerView mRecyclerView;

    private ChatRoomsListContract.Presenter mPresenter;

    private boolean mIsActionModeActive = false;
    /**
     * Taps on rooms are acted on only while mThereIsItemSelected is false.
     */
    private boolean mThereIsItemSelected = false;


    private UndoHelper mUndoHelper;
    private SimpleSwipeCallback mTouchCallback;
    private ItemTouchHelper touchHelper;

    // scroll
    private ItemAdapter<ProgressItem> mFooterAdapter;
    private LinearLayoutManager mLayoutManager;
    private EndlessRecyclerOnScrollListener mPageScrollListener;

    // recyclerview
    private FastItemAdapter<IItem> mFastItemAdapter;
    private ActionModeHelper<IItem> mActionModeHelper;

    private int CHAT_VIEW_REQUEST_CODE = 557;

    // filter
    private SearchView mSearchView;
    private Disposable mSearchDisposable;
    /**
     * Mirrors whether the search field has focus, and is set by the focus listener.
     */
    private boolean isFilterActive;

    private int mListCurrentPage = 0;
    /**
     * Set by the presenter through setUsersPageLoaded; starts at RESET_PAGES_LOADED.
     */
    private int mListPageLoaded = ChatRoomsListContract.RESET_PAGES_LOADED;
    private boolean mHaveMore = true;
    private String mSearchQuery = "";
    /**
     * Name of the room tapped last; sendSelectedRoom returns it only when it is non-empty.
     */
    private String mSelectedRoom = "";

    /**
     * isChatRoom is true only after setSection(1); the default of 0 makes it false.
     */
    private int mSection;

    public ChatRoomsListFragment() {
    }

    @Override
    public ChatRoomsListContract.Presenter getPresenter() {
        // Falls back to a new presenter built around this fragment when none has come in through
        // setPresenter.
        if (mPresenter == null) {
            mPresenter = new ChatRoomsListPresenter(this);
        }

        return mPresenter;
    }

    public static ChatRoomsListFragment newInstance() {
        return new ChatRoomsListFragment();
    }

    @Override
    public Context getViewContext() {
        return getActivity();
    }

    @Override
    public boolean isActivityAlive() {
        // Every UI-building path checks this, so no view work runs once the host is finishing or
        // destroyed, or once the fragment is detached or not added.
        return (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && !isDetached() && isAdded());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu would not be invoked, so no search
        // box would appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chatroom_list, container, false);
        // Binds swipeRefreshLayout and mRecyclerView from rootView; later methods rely on both
        // being set.
        ButterKnife.bind(this, rootView);

        return rootView;
    }


    @Override
    public void setPresenter(ChatRoomsListContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @SuppressWarnings("unused")
    public ChatRoomsListFragment setSection(int section) {
        mSection = section;
        return this;
    }

    @Override
    public boolean isChatRoom() {
        return mSection == 1;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only this fragment's search item
        // remains.
        menu.clear();
        inflater.inflate(R.menu.search, menu);

        final MenuItem searchViewItem = menu.findItem(R.id.search);

        mSearchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Each menu creation starts a fresh search pipeline; its onSubscribe disposes the previous
        // one.
        initChatRoomUsersSearchView(mSearchView);

        mSearchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            Timber.e("searchView.onFocusChange: %s", hasFocus);
            isFilterActive = hasFocus;
            // Losing focus while Utils.isNullOrEmpty reports no stored query collapses the search,
            // rebuilds the adapter and reloads the unfiltered list. A non-empty query keeps the
            // filtered results on screen.
            if (!hasFocus) {

                if (Utils.isNullOrEmpty(mSearchQuery)) {
                    mSearchQuery = "";
                    mSearchView.setIconifiedByDefault(true);
                    searchViewItem.collapseActionView();
                    initializeFastAdapter();
                    onRefresh();
                }
            }
        });

        ImageView closeButton = mSearchView.findViewById(R.id.search_close_btn);
        // The lookup may find nothing, so the listener is attached only when the close button
        // exists.
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> {
                // resetAndHideSearchView clears focus, which can fire the focus listener above;
                // with the query now empty, that listener collapses the search and reloads the
                // full list.
                resetAndHideSearchView();
            });
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void resetAndHideSearchView() {
        // reset search
        mSearchQuery = "";
        // mSearchQuery is reset before this check, so onRefresh clears the stored query even
        // before the menu exists.
        if (mSearchView == null) return;
        EditText searchEditText = mSearchView.findViewById(R.id.search_src_text);
        searchEditText.setText("");
        mSearchView.setQuery("", false);
        // Focus is cleared only after mSearchQuery is emptied, so the focus listener, if it fires,
        // takes its reload path.
        mSearchView.clearFocus();

        Utils.hideSoftKeyboard(getActivity());
    }

    @Override
    public void initChatRoomUsersSearchView(SearchView searchView) {

        // debounce passes text only after 500 ms with no change, and distinctUntilChanged then
        // drops a value equal to the last one passed. Typing "ab", deleting to "a" and retyping
        // "b" within the pause yields one "ab", and a later unchanged "ab" yields nothing.
        RxSearchObservable
                .fromView(searchView)
                .debounce(500, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .switchMap(query -> {
                    // The query is stored here as it passes, before onNext sees it.
                    mSearchQuery = query;
                    return Observable.just(query);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // A recreated menu's search replaces the previous one.
                        if (mSearchDisposable != null) mSearchDisposable.dispose();
                        mSearchDisposable = disposable;
                    }

                    // Values arrive on the main thread because of observeOn, so the calls into the
                    // presenter and views are made there.
                    @Override
                    public void onNext(Object query) {
                        if (query instanceof String) {
                            String stringQuery = (String) query;
                            // Empty text is ignored here; clearing the search returns to the full
                            // list through the focus listener, the close button or a refresh
                            // instead.
                            if (!Utils.isNullOrEmpty(stringQuery)) {
                                mSearchQuery = stringQuery;
                                Timber.e("ChatRoomListSearch.onNext: %s", stringQuery);
                                // false asks the presenter not to show the loading circle for
                                // searches.
                                getPresenter().searchPublicChatRooms(stringQuery, false);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    @Override
    public void sendSelectedRoom() {
        if (getActivity() != null) {
            // Without a room name no result is set, so the activity finishes with its default
            // RESULT_CANCELED.
            if (!Utils.isNullOrEmpty(mSelectedRoom)) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(ChatRoomsListContract.CHAT_ROOM_NAME, mSelectedRoom);
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
            }
            getActivity().finish();
        }
    }

    @Override
    public void initializeFastAdapter() {
        // Each call builds a new layout manager, new adapters and a new scroll listener, so
        // whatever the list showed before is dropped.
        if (ChatRoomsListFragment.this.isActivityAlive()) {

            // swipe refresh layout
            swipeRefreshLayout.setColorSchemeResources(R.color.accent, R.color.orange_500, R.color.red_500, R.color.purple_500, R.color.green_500);
            swipeRefreshLayout.setOnRefreshListener(this);

            mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());

            // inject adapters
            mFooterAdapter = ItemAdapter.items();
            mFastItemAdapter = new FastItemAdapter<>();
            mFastItemAdapter.setHasStableIds(false);

            // enable selection, also on long click
            mFastItemAdapter.withSelectOnLongClick(true);
            // Items are selectable, and selection happens on a long press rather than on a tap.
            mFastItemAdapter.withSelectable(true);

            // item list click listener
            mFastItemAdapter.withOnClickListener((v, adapter, item, position) -> {

                        // Only chat room items act on a tap. An enabled room's name becomes
                        // mSelectedRoom and is sent back, a disabled room shows a restricted-room
                        // toast and keeps the screen open, and a non-room chat clears
                        // mSelectedRoom. An enabled room with no name still finishes the activity,
                        // just without a result.
                        if (!mThereIsItemSelected && item instanceof SwipeableChatListItem && item != null) {
                            SwipeableChatListItem chatItem = (SwipeableChatListItem) item;

                            BasicChat basicChat = chatItem.basicChat;
                            if (basicChat != null && basicChat.isChatroom()) {
                                if (basicChat.isRoomEnabled()) {
                                    if (!Utils.isNullOrEmpty(basicChat.getUserName())) {
                                        mSelectedRoom = basicChat.getUserName();
                                    } else {
                                        mSelectedRoom = "";
                                    }
                                    sendSelectedRoom();
                                } else {
                                    Toast.makeText(getViewContext(), R.string.hint_restricted_room, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                mSelectedRoom = "";
                            }
                        }




                        // Returning false leaves the click unconsumed, so the adapter's own click
                        // handling still runs.
                        return false;
                    }

            );


            // The old listener is removed before a new one is added, so repeated initialization
            // does not stack scroll listeners.
            mRecyclerView.removeOnScrollListener(mPageScrollListener);
            mPageScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager, ChatRoomsListContract.CHATS_NO_VIP_LIMIT, mFooterAdapter) {
                @Override
                public void onLoadMore(int currentPage) {

                }
            };
            mRecyclerView.addOnScrollListener(mPageScrollListener);

            mRecyclerView.setAdapter(mFastItemAdapter);

        }
    }

    @Override
    public void loadChatList(List<IItem> chatRooms, boolean clearAdapter) {

        // A missing adapter or a request to clear rebuilds everything first. When the activity is
        // no longer alive, initializeFastAdapter does nothing, so the null check below can still
        // skip the update.
        if (mFastItemAdapter == null || clearAdapter)
            initializeFastAdapter();

        if (mFastItemAdapter != null) {
            if (clearAdapter) {
                mFastItemAdapter.clear();

                // Both the adapter and its backing item list are emptied before the new rooms go
                // in.
                if (mFastItemAdapter.getAdapterItems() != null)
                    mFastItemAdapter.getAdapterItems().clear();
                mFastItemAdapter.notifyDataSetChanged();
            }

            // With clearAdapter false, the rooms are appended after those already shown, as for a
            // further page.
            mFastItemAdapter.add(chatRooms);
            mFastItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUsersPageLoaded(int pageLoaded) {
        mListPageLoaded = pageLoaded;
    }

    @Override
    public void resetUsersCurrentPage() {
        mListCurrentPage = 0;
    }

    @Override
    public void showLoadingCircle(boolean visible, boolean isMoreLoading) {


        // Both branches post to the RecyclerView, so the change runs on the UI thread after
        // pending layout passes, whichever thread the presenter calls from.
        if (!isMoreLoading) {
            mRecyclerView.post(() -> {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(visible);
                }
            });
        } else {
            // Page scroll loader
            if (mFooterAdapter != null) {
                mRecyclerView.post(() -> {
                    try {
                        if (visible) {
                            if (mFooterAdapter.getAdapterItemCount() > 0) {
                                // The footer is emptied before adding, so at most one ProgressItem
                                // is ever shown.
                                mFooterAdapter.clear();
                            }
                            mFooterAdapter.add(new ProgressItem().withEnabled(false));
                        } else {
                            if (mFooterAdapter.getAdapterItemCount() > 0) {
                                mFooterAdapter.clear();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });
            }
        }
    }

    @Override
    public void itemSwiped(int position, int direction) {

    }

    @Override
    public void onRefresh() {

        // The search is cleared first so the refresh reloads the unfiltered list; true asks for
        // the spinner.
        resetAndHideSearchView();

        getPresenter().refreshChatRoomsList(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        DrabenoApp.setVisibleActivity(this.getActivity());


        // Paired with unsubscribe in onStop, so the presenter is active from onResume until
        // onStop.
        getPresenter().subscribe();


    }

    @Override
    public void onStop() {
        super.onStop();
        getPresenter().unsubscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the search pipeline, so a pending debounced query cannot reach the presenter after
        // destruction.
        if (mSearchDisposable != null) mSearchDisposable.dispose();
    }





}
