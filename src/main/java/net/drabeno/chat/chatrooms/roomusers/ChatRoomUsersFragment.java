/*
 * Displays the members of a room as a list inside a pull-to-refresh layout and opens
 * ProfileActivity when a member row is tapped. The presenter drives it. onResume calls subscribe,
 * onStop calls unsubscribe and a swipe calls refreshChatRoomsList, while the presenter pushes rows
 * back through loadChatList and toggles the spinner through showLoadingCircle. The views and the
 * adapter exist only after onCreateView, so loadChatList needs the view created first.
 * setPresenter must have run before onResume, because the lifecycle methods call getPresenter()
 * without a null check.
 */
package net.drabeno.chat.chatrooms.roomusers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.List;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.chatlist.adapters.SwipeableChatListItem;
import net.drabeno.chat.models.BasicChat;
import net.drabeno.chat.profile.ProfileActivity;

/**
 * Lists the members of a room; a tap opens the member's profile.
 */
public class ChatRoomUsersFragment extends Fragment implements ChatRoomUsersContract.View,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Not private, because ChatRoomUsersFragment_ViewBinding assigns these fields directly when
     * ButterKnife.bind runs in onCreateView.
     */
    @BindView(R.id.srl_ChatRoomUsers)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rv_chatroom_users)
    protected RecyclerView mRecyclerView;

    private ChatRoomUsersContract.Presenter mPresenter;
    /**
     * Created in initializeFastAdapter. loadChatList dereferences it, so rows can only be
     * delivered after onCreateView has run.
     */
    private FastItemAdapter<IItem> mFastItemAdapter;

    private String mCurrentRoom = "";
    private int mUsersCurrentPage = 0;
    /**
     * Starts at the same RESET_PAGES_LOADED value that the presenter sets again through
     * setUsersPageLoaded on every refresh.
     */
    private int mUsersPageLoaded = ChatRoomUsersContract.RESET_PAGES_LOADED;

    public static ChatRoomUsersFragment newInstance() {
        return new ChatRoomUsersFragment();
    }

    @Override
    public ChatRoomUsersContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void setPresenter(ChatRoomUsersContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setCurrentRoom(String roomName) {
        mCurrentRoom = roomName;
    }

    @Override
    public Context getViewContext() {
        return getActivity();
    }

    @Override
    public boolean isActivityAlive() {
        // getActivity() is checked for null first, and the && chain short-circuits, so the later
        // isFinishing and isDestroyed calls never run on a null activity.
        return (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && !isDetached() && isAdded());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chatroom_users, container, false);
        // Binding must come before initializeFastAdapter, which uses swipeRefreshLayout and
        // mRecyclerView; without it both fields are still null there.
        ButterKnife.bind(this, rootView);
        initializeFastAdapter();
        return rootView;
    }

    @Override
    public void initializeFastAdapter() {
        swipeRefreshLayout.setColorSchemeResources(R.color.accent, R.color.orange_500, R.color.red_500, R.color.purple_500, R.color.green_500);
        swipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mFastItemAdapter = new FastItemAdapter<>();
        // Only SwipeableChatListItem rows carry a BasicChat, so any other item type is ignored on
        // tap.
        mFastItemAdapter.withOnClickListener((v, adapter, item, position) -> {
            if (item instanceof SwipeableChatListItem) {
                BasicChat basicChat = ((SwipeableChatListItem) item).basicChat;
                goToUserProfile(basicChat.getUserId(), basicChat.getUserName(), basicChat.getUserMediaId());
            }
            // Returning false reports the click as not consumed to FastAdapter.
            return false;
        });
        mRecyclerView.setAdapter(mFastItemAdapter);
    }

    @Override
    public void loadChatList(List<IItem> chatsListItems, boolean isRefresh) {
        // A refresh clears the adapter so the new rows replace the old ones. Otherwise they are
        // appended: 3 rows followed by a non-refresh list of 4 gives 7 rows, while a refresh gives
        // 4.
        if (isRefresh) {
            mFastItemAdapter.clear();
        }
        mFastItemAdapter.add(chatsListItems);
    }

    @Override
    public void resetUsersCurrentPage() {
        mUsersCurrentPage = 0;
    }

    @Override
    public void setUsersPageLoaded(int page) {
        mUsersPageLoaded = page;
    }

    @Override
    public void showLoadingCircle(boolean show, boolean isMoreLoading) {
        // The field is null before binding and after the binding's unbind clears it, so the
        // spinner call is skipped then.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(show);
        }
    }

    @Override
    public void goToUserProfile(String userId, String userName, String userMediaId) {
        if (isActivityAlive()) {
            // CLEAR_TOP with SINGLE_TOP reuses an existing ProfileActivity in the task, dropping
            // the activities above it instead of stacking a second profile screen.
            startActivity(new Intent(getActivity(), ProfileActivity.class)
                    .putExtra("userId", userId)
                    .putExtra("userName", userName)
                    .putExtra("mainMediaId", userMediaId)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }

    @Override
    public void onRefresh() {
        // The swipe always asks for a full reload; the presenter resets the paging state and
        // refetches with the spinner shown.
        getPresenter().refreshChatRoomsList(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        DrabenoApp.setVisibleActivity(getActivity());
        // Each resume subscribes again. The presenter then shows its cached rows, or fetches if it
        // has none.
        getPresenter().subscribe();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the presenter's pending requests so their results do not reach this view while it
        // is stopped.
        getPresenter().unsubscribe();
    }
}
