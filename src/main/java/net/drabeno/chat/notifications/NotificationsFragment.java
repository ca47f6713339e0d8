/*
 * Shows notifications in a swipe-to-refresh RecyclerView backed by a FastItemAdapter, acting as
 * the view side of NotificationsContract. onCreateView binds the views and builds the adapter.
 * onResume asks the presenter to subscribe, and the presenter pushes rows back through
 * loadNotificationList, showLoadingCircle and showEmptyView; onStop unsubscribes. A pull to
 * refresh reloads from page 0. Tapping a row opens that profile, but only for a Wink notification
 * or a user whose features can hide adverts; anyone else sees a VIP dialog that can open the
 * membership page.
 */
package net.drabeno.chat.notifications;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter_extensions.items.ProgressItem;
import com.mikepenz.fastadapter_extensions.scroll.EndlessRecyclerOnScrollListener;

import java.util.List;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.chatlist.adapters.SwipeableChatListItem;
import net.drabeno.chat.models.BasicChat;
import net.drabeno.chat.models.UserInfo;
import net.drabeno.chat.profile.ProfileActivity;
import net.drabeno.chat.utils.Utils;

public class NotificationsFragment extends Fragment implements NotificationsContract.View, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.srl_NotifFragment)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rl_EmptyView)
    protected RelativeLayout rl_EmptyView;
    @BindView(R.id.rv_NotifFragment)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.tv_empty_view)
    protected TextView tv_empty_view;

    /**
     * These four are created in initializeFastAdapter and replaced each time it runs, so they
     * always refer to the current list setup.
     */
    private LinearLayoutManager mLayoutManager;
    private FastItemAdapter<IItem> mFastItemAdapter;
    private EndlessRecyclerOnScrollListener mPageScrollListener;
    /**
     * Second sub-adapter of mFastItemAdapter, added after the notification rows; it holds at most
     * one ProgressItem, which serves as the bottom loading spinner.
     */
    private ItemAdapter<ProgressItem> mFooterAdapter;
    /**
     * Normally set by the presenter's constructor through setPresenter; getPresenter builds one
     * lazily only if none was set.
     */
    private NotificationsContract.Presenter mPresenter;

    private final int PROFILE_VIEW_REQUEST_CODE = 0x293;

    public static NotificationsFragment newInstance(){
        return new NotificationsFragment();
    }

    /**
     * True only while the fragment is added and not detached and its host activity exists and is
     * neither finishing nor destroyed; the UI methods below check this before using the activity.
     */
    @Override
    public boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && !isDetached() && isAdded();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        ButterKnife.bind(this, view);
        initializeFastAdapter();
        return view;
    }

    @Override
    public NotificationsContract.Presenter getPresenter() {
        if (mPresenter == null) {
            mPresenter = new NotificationsPresenter(this);
        }
        return mPresenter;
    }

    @Override
    public Context getViewContext() {
        return getActivity();
    }

    @Override
    public void setPresenter(NotificationsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Builds a UserInfo for opening a profile, or returns null when the chat is null or has a null
     * or empty user id. For example, a chat with user id "42" at row 3 gives a UserInfo with id
     * "42" and pos 3.
     */
    @Override
    public UserInfo getUserInfo(BasicChat basicChat, int position){
        UserInfo userInfo = null;
        if(basicChat != null && !Utils.isNullOrEmpty(basicChat.getUserId())){
            userInfo = new UserInfo();
            userInfo.setId(basicChat.getUserId());
            userInfo.setUsername(basicChat.getUserName());
            userInfo.setSeed(basicChat.getUserMediaId());
            userInfo.setPos(position);
            userInfo.setOnline(basicChat.isOnline());
        }
        return userInfo;
    }

    @Override
    public void initializeFastAdapter() {
        // When the host is gone, all setup is skipped and the previous adapter stays in place, or
        // null on the first call; loadNotificationList relies on that null to skip adding rows.
        if (!isActivityAlive()) {
            return;
        }

        swipeRefreshLayout.setColorSchemeResources(R.color.accent, R.color.orange_500, R.color.red_500, R.color.purple_500, R.color.green_500);
        swipeRefreshLayout.setOnRefreshListener(this);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // infinite scrolling
        mFooterAdapter = ItemAdapter.items();

        mFastItemAdapter = new FastItemAdapter<>();
        mFastItemAdapter.setHasStableIds(false);
        mFastItemAdapter.withSelectOnLongClick(true);
        mFastItemAdapter.withSelectable(true);
        // Added at order 1, so the footer spinner is listed after the notification rows.
        mFastItemAdapter.addAdapter(1, (IAdapter) mFooterAdapter);

        // Only SwipeableChatListItem rows respond. The row must also pass the VIP or Wink check,
        // which may show the VIP dialog, and carry a usable user id. The listener returns false on
        // every path, so the click is never reported as consumed.
        mFastItemAdapter.withOnClickListener((view, adapter, item, position) -> {
            if (!(item instanceof SwipeableChatListItem)) {
                return false;
            }

            SwipeableChatListItem listItem = (SwipeableChatListItem) item;

            UserInfo userInfo = getUserInfo(listItem.basicChat, position);
            if (!isUserVIPorWink(listItem.basicChat.getType()) || userInfo == null) {
                return false;
            }

            // These flags reuse an existing ProfileActivity in the task instead of stacking
            // another copy on top.
            startActivity(new Intent(getActivity(), ProfileActivity.class)
                    .putExtra("userId", userInfo.getId())
                    .putExtra("userName", userInfo.getUsername())
                    .putExtra("mainMediaId", userInfo.getSeed())
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

            return false;
        });

        // The old listener is removed first, so running setup again does not leave several
        // endless-scroll listeners attached.
        mRecyclerView.removeOnScrollListener(mPageScrollListener);
        mPageScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager, 20, mFooterAdapter) {
            @Override
            public void onLoadMore(int currentPage) {
            }
        };
        mRecyclerView.addOnScrollListener(mPageScrollListener);
        mRecyclerView.setAdapter(mFastItemAdapter);
    }

    /**
     * Returns true for the "Wink" contact type or when the user's features can hide adverts;
     * otherwise it shows the VIP dialog as a side effect and returns false.
     */
    @Override
    public boolean isUserVIPorWink(String contactType){
        if (DrabenoApp.getUserFeatures().canHideAdverts() || "Wink".equals(contactType)) {
            return true;
        }
        if (!DrabenoApp.getUserFeatures().canHideAdverts()) {
            showVipDialog();
        }

        return false;
    }

    @Override
    public void showVipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.vip_only);
        builder.setPositiveButton(R.string.action_become_vip, (dialog, which) -> startMembershipPurchaseView());
        builder.setNegativeButton(R.string.action_no_thanks, (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        // The dialog closes only through one of its two buttons, not through the back key or a tap
        // outside it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void startMembershipPurchaseView(){
        // Opens the membership page with an ACTION_VIEW intent, so the system picks the app that
        // handles the link; nothing happens if the host is gone.
        if (isActivityAlive()) {
            Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setData(Uri.parse("https://www.chatapp.example/membership"));
            startActivity(intent);
        }
    }

    @Override
    public void loadNotificationList(List<IItem> notificationItems, boolean clearItems) {
        // A clearItems call also rebuilds the whole adapter, so the list ends up holding only the
        // new rows. If the host is gone on the first call, the adapter stays null and the rows are
        // dropped.
        if (mFastItemAdapter == null || clearItems) {
            initializeFastAdapter();
        }
        if (mFastItemAdapter != null) {
            if (clearItems) {
                mFastItemAdapter.clear();
                if (mFastItemAdapter.getAdapterItems() != null) mFastItemAdapter.getAdapterItems().clear();
                mFastItemAdapter.notifyDataSetChanged();
            }
            mFastItemAdapter.add(notificationItems);
            mFastItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showLoadingCircle(final boolean show, final boolean onBottomCircularProgress) {
        // The flag picks the indicator: false drives the pull-to-refresh spinner, true drives the
        // footer progress row. The presenter passes page != 0, so a page 0 fetch uses the top
        // spinner. Both changes are posted to the RecyclerView, so they run later on the UI
        // thread.
        if (!onBottomCircularProgress) {
            try {
                mRecyclerView.post(() -> {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(show);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (mFooterAdapter != null) {
            mRecyclerView.post(() -> {
                try {
                    if (show) {
                        // Clearing first keeps the footer at no more than one progress row.
                        if (mFooterAdapter.getAdapterItemCount() > 0) {
                            mFooterAdapter.clear();
                        }
                        mFooterAdapter.add(new ProgressItem().withEnabled(false));
                    } else if (mFooterAdapter.getAdapterItemCount() > 0) {
                        mFooterAdapter.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    public void showEmptyView(final boolean show) {
        // Also stops the refresh spinner, then shows either the list or the empty view; nothing
        // happens once the bound views have been set to null.
        if (swipeRefreshLayout != null && mRecyclerView != null) {
            swipeRefreshLayout.setRefreshing(false);
            if (show) {
                mRecyclerView.setVisibility(View.GONE);
                rl_EmptyView.setVisibility(View.VISIBLE);
            } else {
                rl_EmptyView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume subscribes again, so the presenter redraws from its caches or fetches;
        // onStop clears its running subscriptions.
        getPresenter().subscribe();
    }

    @Override
    public void onStop() {
        super.onStop();
        getPresenter().unsubscribe();
    }

    @Override
    public void onRefresh() {
        // A pull to refresh always restarts from page 0 and shows the top spinner.
        getPresenter().refreshNotificationsList(true);
    }
}
