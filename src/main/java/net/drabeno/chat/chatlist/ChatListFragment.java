/*
 * Lists the user's chats, or the joined rooms when the section is 1, filled page by page by the
 * ChatListContract presenter through loadChatList. initializeFastAdapter builds the adapter with
 * its click, swipe and paging handlers, and runs again whenever a load asks to clear the list.
 * Chat-list bus events are heard from onStart to onStop and mostly become a delayed refresh, while
 * the presenter is subscribed from onResume to onStop. Paging keeps two counters: the page last
 * requested and the last page the presenter reports as loaded.
 */
package net.drabeno.chat.chatlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter_extensions.items.ProgressItem;
import com.mikepenz.fastadapter_extensions.scroll.EndlessRecyclerOnScrollListener;
import com.mikepenz.fastadapter_extensions.swipe.SimpleSwipeCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.chat.ChatActivity;
import net.drabeno.chat.chat.http.ChatContract;
import net.drabeno.chat.chatlist.adapters.SwipeableChatListItem;
import net.drabeno.chat.chatrooms.chat.ChatRoomActivity;
import net.drabeno.chat.models.BasicChat;
import net.drabeno.chat.models.RoomInfo;
import net.drabeno.chat.models.UserInfo;
import net.drabeno.chat.utils.RxChatBus;
import net.drabeno.chat.utils.RxChatListBus;
import net.drabeno.chat.utils.Utils;

/**
 * Conversations (or joined rooms, section 1). A tap opens the chat; a swipe to the left removes the
 * chat after the undo window, a swipe to the right marks it read.
 */
public class ChatListFragment extends Fragment implements ChatListContract.View,
        SimpleSwipeCallback.ItemSwipeCallback, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.srl_ChatListFragment)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rv_chatlist)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.rl_EmptyView)
    protected RelativeLayout rl_EmptyView;
    @BindView(R.id.tv_mark_all_read)
    protected TextView tv_mark_all_read;

    /**
     * Built lazily by getPresenter, which every call in this class goes through; setPresenter can
     * replace it.
     */
    private ChatListContract.Presenter mPresenter;
    private CompositeDisposable disposables;
    /**
     * Main-thread handler that runs the delayed deletions queued by left swipes.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Footer adapter given to the page listener; showLoadingCircle puts a ProgressItem in it.
     */
    private ItemAdapter<ProgressItem> mFooterAdapter;
    private LinearLayoutManager mLayoutManager;
    private EndlessRecyclerOnScrollListener mPageScrollListener;
    private FastItemAdapter<IItem> mFastItemAdapter;
    private ItemTouchHelper mTouchHelper;

    /**
     * Page last requested; the next request is computed from mListPageLoaded, so a page that never
     * reports loaded is requested again instead of skipped.
     */
    private int mListCurrentPage = 0;
    private int mListPageLoaded = ChatListContract.RESET_PAGES_LOADED;
    /**
     * False until the presenter reports more pages, so no page is requested before its first
     * answer.
     */
    private boolean mHaveMore = false;
    /**
     * Set through setSection; 1 means rooms, any other value chats, and the default is 0.
     */
    private int mSection;

    public ChatListFragment() {
    }

    public static ChatListFragment newInstance() {
        return new ChatListFragment();
    }

    public ChatListFragment setSection(int section) {
        mSection = section;
        // Returns this so the call chains onto newInstance.
        return this;
    }

    @Override
    public boolean isChatRoom() {
        return mSection == 1;
    }

    @Override
    public ChatListContract.Presenter getPresenter() {
        if (mPresenter == null) {
            mPresenter = new ChatListPresenter(this);
        }
        return mPresenter;
    }

    @Override
    public void setPresenter(ChatListContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Context getViewContext() {
        return getActivity();
    }

    @Override
    public boolean isActivityAlive() {
        return (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && !isDetached() && isAdded());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat_list, container, false);
        ButterKnife.bind(this, rootView);
        // Goes through getPresenter, so the presenter is built if needed.
        tv_mark_all_read.setOnClickListener(v -> getPresenter().markAllRead());
        return rootView;
    }

    @Override
    public void initializeFastAdapter() {
        // Returns early while the screen is gone, leaving mFastItemAdapter as it was, possibly
        // null.
        if (!isActivityAlive()) return;

        swipeRefreshLayout.setColorSchemeResources(R.color.accent, R.color.orange_500, R.color.red_500, R.color.purple_500, R.color.green_500);
        swipeRefreshLayout.setOnRefreshListener(this);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mFooterAdapter = ItemAdapter.items();
        // A new adapter on each call, so a clearing load starts from an empty list.
        mFastItemAdapter = new FastItemAdapter<>();
        mFastItemAdapter.withOnClickListener((v, adapter, item, position) -> {
            // Only chat rows with data react: rooms open ChatRoomActivity, chats open ChatActivity
            // with a UserInfo carrying the row position; returning false leaves the click
            // unconsumed.
            if (item instanceof SwipeableChatListItem && ((SwipeableChatListItem) item).getBasicChat() != null) {
                BasicChat basicChat = ((SwipeableChatListItem) item).getBasicChat();
                if (basicChat.isChatroom()) {
                    onNewMessageIntent(getRoomInfo(basicChat, position));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("userInfo", getUserInfo(basicChat, position));
                    startActivity(new Intent(getActivity(), ChatActivity.class)
                            .setAction(ChatContract.VIEW_CHAT)
                            .putExtra("userBundle", bundle));
                }
            }
            return false;
        });

        // Left (4) removes, right (8) marks read.
        SimpleSwipeCallback touchCallback = new SimpleSwipeCallback(this,
                ContextCompat.getDrawable(getActivity(), android.R.drawable.ic_menu_delete),
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                ContextCompat.getColor(getActivity(), R.color.red_500))
                .withLeaveBehindSwipeRight(ContextCompat.getDrawable(getActivity(), android.R.drawable.ic_menu_view))
                .withBackgroundSwipeRight(ContextCompat.getColor(getActivity(), R.color.green_500));
        // Detaches the previous swipe helper first, so a rebuild does not leave two helpers
        // reacting to one swipe.
        if (mTouchHelper != null) mTouchHelper.attachToRecyclerView(null);
        mTouchHelper = new ItemTouchHelper(touchCallback);
        mTouchHelper.attachToRecyclerView(mRecyclerView);

        // Removes the previous page listener before a new one is added, so a rebuild does not
        // request pages twice.
        mRecyclerView.removeOnScrollListener(mPageScrollListener);
        mPageScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager, ChatListContract.CHATS_NO_VIP_LIMIT, mFooterAdapter) {
            @Override
            public void onLoadMore(int currentPage) {
                // Without VIP the list stops at the chat count limit.
                if (haveMore() && (DrabenoApp.getUserFeatures().canHideAdverts()
                        || mFastItemAdapter.getAdapterItemCount() < ChatListContract.CHATS_NO_VIP_LIMIT)) {
                    // The listener's own page number is not used: after page 2 is reported loaded,
                    // the next load asks for page 3.
                    mListCurrentPage = mListPageLoaded + 1;
                    if (isChatRoom()) getPresenter().getChatRoomsList(mListCurrentPage, "", true);
                    else getPresenter().getChatList(mListCurrentPage, "", true);
                }
            }
        };
        mRecyclerView.addOnScrollListener(mPageScrollListener);
        // Set last, after the swipe helper and page listener are in place.
        mRecyclerView.setAdapter(mFastItemAdapter);
    }

    @Override
    public void loadChatList(List<IItem> listItems, boolean clearAdapter) {
        // A clearing load rebuilds the adapter, so the new items replace the old; otherwise they
        // go after the rows shown.
        if (mFastItemAdapter == null || clearAdapter)
            initializeFastAdapter();

        // Still null when initializeFastAdapter returned early; then the items are dropped.
        if (mFastItemAdapter != null) {
            mFastItemAdapter.add(listItems);
        }
    }

    @Override
    public void itemSwiped(int position, int direction) {
        IItem item = mFastItemAdapter.getAdapterItem(position);
        // Swipes on other rows, or chat rows without data, do nothing.
        if (!(item instanceof SwipeableChatListItem) || ((SwipeableChatListItem) item).getBasicChat() == null) return;
        SwipeableChatListItem chatItem = (SwipeableChatListItem) item;
        BasicChat basicChat = chatItem.getBasicChat();

        if (direction == ItemTouchHelper.RIGHT) {
            // Redrawn at once so the row comes back from the swipe, since a right swipe keeps it.
            mFastItemAdapter.notifyAdapterItemChanged(position);
            if (basicChat.isChatroom()) getPresenter().markRoomRead(basicChat.getUserName(), position);
            else getPresenter().markRead(basicChat.getUserId(), position);
            return;
        }

        if (basicChat.isChatroom()) {
            // Rooms are removed and left at once, with no undo window.
            mFastItemAdapter.remove(position);
            getPresenter().leaveChatRoom(basicChat.getUserName());
            return;
        }

        // The row shows the undo panel; the chat is deleted only when the undo window has passed.
        chatItem.setSwipedDirection(direction);
        // Runs after UNDO_DURATION ms unless the undo action removes it from the handler first.
        Runnable removeRunnable = () -> {
            chatItem.setSwipedAction(null);
            // A reload in the meantime put the row back unswiped: then nothing is deleted.
            int pos = mFastItemAdapter.getAdapterPosition(chatItem);
            // The row is found again by object, since rows may have moved during the wait.
            if (pos != RecyclerView.NO_POSITION && ((SwipeableChatListItem) mFastItemAdapter.getAdapterItem(pos)).swipedDirection != 0) {
                mFastItemAdapter.remove(pos);
                // pos is the row's place at deletion time, which can differ from the swipe
                // position.
                getPresenter().deleteChat(basicChat.getUserId(), pos);
            }
        };
        mHandler.postDelayed(removeRunnable, ChatListContract.UNDO_DURATION);
        // The undo action cancels the queued deletion, clears the swipe state and redraws the row
        // where it now sits, if it is still listed.
        chatItem.setSwipedAction(() -> {
            mHandler.removeCallbacks(removeRunnable);
            chatItem.setSwipedAction(null);
            chatItem.setSwipedDirection(0);
            int pos = mFastItemAdapter.getAdapterPosition(chatItem);
            if (pos != RecyclerView.NO_POSITION) mFastItemAdapter.notifyAdapterItemChanged(pos);
        });
        // Redraws the row so it shows the undo panel.
        mFastItemAdapter.notifyAdapterItemChanged(position);
    }

    @Override
    public void restoreActionBarOnUndu(ArrayList<FastAdapter.RelativeInfo<SwipeableChatListItem>> savedDeleteItems) {
        for (FastAdapter.RelativeInfo<SwipeableChatListItem> info : savedDeleteItems) {
            // Each saved row goes back at its old position, clamped to the list end: position 7 in
            // a list of 4 rows is inserted at 4.
            mFastItemAdapter.add(Math.min(info.position, mFastItemAdapter.getAdapterItemCount()), info.item);
        }
        showEmptyView(mFastItemAdapter.getAdapterItemCount() == 0);
    }

    @Override
    public void closeActionMode() {
        // This list has no selection mode to close.
    }

    @Override
    public void showDeleteErrorToast() {
        Toast.makeText(getActivity(), R.string.chat_delete_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void checkForUnreadChats(List<IItem> items) {
        // Stops at the first chat with an unread count above 0; an empty list, or one with none,
        // hides the button.
        boolean unread = false;
        for (IItem item : items) {
            if (item instanceof SwipeableChatListItem && ((SwipeableChatListItem) item).getBasicChat() != null
                    && ((SwipeableChatListItem) item).getBasicChat().getUnread() > 0) {
                unread = true;
                break;
            }
        }
        setMarkAsReadEnabled(unread);
    }

    @Override
    public void setMarkAsReadEnabled(boolean enabled) {
        // Room lists never show the button; the null test covers calls before the view is bound.
        if (tv_mark_all_read != null) tv_mark_all_read.setVisibility(enabled && !isChatRoom() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showEmptyView(boolean empty) {
        if (rl_EmptyView != null) rl_EmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoadingCircle(boolean visible, boolean isRefresh) {
        if (swipeRefreshLayout == null) return;
        // isRefresh false drives the pull-to-refresh spinner, true the footer loader; each change
        // is posted and the field checked again inside.
        if (!isRefresh) {
            swipeRefreshLayout.post(() -> {
                if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(visible);
            });
        } else if (mFooterAdapter != null) {
            // Page scroll loader
            mRecyclerView.post(() -> {
                // Cleared first so at most one loader row is present.
                mFooterAdapter.clear();
                if (visible) mFooterAdapter.add(new ProgressItem().withEnabled(false));
            });
        }
    }

    @Override
    public void onNewMessageIntent(RoomInfo roomInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("roomInfo", roomInfo);
        startActivity(new Intent(getActivity(), ChatRoomActivity.class).putExtra("userBundle", bundle));
    }

    @Override
    public UserInfo getUserInfo(BasicChat basicChat, int position) {
        // Built only from the row's data: the user's media id becomes the seed and the list
        // position goes along.
        UserInfo userInfo = new UserInfo();
        userInfo.setId(basicChat.getUserId());
        userInfo.setUsername(basicChat.getUserName());
        userInfo.setSeed(basicChat.getUserMediaId());
        userInfo.setOnline(basicChat.isOnline());
        userInfo.setPos(position);
        return userInfo;
    }

    @Override
    public RoomInfo getRoomInfo(BasicChat basicChat, int position) {
        // For room rows the user name field holds the room name.
        RoomInfo roomInfo = new RoomInfo(basicChat.getUserName()).setSeed(basicChat.getUserMediaId());
        roomInfo.setPos(position);
        return roomInfo;
    }

    @Override
    public void updateLastMessage(int currentPos, String chatId, BasicChat basicChat, boolean isRead) {
        // Matches rows by user id rather than currentPos, so a row that moved is still found;
        // every match gets the new data.
        for (int i = 0; i < mFastItemAdapter.getAdapterItemCount(); i++) {
            IItem item = mFastItemAdapter.getAdapterItem(i);
            if (item instanceof SwipeableChatListItem && ((SwipeableChatListItem) item).getBasicChat() != null
                    && chatId.equals(((SwipeableChatListItem) item).getBasicChat().getUserId())) {
                ((SwipeableChatListItem) item).setBasicChat(basicChat);
                mFastItemAdapter.notifyAdapterItemChanged(i);
            }
        }
    }

    @Override
    public void updateRoomLastMessage(int currentPos, String roomId, BasicChat basicChat, boolean isRead) {
        // Rooms are matched on the user name field, the same key used to mark, open and leave
        // them.
        for (int i = 0; i < mFastItemAdapter.getAdapterItemCount(); i++) {
            IItem item = mFastItemAdapter.getAdapterItem(i);
            if (item instanceof SwipeableChatListItem && ((SwipeableChatListItem) item).getBasicChat() != null
                    && roomId.equals(((SwipeableChatListItem) item).getBasicChat().getUserName())) {
                ((SwipeableChatListItem) item).setBasicChat(basicChat);
                mFastItemAdapter.notifyAdapterItemChanged(i);
            }
        }
    }

    @Override
    public boolean haveMore() {
        return mHaveMore;
    }

    @Override
    public void setHaveMore(boolean haveMore) {
        mHaveMore = haveMore;
    }

    @Override
    public int getListCurrentPage() {
        return mListCurrentPage;
    }

    @Override
    public void setChatsPageLoaded(int pageLoaded) {
        mListPageLoaded = pageLoaded;
    }

    @Override
    public void resetChatsCurrentPage() {
        // Also resets the page listener's own count, once the listener exists.
        mListCurrentPage = 0;
        if (mPageScrollListener != null) mPageScrollListener.resetPageCount();
    }

    @Override
    public void onRefresh() {
        // Pull to refresh reloads through the presenter.
        getPresenter().refreshChatList(true, true);
    }

    private void onChatListEvent(Object event) {
        // Message events update one row through the presenter; the listed state-change events
        // instead ask for a refresh after REFRESH_DELAY ms.
        if (event instanceof RxChatListBus.NewMessages) {
            getPresenter().updateLastMessage(((RxChatListBus.NewMessages) event).getNewMessage(), false);
        } else if (event instanceof RxChatListBus.LastMessage) {
            getPresenter().updateLastMessage(((RxChatListBus.LastMessage) event).getLastMessage(), false);
        } else if (event instanceof RxChatListBus.NewRoomMessages) {
            getPresenter().updateRoomLastMessage(((RxChatListBus.NewRoomMessages) event).getNewRoomMessage(), false);
        } else if (event instanceof RxChatListBus.UpdateMessage) {
            getPresenter().updateChatMessage(((RxChatListBus.UpdateMessage) event).getChatMessage(), false);
        } else if (event instanceof RxChatListBus.SocketAuthenticated || event instanceof RxChatListBus.NewMessage
                || event instanceof RxChatListBus.VipUpgrade || event instanceof RxChatListBus.NewRoomJoined
                || event instanceof RxChatListBus.ChatDeleted || event instanceof RxChatBus.MessageRead
                || event instanceof RxChatBus.ConversationRead) {
            getPresenter().chatDelayedRefresh(ChatListContract.REFRESH_DELAY, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new container on each onStart; onStop clears it, so events sent while the screen is
        // stopped do not reach this subscription.
        disposables = new CompositeDisposable();
        disposables.add(DrabenoApp.getRxChatListBus().toObserverable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onChatListEvent, Throwable::printStackTrace));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this screen's activity as the visible one each time it comes to the front.
        DrabenoApp.setVisibleActivity(getActivity());
        getPresenter().subscribe();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the bus subscription before the presenter stops listening.
        disposables.clear();
        getPresenter().unsubscribe();
    }
}
