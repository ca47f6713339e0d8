/*
 * Hosts the room-users screen. It reads the room name from the launch Intent, places a retained
 * ChatRoomUsersFragment in the main frame, picks the rooms filter and builds a
 * ChatRoomUsersPresenter from the fragment, room and filter. A static instance field lets other
 * code ask whether the screen is open. Back and up both leave through navigateUp with an exit
 * animation.
 */
package net.drabeno.chat.chatrooms.roomusers;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.drabeno.chat.R;
import net.drabeno.chat.appdata.ContextData;
import net.drabeno.chat.utils.ActivityUtils;
import net.drabeno.chat.utils.Utils;

public class ChatRoomUsersActivity extends AppCompatActivity {
    /**
     * Set in onCreate and read by isStarted; onDestroy clears it, so isStarted is true only while
     * an instance exists.
     */
    private static ChatRoomUsersActivity mInstance = null;

    private String mCurrentRoom = "";
    /**
     * Starts empty, so onCreate reads the stored default filter.
     */
    private String mRoomsFilter = "";

    @BindView(R.id.toolbar_ChatListActivity)
    protected Toolbar mToolbar;
    @BindView(R.id.simpleToolbarTitle)
    protected TextView tv_ChatsToolbarTitle;

    public static boolean isStarted() {
        return mInstance != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatroom_users);

        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
        Utils.setSecureFlag(this.getWindow());

        // Set before the fragment and presenter are built, so isStarted is already true while they
        // start.
        mInstance = this;
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            tv_ChatsToolbarTitle.setText(getString(R.string.label_chatroom_users));
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Check the room name
            if (intent.getStringExtra("roomName") != null) {
                mCurrentRoom = intent.getStringExtra("roomName");
            }
        }

        ChatRoomUsersFragment usersFragment = ChatRoomUsersFragment.newInstance();
        // Retained so the same fragment instance survives configuration changes.
        usersFragment.setRetainInstance(true);

        ActivityUtils.replaceFragmentToActivity(
                getSupportFragmentManager(),
                usersFragment,
                R.id.fl_MainFrame);

        if (Utils.isNullOrEmpty(mRoomsFilter)) {
            // Get the Default Filter Value
            mRoomsFilter = ContextData.getRoomsFilter(this);
        }

        // The room is given to the fragment before the presenter is built, so both hold it from
        // the start.
        usersFragment.setCurrentRoom(mCurrentRoom);
        new ChatRoomUsersPresenter(usersFragment, mCurrentRoom, mRoomsFilter);
    }

    public void navigateUp() {
        // Calls super directly because this class's onBackPressed calls navigateUp, so calling it
        // here would loop.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up takes the same path as back and reports the event as handled.
        navigateUp();
        return true;
    }

    @Override
    public void onBackPressed() {
        navigateUp();
    }

    @Override
    protected void onDestroy() {
        // Cleared only when this is the recorded instance, so a newer instance that has already
        // set the field is not lost.
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }
}
