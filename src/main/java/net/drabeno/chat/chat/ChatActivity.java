/*
 * Runs the chat screen for a single conversation partner. It reads the partner's UserInfo from the
 * launching intent's "userBundle" into a static field that getUserInfo exposes, registers that
 * partner with DrabenoApp as the current chat, hosts a ChatFragment and builds a ChatPresenter
 * around it. If the partner's seed or username is missing, it first fetches the profile:
 * updateUserInfo fills in the fields and initChatPresenter builds the presenter once the request
 * ends. Typing and country callbacks come in through ChatContract.ActivityLink, and isValidMessage
 * filters them to the current partner. onDestroy unregisters the partner and drops all references.
 */
package net.drabeno.chat.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.appdata.DrabenoAnalyitics;
import net.drabeno.chat.chat.http.ChatContract;
import net.drabeno.chat.chat.http.ChatFragment;
import net.drabeno.chat.chat.http.ChatPresenter;
import net.drabeno.chat.models.Profile;
import net.drabeno.chat.models.ProfileHTTP;
import net.drabeno.chat.models.UserInfo;
import net.drabeno.chat.profile.ProfileActivity;
import net.drabeno.chat.socket.SocketManager;
import net.drabeno.chat.utils.ActivityUtils;
import net.drabeno.chat.utils.RxAppBus;
import net.drabeno.chat.utils.RxRetryWithDelay;
import net.drabeno.chat.utils.Utils;

import timber.log.Timber;

public class ChatActivity extends AppCompatActivity implements ChatContract.ActivityLink {

    /**
     * Static, so it is shared by every instance and readable through getUserInfo without one. It
     * is overwritten on each create or new intent and set to null in onDestroy, so getUserInfo
     * returns null once the screen is gone.
     */
    protected static UserInfo userInfo;
    public static UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * These fields are filled by ButterKnife.bind in onCreate. onDestroy nulls most of them, which
     * is why delayed code checks them for null.
     */
    @BindView(R.id.toolbar_ChatActivity) protected Toolbar mToolbar;
    @BindView(R.id.simpleToolbarTitle) protected TextView tv_ChatToolbarTitle;
    @BindView(R.id.iv_user_country) protected AppCompatImageView iv_user_country;
    @BindView(R.id.tv_typing) protected TextView tv_typing;
    @BindView(R.id.rly_toolbar_title) protected LinearLayout rly_toolbar_title;

    private ChatPresenter mPresenter;
    private ChatFragment chatFragment;
    /**
     * Created lazily in getProfileInfo. It holds the profile request's subscription so that
     * onDestroy can cancel it.
     */
    private CompositeDisposable disposables;

    /**
     * An empty value means no country is known, and the country icon stays hidden while it is
     * empty.
     */
    private String mIPCountry = "";
    protected boolean fromProfile = false;

    // -------------------------------------------------  ACTIVITY cycle ------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatview);
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
        // Must run before any bound view field is used below; until then those fields are null.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Makes sure a live, authenticated socket session exists before the chat starts, and
        // repeats the check in onResume.
        if (!SocketManager.isConnected() || !SocketManager.isAuthenticated())
            DrabenoApp.initChatSession();

        Intent intent = getIntent();
        // Without a "userBundle" extra, or without "userInfo" inside it, the screen has no partner
        // and closes itself through navigateUp.
        if (intent != null && intent.getBundleExtra("userBundle") != null) {

            userInfo = intent.getBundleExtra("userBundle").getParcelable("userInfo");
            fromProfile = intent.getBooleanExtra("fromProfile", false);

            if (userInfo != null) {


                if (getActionBar() != null)
                    getActionBar().setTitle(userInfo.getUsername());

                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(userInfo.getUsername());

                tv_ChatToolbarTitle.setText(userInfo.getUsername());
                rly_toolbar_title.setOnClickListener(view -> goToUserProfile(userInfo));

                // Registers the partner so that isValidMessage accepts events carrying this user's
                // id.
                DrabenoApp.setChattingWith(userInfo);

                if (ChatContract.DRABENO_PROFILE_ID.equals(userInfo.getId()))
                    DrabenoAnalyitics.sendActionEvent("action_drabeno_message_read", "type_chat");

                // clear notifications for the currently opened view.
                DrabenoApp.getRxAppBus().send(new RxAppBus.ClearNotification(userInfo.getId()));

                // The fragment is created and linked before any presenter, because both presenter
                // paths receive chatFragment. Retaining it keeps the same instance across
                // configuration changes.
                chatFragment = ChatFragment.newInstance();
                chatFragment.setActivityLink(this);
                chatFragment.setRetainInstance(true);
                ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), chatFragment, R.id.fl_MainFrame);

                // Example: a partner arriving with a null seed triggers getProfileInfo, and the
                // presenter is built later in initChatPresenter. A partner with both seed and
                // username gets its presenter right here.
                if (Utils.isNullOrEmpty(userInfo.getSeed()) || Utils.isNullOrEmpty(userInfo.getUsername()))
                    getProfileInfo(userInfo.getId());
                else
                    mPresenter = new ChatPresenter(chatFragment, userInfo, this, getString(R.string.mat));

                iv_user_country.setOnClickListener(view -> showIPCountry());

            } else
                navigateUp();

        } else
            navigateUp();
    }

    /**
     * Called when the profile request finishes or fails. It re-applies the title because
     * updateUserInfo may have changed the username, then builds the presenter and loads the
     * messages.
     */
    @Override
    public void initChatPresenter() {
        if (userInfo != null) {
            if (getActionBar() != null)
                getActionBar().setTitle(userInfo.getUsername());

            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(userInfo.getUsername());

            tv_ChatToolbarTitle.setText(userInfo.getUsername());
            rly_toolbar_title.setOnClickListener(view -> goToUserProfile(userInfo));

            DrabenoApp.setChattingWith(userInfo);

            mPresenter = new ChatPresenter(chatFragment, userInfo, this, getString(R.string.mat));
            mPresenter.refreshChatMessages();
        }
    }

    @Override
    public void getProfileInfo(String profileId) {
        // If the client returns null, no request is made and this path builds no presenter.
        Observable<ProfileHTTP> observable = DrabenoApp.getProfileApiClientInterface().getProfileInfo(profileId);
        if (observable != null) {

            // Clearing disposes any earlier request, so only the latest one stays live. A null or
            // disposed container is replaced with a new one.
            if (disposables != null && !disposables.isDisposed())
                disposables.clear();
            else
                disposables = new CompositeDisposable();

            // The request runs on the io scheduler, but its callbacks arrive on the main thread,
            // so they can touch views directly. Resubscription on error is governed by
            // RxRetryWithDelay with the arguments 16 and 500L.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Observer<ProfileHTTP>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            // Tracking the subscription lets a later getProfileInfo call or
                            // onDestroy cancel it.
                            if (d != null && disposables != null)
                                disposables.add(d);
                        }

                        @Override
                        public void onNext(ProfileHTTP httpRes) {
                            updateUserInfo(httpRes.getProfile());
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The presenter is still built on failure, using whatever userInfo
                            // already holds, so the chat opens with partial data.
                            e.printStackTrace();
                            initChatPresenter();
                        }

                        @Override
                        public void onComplete() {
                            initChatPresenter();
                        }
                    });
        }
    }

    @Override
    public void updateUserInfo(Profile profile) {
        // A profile with no id is ignored and the current userInfo is kept. A null userInfo is
        // replaced with a fresh object before the fields are copied in.
        if (profile != null && !Utils.isNullOrEmpty(profile.getProfileId())) {
            if (userInfo == null)
                userInfo = new UserInfo();

            userInfo.setId(profile.getProfileId());
            userInfo.setUsername(profile.getProfileName());
            userInfo.setSeed(profile.getMainMediaId());
            // Sets -1, the same value goToUserProfile passes as gridPosition.
            userInfo.setPos(-1);

            DrabenoApp.setChattingWith(userInfo);
        }
    }

    @Override
    public void goToUserProfile(UserInfo userInfo) {

        if (userInfo != null) {
            // The flags let an existing ProfileActivity in the task be brought forward instead of
            // stacking a new copy.
            startActivity(new Intent(ChatActivity.this, ProfileActivity.class)
                    .putExtra("userId", userInfo.getId())
                    .putExtra("userName", userInfo.getUsername())
                    .putExtra("mainMediaId", userInfo.getSeed())
                    .putExtra("gridPosition", -1)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intents with no action are ignored. Only "newMessage" and "viewChat" rebuild the screen.
        if (intent == null || intent.getAction() == null)
            return;

        if ("newMessage".equals(intent.getAction()) || "viewChat".equals(intent.getAction())) {

            // The old fragment is replaced before the new partner is read, so the next presenter
            // is bound to a fresh fragment.
            chatFragment = ChatFragment.newInstance();
            chatFragment.setActivityLink(this);
            chatFragment.setRetainInstance(true);
            ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), chatFragment, R.id.fl_MainFrame);

            // If the intent has no bundle, the previous static userInfo is kept, and the screen
            // reloads the same partner.
            if (intent.getBundleExtra("userBundle") != null) {
                userInfo = intent.getBundleExtra("userBundle").getParcelable("userInfo");
            }

            fromProfile = intent.getBooleanExtra("fromProfile", false);

            if (userInfo != null) {

                Timber.e("onNewIntent.NEW_MESSAGE: %s", userInfo.getUsername());

                DrabenoApp.setChattingWith(userInfo);
                DrabenoApp.getRxAppBus().send(new RxAppBus.ClearNotification(userInfo.getId()));

                if (ChatContract.DRABENO_PROFILE_ID.equals(userInfo.getId()))
                    DrabenoAnalyitics.sendActionEvent("action_drabeno_message_read", "type_chat");

                tv_ChatToolbarTitle.setText(userInfo.getUsername());
                tv_ChatToolbarTitle.setOnClickListener(view -> goToUserProfile(userInfo));

                // Same choice as in onCreate: fetch the profile first when the seed or username is
                // missing, otherwise build the presenter now.
                if (Utils.isNullOrEmpty(userInfo.getSeed()) || Utils.isNullOrEmpty(userInfo.getUsername()))
                    getProfileInfo(userInfo.getId());
                else
                    mPresenter = new ChatPresenter(chatFragment, userInfo, this, getString(R.string.mat));

            } else {
                Timber.e("onNewIntent.NEW_MESSAGE: No userInfo!!");
                navigateUp();
            }
        }
    }




    // -------------------------------------------------  TYPING status  ------------------------------------------------------------------------------------

    /**
     * check for typing
     */
    @Override
    public void onTyping(String userId, boolean hide) {

        // Typing events from anyone other than the current partner are dropped.
        if (isValidMessage(userId)) {

            Timber.e("onTyping.Hide?: %s - %s", hide, userId);

            if (tv_typing != null)
                if (hide)
                    tv_typing.setVisibility(View.GONE);
                else {
                    // Each show posts its own hide 5000 ms later on a new Handler. That hide
                    // checks for null because onDestroy may have cleared tv_typing by then.
                    tv_typing.setVisibility(View.VISIBLE);

                    // hide after 5 secs
                    new Handler().postDelayed(() -> {
                        if (tv_typing != null) {
                            Timber.e("onTyping.hiding...");
                            tv_typing.setVisibility(View.GONE);
                        }
                    }, 5000);
                }
        }
    }

    // -------------------------------------------------  COUNTRY and COUNTRY icon ------------------------------------------------------------------------------------

    /**
     * on Ip country callback!!
     * @param countryName the user country!!
     */
    @Override
    public void setIPCountry(String countryName) {
        // The icon is refreshed immediately so that its visibility always follows the latest
        // value, including an empty one.
        mIPCountry = countryName;
        setupIPCountryIcon();
    }

    /**
     * @return (String) Country
     */
    public String getIPCountry() { return mIPCountry; }

    /**
     * sets visibility of Country Icon depending on the fetched country's availability!!
     */
    public void setupIPCountryIcon() {
        // Posted to the UI thread so that setIPCountry can be called from any thread.
        runOnUiThread(() -> {
            if (Utils.isNullOrEmpty(getIPCountry()))
                iv_user_country.setVisibility(View.GONE);
            else
                iv_user_country.setVisibility(View.VISIBLE);
        });
    }

    /**
     * shows user's country, fetched by IP
     */
    public void showIPCountry() {
        // Nothing is shown while the country is empty, matching the hidden icon.
        if (!Utils.isNullOrEmpty(getIPCountry())) {
            final Balloon balloon = new Balloon.Builder(this)
                    .setIsVisibleArrow(false)
                    .setWidth(Integer.MIN_VALUE)
                    .setHeight(75)
                    .setPadding(5)
                    .setTextSize(15f)
                    .setCornerRadius(4f)
                    .setText(getString(R.string.user_last_known_location, getIPCountry()))
                    .setTextColor(ContextCompat.getColor(this, R.color.white95))
                    .setTextIsHtml(true)
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.primary_fallback))
                    .setBalloonAnimation(BalloonAnimation.OVERSHOOT)
                    .setLifecycleOwner(this)
                    .build();

            // The balloon is anchored below the toolbar and tied to this activity's lifecycle
            // through setLifecycleOwner.
            balloon.showAlignBottom(mToolbar);

            //show for 4 secs then close!!
            balloon.dismissWithDelay(ChatContract.POPUP_HIDE_INTERVAL);
        }
    }

    @Override
    public boolean isValidMessage(String userId) {
        // message is valid: if we are currently chatting with same user.
        UserInfo u = DrabenoApp.getChattingWith();
        // Example: with a chat partner id of "a1", a userId of "a1" returns true and "b2" returns
        // false. After onDestroy sets the partner to null, every call returns false.
        return u != null && u.getId() != null && u.getId().equals(userId);
    }

    // -------------------------------------------------  SAVE instance state ------------------------------------------------------------------------------------

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Timber.e("onSaveInstanceState: ");
        // Stores the partner so that onRestoreInstanceState can put it back. That restore runs
        // after onCreate, so it overrides the value read from the intent.
        outState.putParcelable("userInfo", userInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null)
            userInfo = savedInstanceState.getParcelable("userInfo");
    }

    // -------------------------------------------------  NAVIGATION ------------------------------------------------------------------------------------

    public void navigateUp() {
        // Calls the superclass version directly, because this class's onBackPressed calls
        // navigateUp and would recurse.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);
    }

    @Override
    public boolean onSupportNavigateUp() {
        navigateUp();
        // Returning true marks the up navigation as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        navigateUp();
    }

    // -------------------------------------------------  ACTIVITY backstage ------------------------------------------------------------------------------------

    @Override
    protected void onDestroy() {
        // Cleared before anything else, so socket events arriving during teardown fail
        // isValidMessage.
        DrabenoApp.setChattingWith(null);

        super.onDestroy();
        Timber.e("onDestroy");

        // Cancels a pending profile request so that its callbacks never run against the nulled
        // fields below.
        if (disposables != null && !disposables.isDisposed())
            disposables.clear();

        mToolbar = null;
        tv_ChatToolbarTitle = null;
        tv_typing = null;
        rly_toolbar_title = null;
        userInfo = null;
        mPresenter = null;
        chatFragment = null;
        disposables = null;
    }

    @Override
    protected void onResume() {
        // Registered before super.onResume so that the app knows this screen is in front.
        DrabenoApp.setVisibleActivity(this);
        super.onResume();
        Timber.e("onResume");

        if (!SocketManager.isConnected() || !SocketManager.isAuthenticated())
            DrabenoApp.initChatSession();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
