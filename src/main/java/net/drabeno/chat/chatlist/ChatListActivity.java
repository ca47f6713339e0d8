/*
 * Hosts the chat list screen. It secures the window, sets up the toolbar, may start a chat
 * session, and on first creation installs a retained ChatListFragment with a new
 * ChatListPresenter. A static instance reference lets other code ask isStarted whether the
 * activity exists. Back and up both go through navigateUp, so they share the exit animation.
 */
package net.drabeno.chat.chatlist;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.MainActivity;
import net.drabeno.chat.R;
import net.drabeno.chat.socket.SocketManager;
import net.drabeno.chat.utils.ActivityUtils;
import net.drabeno.chat.utils.Utils;

public class ChatListActivity extends AppCompatActivity{

    @BindView(R.id.toolbar_ChatListActivity)
    protected Toolbar mToolbar;
    @BindView(R.id.simpleToolbarTitle)
    protected TextView tv_ChatsToolbarTitle;

    /**
     * Static reference set in onCreate and cleared in onDestroy; isStarted reports true while an
     * instance exists.
     */
    private static ChatListActivity mInstance = null;

    public static boolean isStarted() { return mInstance != null;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
        Utils.setSecureFlag(this.getWindow());
        mInstance = this;
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null ) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            tv_ChatsToolbarTitle.setText(getString(R.string.menu_messages));
        }

        //Start a chat session when MainActivity is not running and the socket is neither connected nor authenticated
        if (!MainActivity.isStarted()
                && !SocketManager.isConnected()
                && !SocketManager.isAuthenticated())

            DrabenoApp.initChatSession();

        // The retained fragment survives configuration changes with its presenter, so both are
        // created only on first creation.
        ChatListFragment chatListFragment = (ChatListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fl_MainFrame);
        if (chatListFragment == null) {
            chatListFragment = ChatListFragment.newInstance();
            chatListFragment.setRetainInstance(true);
            ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), chatListFragment, R.id.fl_MainFrame);

            // The activity keeps no reference to the presenter it creates here.
            new ChatListPresenter(chatListFragment);
        }
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only while it still points at this instance, so a newer
        // instance created before this one is destroyed keeps its registration.
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    public void navigateUp() {
        // Animate out this activity
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);
    }

    @Override
    public boolean onSupportNavigateUp() {
        navigateUp();
        // Returning true tells the support library the up action was handled.
        return true;
    }
    @Override
    public void onBackPressed() {
        navigateUp();
    }
}
