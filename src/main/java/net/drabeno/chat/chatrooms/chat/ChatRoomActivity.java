/*
 * Hosts one chat room screen. It reads a RoomInfo from the launching intent's "userBundle" extra,
 * shows the room name in the toolbar, puts a ChatRoomFragment into fl_MainFrame and builds a
 * ChatRoomPresenter over that fragment and room. The fragment gets this activity as its
 * ChatRoomContract.ActivityLink, so it can call back to update the user count or typing status, or
 * to rebuild the presenter. The current room lives in a static field shared by all instances and
 * is copied into DrabenoApp through setChattingRoom; onNewIntent can switch it to another room,
 * and onDestroy clears both. Every exit, by back or by up, goes through navigateUp.
 */
package net.drabeno.chat.chatrooms.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.disposables.CompositeDisposable;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.MainActivity;
import net.drabeno.chat.R;
import net.drabeno.chat.appdata.DrabenoAnalyitics;
import net.drabeno.chat.chatrooms.roomusers.ChatRoomUsersActivity;
import net.drabeno.chat.models.RoomInfo;
import net.drabeno.chat.models.UserInfo;
import net.drabeno.chat.socket.SocketManager;
import net.drabeno.chat.utils.ActivityUtils;
import net.drabeno.chat.utils.RxAppBus;
import net.drabeno.chat.utils.Utils;

import timber.log.Timber;

public class ChatRoomActivity extends AppCompatActivity implements ChatRoomContract.ActivityLink {

    @BindView(R.id.toolbar_ChatActivity)
    protected Toolbar mToolbar;
    @BindView(R.id.simpleToolbarTitle)
    protected TextView tv_ChatToolbarTitle;
    @BindView(R.id.tv_status)
    protected TextView tv_status;
    @BindView(R.id.rly_toolbar_title)
    protected LinearLayout rly_toolbar_title;

    private CompositeDisposable disposables;
    /**
     * The no-argument constructor ties the handler to the looper of the thread that builds the
     * activity, which is the main thread, so posted runnables may touch views.
     */
    private final Handler mHandler = new Handler();

    /**
     * Static, so it outlives any one instance and every instance sees it; getRoomInfo returns null
     * until a room is set and again after onDestroy clears it.
     */
    protected static RoomInfo roomInfo;
    protected boolean isChatRoom = false;
    private ChatRoomPresenter mPresenter;
    private ChatRoomFragment chatFragment;

    public static RoomInfo getRoomInfo() {
        return roomInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chatroom_view);

        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
        ButterKnife.bind(this);
        Utils.setSecureFlag(getWindow());

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The session starts here only when MainActivity is not started and the socket is both
        // disconnected and unauthenticated; onResume repeats the check with a looser rule.
        if (!MainActivity.isStarted() && !SocketManager.isConnected() && !SocketManager.isAuthenticated())
            DrabenoApp.initChatSession();

        Intent intent = getIntent();
        // With no "userBundle" extra, or no "roomInfo" parcel inside it, nothing is set up and the
        // screen backs out through navigateUp.
        if (intent != null && intent.getBundleExtra("userBundle") != null) {
            Bundle bundle = intent.getBundleExtra("userBundle");
            roomInfo = bundle.getParcelable("roomInfo");

            if (roomInfo != null) {
                DrabenoApp.setChattingRoom(roomInfo);

                if (getActionBar() != null)
                    getActionBar().setTitle(roomInfo.getRoomName());

                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(roomInfo.getRoomName());

                tv_ChatToolbarTitle.setText(roomInfo.getRoomName());
                // Tapping the toolbar title opens the room's user list
                rly_toolbar_title.setOnClickListener(view -> {
                    Intent i = new Intent(this, ChatRoomUsersActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    i.putExtra("roomName", roomInfo.getRoomName());
                    startActivity(i);

                });

                // The notification key is the decimal string of the room name's hashCode: a room
                // named "abc" hashes to 96354, so the key sent is "96354", and a negative hash
                // keeps its minus sign.
                DrabenoApp.getRxAppBus().send(new RxAppBus.ClearRoomNotification(String.valueOf(roomInfo.getRoomName().hashCode())));
                chatFragment = ChatRoomFragment.newInstance();
                chatFragment.setActivityLink(this);
                // A retained fragment keeps the same instance across configuration changes instead
                // of being recreated.
                chatFragment.setRetainInstance(true);
                ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), chatFragment, R.id.fl_MainFrame);

                // The presenter is built only after the fragment is attached, from the fragment,
                // the room, this activity and a string resource.
                mPresenter = new ChatRoomPresenter(chatFragment, roomInfo, this, getString(R.string.mat));

            } else
                navigateUp();

        } else
            navigateUp();

    }

    /**
     * A count of zero hides the status line and empties it; any other count, for example 12, shows
     * it through the lbl_chatroom_total_users format. Typing status uses the same TextView, so
     * each can overwrite the other.
     */
    @Override
    public void updateTotalRoomUsers(int totalUsers) {
        if (totalUsers != 0) {
            tv_status.setVisibility(View.VISIBLE);
            tv_status.setText(getString(R.string.lbl_chatroom_total_users, totalUsers));
        } else {
            tv_status.setVisibility(View.GONE);
            tv_status.setText("");
        }
    }

    /**
     * Repeats onCreate's title and room setup for the room in the static field, then replaces the
     * presenter and asks it to refresh messages; with no room it does nothing.
     */
    @Override
    public void initChatPresenter() {
        if (roomInfo != null) {

            if (getActionBar() != null)
                getActionBar().setTitle(roomInfo.getRoomName());

            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(roomInfo.getRoomName());

            tv_ChatToolbarTitle.setText(roomInfo.getRoomName());

            DrabenoApp.setChattingRoom(roomInfo);
            mPresenter = new ChatRoomPresenter(chatFragment, roomInfo, this, getString(R.string.mat));
            mPresenter.refreshChatMessages();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the NEW_MESSAGE and VIEW_CHAT actions are handled, and any other intent or one with
        // no action is ignored. A fresh fragment is swapped in before the room is read.
        if (intent != null && intent.getAction() != null && (ChatRoomContract.NEW_MESSAGE.equals(intent.getAction()) || ChatRoomContract.VIEW_CHAT.equals(intent.getAction()))) {
            chatFragment = ChatRoomFragment.newInstance();
            chatFragment.setActivityLink(this);
            chatFragment.setRetainInstance(true);
            ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), chatFragment, R.id.fl_MainFrame);
            // If the new intent has no bundle, the room already in the static field is kept, so
            // the screen reopens on that room.
            if (intent.getBundleExtra("userBundle") != null) {
                Bundle bundle = intent.getBundleExtra("userBundle");
                roomInfo = bundle.getParcelable("roomInfo");
            }

            if (roomInfo != null) {
                Timber.e("onNewIntent.NEW_MESSAGE: %s", roomInfo.getRoomName());
                DrabenoApp.setChattingRoom(roomInfo);
                DrabenoApp.getRxAppBus().send(new RxAppBus.ClearRoomNotification(String.valueOf(roomInfo.getRoomName().hashCode())));
                // The analytics read event fires only for the room whose id equals
                // DRABENO_PROFILE_ID.
                if (ChatRoomContract.DRABENO_PROFILE_ID.equals(roomInfo.getId())) {
                    DrabenoAnalyitics.sendActionEvent("action_drabeno_message_read", "type_chat");
                }
                tv_ChatToolbarTitle.setText(roomInfo.getRoomName());
                // The new presenter replaces the old one for the new fragment; unlike
                // initChatPresenter, refreshChatMessages is not called here.
                mPresenter = new ChatRoomPresenter(chatFragment, roomInfo, this, getString(R.string.mat));
            } else {
                Timber.e("onNewIntent.NEW_MESSAGE: No roomInfo!!");
                navigateUp();
            }
        }

    }

    @Override
    public void onTyping(String userID, boolean hide) {
        // Typing events count only when userID equals the id of DrabenoApp's current chatting-with
        // user.
        if (isValidMessage(userID)) {
            Timber.e("onTyping.Hide?: %s - %s", hide, userID);
            if (hide) {
                tv_status.setVisibility(View.GONE);
            } else {
                // Each show posts its own hide after 5000 ms, and earlier hides still pending stay
                // queued, so the first one to come due hides the line even while typing continues.
                tv_status.setVisibility(View.VISIBLE);

                // The delayed hide is cancelled in onDestroy, before tv_status is nulled.
                mHandler.postDelayed(() -> {
                    Timber.e("onTyping.hiding...");
                    tv_status.setVisibility(View.GONE);

                }, 5000L);
            }

        }
    }

    /**
     * Returns false when there is no chatting-with user, when its id is null, or when userID is
     * null.
     */
    @Override
    public boolean isValidMessage(String userID) {
        UserInfo user = DrabenoApp.getChattingWith();
        return user != null && user.getId() != null && user.getId().equals(userID);
    }


    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        Timber.e("onSaveInstanceState: ");
        // Saving the static room lets onRestoreInstanceState put it back after the process is
        // recreated. That callback runs after onCreate, so onCreate still depends on the intent.
        saveInstanceState.putParcelable("roomInfo", roomInfo);
        super.onSaveInstanceState(saveInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle saveInstanceState) {
        super.onRestoreInstanceState(saveInstanceState);
        if (saveInstanceState != null) {
            roomInfo = saveInstanceState.getParcelable("roomInfo");
        }
    }

    public void navigateUp() {
        // Calls the superclass directly because this class's onBackPressed delegates here, and
        // calling the override would recurse.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);
    }

    @Override
    public boolean onSupportNavigateUp() {
        navigateUp();
        return true;
    }

    @Override
    public void onBackPressed() {
        navigateUp();
    }

    @Override
    protected void onDestroy() {
        // The room is cleared before super.onDestroy, so nothing sees a room for a screen that is
        // being destroyed.
        DrabenoApp.setChattingRoom(null);
        super.onDestroy();
        Timber.e("onDestroy");

        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
        }
        // A null token matches every pending runnable and message on this handler.
        mHandler.removeCallbacksAndMessages(null);

        this.mToolbar = null;
        this.tv_ChatToolbarTitle = null;
        this.tv_status = null;
        this.rly_toolbar_title = null;

        // After this line getRoomInfo returns null for every caller, because the field is static.
        roomInfo = null;
        mPresenter = null;
        chatFragment = null;
        disposables = null;
    }

    @Override
    protected void onResume() {
        DrabenoApp.setVisibleActivity(this);
        super.onResume();
        Timber.e("onResume");
        // Unlike onCreate, this reconnects on every return to the foreground when the socket is
        // either disconnected or unauthenticated.
        if (!SocketManager.isConnected() || !SocketManager.isAuthenticated())
            DrabenoApp.initChatSession();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
