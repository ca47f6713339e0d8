/*
 * Hosts the public chat room list screen: it applies enter and exit slide animations, binds a
 * toolbar with a back arrow and title, places a retained ChatRoomsListFragment and wires a
 * ChatRoomsListPresenter to it. Back presses and the toolbar up arrow both go through navigateUp,
 * and a static instance reference lets other code ask whether the screen currently exists.
 */
package net.drabeno.chat.chatrooms.roomslist;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.drabeno.chat.R;
import net.drabeno.chat.utils.ActivityUtils;
import net.drabeno.chat.utils.Utils;

public class ChatRoomsListActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_ChatListActivity)
    protected Toolbar mToolbar;
    @BindView(R.id.simpleToolbarTitle)
    protected TextView tv_ChatsToolbarTitle;

    /**
     * Set in onCreate and cleared in onDestroy, so isStarted() is true only while this activity
     * exists.
     */
    private static ChatRoomsListActivity mInstance;

    public static boolean isStarted() {
        return mInstance != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatroom_list);

        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);

        Utils.setSecureFlag(getWindow());

        mInstance = this;
        // Binding must come before setSupportActionBar, which reads the mToolbar field filled in
        // here.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
                // The title goes into the toolbar's own TextView rather than into the action bar
                // title.
                tv_ChatsToolbarTitle.setText(getString(R.string.label_chatrooms));
            }
        }

        ChatRoomsListFragment chatRoomsListFragment = ChatRoomsListFragment.newInstance();
        // A retained fragment survives configuration changes such as rotation instead of being
        // rebuilt.
        chatRoomsListFragment.setRetainInstance(true);

        ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), chatRoomsListFragment, R.id.fl_MainFrame);
        new ChatRoomsListPresenter(chatRoomsListFragment);
    }

    public void navigateUp() {
        // Calling super avoids re-entering the overridden onBackPressed, which would recurse back
        // into navigateUp.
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
        // A newer instance may already have replaced mInstance before this one is destroyed;
        // clearing only this instance's own reference keeps isStarted true for the newer one.
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

}
