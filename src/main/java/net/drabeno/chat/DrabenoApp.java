/*
 * Holds process-wide state for the app in static fields: session tokens, user profile values, the
 * visible activity, pending notification maps, micro-purchase data, and lazily built API clients
 * and Rx buses. onCreate sets up helpers, registers the instance with the process lifecycle to
 * track foreground state, configures EmojiCompat, and subscribes to the app bus on the main
 * thread. The socket callbacks turn incoming socket messages into PushMessage entries, stored per
 * sender id or per room-name hash, and post them to the app bus. The app bus subscriber then
 * decides whether to post a system notification or to drop the entry, based on which activity is
 * visible. A chat session starts with initChatSession, which fetches a chat token. Passing a
 * non-empty token to setChatToken then rebuilds the socket through initSocket.
 */
package net.drabeno.chat;

import android.app.Activity;
import android.location.Location;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.provider.FontRequest;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.android.billingclient.api.ProductDetails;
import com.facebook.login.LoginResult;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.drabeno.chat.acc_manager.AccountsManager;
import net.drabeno.chat.appdata.ContextData;
import net.drabeno.chat.chat.ChatActivity;
import net.drabeno.chat.chatlist.ChatListActivity;
import net.drabeno.chat.chatrooms.chat.ChatRoomActivity;
import net.drabeno.chat.http.APIClient;
import net.drabeno.chat.http.ApiClientInterface;
import net.drabeno.chat.models.ActiveMicropurchase;
import net.drabeno.chat.models.ActiveMicropurchaseHTTP;
import net.drabeno.chat.models.ChatAuth;
import net.drabeno.chat.models.LocationSetting;
import net.drabeno.chat.models.MicroPaymentsHTTP;
import net.drabeno.chat.models.PushMessage;
import net.drabeno.chat.models.RoomInfo;
import net.drabeno.chat.models.UserFeatures;
import net.drabeno.chat.models.UserInfo;
import net.drabeno.chat.push.NotificationHelper;
import net.drabeno.chat.socket.SocketContract;
import net.drabeno.chat.socket.SocketManager;
import net.drabeno.chat.socket.model.SocketMessage;
import net.drabeno.chat.utils.RxAppBus;
import net.drabeno.chat.utils.RxChatBus;
import net.drabeno.chat.utils.RxChatListBus;
import net.drabeno.chat.utils.RxChatRoomBus;
import net.drabeno.chat.utils.RxMainBus;
import net.drabeno.chat.utils.RxMutedBus;
import net.drabeno.chat.utils.RxRetryWithDelay;
import net.drabeno.chat.utils.SemEmergencyManagerLeakingActivity;
import net.drabeno.chat.utils.Utils;

import timber.log.Timber;

import static net.drabeno.chat.utils.Utils.isNullOrEmpty;

public class DrabenoApp extends MultiDexApplication implements LifecycleObserver, SocketContract {

    // region State
    private static Disposable resetDisposable;
    /**
     * Replaced by the framework-created application object in onCreate. The API client getters and
     * the lifecycle registration reach the context through instance(), so they depend on that
     * assignment having happened.
     */
    private static DrabenoApp mInstance = new DrabenoApp();
    private static boolean mAppRated = false;
    private static boolean mGridStarted = false;
    private static boolean mActivityVisible = false;
    private static boolean mLoggedIn = false;
    private static LoginResult mLoginResult;
    private static boolean mOnForeground = false;
    private static String mToken;
    private static String mChatToken;
    private static String mUserEmail;
    private static String mUserName;
    private static String mUserId;
    private static String mProfileType;
    private static String mUserPic;
    private static String mViewingProfile;
    private static String mViewingProfileName;
    private static Activity mVisibleActivity;
    private static UserInfo mChattingWith;
    private static RoomInfo mChattingRoom;
    private static RxAppBus mRxAppBus;
    private static RxMainBus mRxMainBus;
    private static RxChatListBus mRxChatListBus;
    private static RxChatBus mRxChatBus;
    private static RxChatRoomBus mRxChatRoomBus;
    private static RxMutedBus mRxMutedBus;
    private static SocketManager mSocketManager;
    /**
     * Guards initChatSession so overlapping calls are ignored. It is set to true when a start
     * begins and cleared only by the timer in resetStartingStateAfter.
     */
    private static boolean mStartingChatSession = false;
    private static UserFeatures mUserFeatures = new UserFeatures();
    /**
     * Holds the chat-auth request subscription. It is cleared before each new request and in
     * cancelStateRestart; clear() disposes the held subscriptions but leaves the container usable.
     */
    private static CompositeDisposable disposables = new CompositeDisposable();
    private static List<ProductDetails> mMicroSkuDetailsList = new ArrayList<>();
    /**
     * Pending direct-message notifications keyed by the sender's user id, each list in arrival
     * order. socketPushMessage fills it and the app bus subscriber prunes it.
     */
    private static HashMap<String, ArrayList<PushMessage>> mNotifications = new HashMap<>();
    /**
     * Pending room notifications keyed by String.valueOf(roomName.hashCode()) rather than by the
     * room name. That key is later passed to Integer.parseInt when the notification is cancelled.
     */
    private static HashMap<String, ArrayList<PushMessage>> mRoomNotifications = new HashMap<>();
    private static ActiveMicropurchaseHTTP mActiveMicroFeatures;
    /**
     * Defaults to true until a setter call changes it; nothing in this class reads it besides the
     * getter.
     */
    private static boolean imperialMeasureSelected = true;
    // endregion
    // region Access
    public static boolean isImperialMeasureSelected() {
        return imperialMeasureSelected;
    }

    public static void setImperialMeasureSelected(boolean imperialMeasureSelected) {
        DrabenoApp.imperialMeasureSelected = imperialMeasureSelected;
    }

    public static DrabenoApp instance() {
        return mInstance;
    }

    public static LocationSetting getDefaultLocationSetting() {
        LocationSetting locationSetting = new LocationSetting();
        return locationSetting.getDefault();
    }

    /**
     * Never returns null: the first read before any location arrives stores and returns a blank
     * Location, whose latitude and longitude are 0 until set.
     */
    public static Location getUserLocation() {
        if (mUserLocation == null)
            return mUserLocation = new Location("");
        return mUserLocation;
    }

    public static void setUserLocation(Location location) {
        mUserLocation = location;
    }

    public static boolean isOnForeground() {
        return mOnForeground;
    }

    public static void setOnForeground(boolean onForeground) {
        mOnForeground = onForeground;
    }

    /**
     * Declared after the methods that use it, which Java allows for fields; it is written by
     * setUserLocation and by the UpdateLocation branch of the app bus subscriber.
     */
    private static Location mUserLocation;
    /**
     * The most recent direct and room PushMessage seen by the app bus subscriber. The refresh
     * calls pass them to NotificationHelper together with the whole map.
     */
    private PushMessage pushMessage;
    private PushMessage roomPushMessage;
    /**
     * Map sizes recorded after the previous push message, compared with the current size to
     * compute positionsChanged for NotificationHelper.
     */
    private int lastNotifNum = 0;
    private int lastRoomNotifNum = 0;
    /**
     * The app bus subscription made in onCreate, stored by onSubscribe so that disposeRxBus can
     * end it.
     */
    private Disposable disposable;
    // endregion

    // region Singleton CLients

    private static ApiClientInterface mApiClientInterface;
    private static ApiClientInterface mApiRegisterClientInterface;
    private static ApiClientInterface mApiAccountClientInterface;
    private static ApiClientInterface mApiProfileClientInterface;
    private static ApiClientInterface mApiMediaClientInterface;
    private static ApiClientInterface mApiFeaturesClientInterface;
    private static ApiClientInterface mApiCommsClientInterface;
    private static ApiClientInterface mApiBillingClientInterface;
    private static ApiClientInterface mApiChatterClientInterface;

    /**
     * Each client getter builds its client on first use and then returns the same object. onCreate
     * pre-fills every one except the chatter client, so these branches mostly run only when a
     * getter is called before onCreate.
     */
    public static ApiClientInterface getApiClientInterface() {
        if (mApiClientInterface == null) {
            mApiClientInterface = APIClient.getApiClient(instance().getBaseContext());
        }

        return mApiClientInterface;
    }

    public static ApiClientInterface getRegisterApiClientInterface() {
        if (mApiRegisterClientInterface == null) {
            mApiRegisterClientInterface = APIClient.getRegisterApiClient(instance().getBaseContext());
        }

        return mApiRegisterClientInterface;
    }

    public static ApiClientInterface getAccountApiClientInterface() {
        if (mApiAccountClientInterface == null) {
            mApiAccountClientInterface = APIClient.getAccountApiClient(instance().getBaseContext());
        }

        return mApiAccountClientInterface;
    }

    public static ApiClientInterface getProfileApiClientInterface() {
        if (mApiProfileClientInterface == null) {
            mApiProfileClientInterface = APIClient.getProfileApiClient(instance().getBaseContext());
        }

        return mApiProfileClientInterface;
    }

    public static ApiClientInterface getFeaturesApiClientInterface() {
        if (mApiFeaturesClientInterface == null) {
            mApiFeaturesClientInterface = APIClient.getFeaturesApiClient(instance().getBaseContext());
        }

        return mApiFeaturesClientInterface;
    }

    public static ApiClientInterface getCommsApiClientInterface() {
        if (mApiCommsClientInterface == null) {
            mApiCommsClientInterface = APIClient.getCommsApiClient(instance().getBaseContext());
        }

        return mApiCommsClientInterface;
    }

    public static ApiClientInterface getBillingApiClientInterface() {
        if (mApiBillingClientInterface == null) {
            mApiBillingClientInterface = APIClient.getBillingApiClient(instance().getBaseContext());
        }

        return mApiBillingClientInterface;
    }

    public static ApiClientInterface getMediaApiClientInterface() {
        if (mApiMediaClientInterface == null) {
            mApiMediaClientInterface = APIClient.getMediaApiClient(instance().getBaseContext());
        }

        return mApiMediaClientInterface;
    }

    /**
     * Not pre-filled in onCreate, so this client is always created here on its first call.
     */
    public static ApiClientInterface getChatterApiClientInterface() {
        if (mApiChatterClientInterface == null) {
            mApiChatterClientInterface = APIClient.getChatterApiClient(instance().getBaseContext());
        }
        return mApiChatterClientInterface;
    }

    // endregion

    // region Accessor

    public static RxAppBus getRxAppBus() {
        // Replaces the bus whenever the current one reports no observers. This is why onCreate
        // subscribes immediately: an event sent before any subscriber exists goes to a bus that is
        // then discarded on the next call. After disposeRxBus, later calls get a fresh bus that
        // nothing in this class listens to.
        if (mRxAppBus == null || !mRxAppBus.hasObservers()) {
            mRxAppBus = new RxAppBus();
        }
        return mRxAppBus;
    }

    /**
     * Same replacement rule as the app bus: a fresh RxMainBus is created whenever the current one
     * has no observers.
     */
    public static RxMainBus getRxMainBus() {
        if (mRxMainBus == null || !mRxMainBus.hasObservers()) {
            mRxMainBus = new RxMainBus();
        }
        return mRxMainBus;
    }

    public static RxChatListBus getRxChatListBus() {
        if (mRxChatListBus == null) {
            mRxChatListBus = new RxChatListBus();
        }
        return mRxChatListBus;
    }

    /**
     * With force set, the current bus is replaced even if it exists. Subscribers still holding the
     * old instance will not see events sent to the new one, so callers must resubscribe after
     * forcing.
     */
    public static RxChatBus getRxChatBus(boolean force) {
        if (force || mRxChatBus == null) {
            mRxChatBus = new RxChatBus();
        }
        return mRxChatBus;
    }

    public static RxChatBus getRxChatBus() {
        if (mRxChatBus == null) {
            mRxChatBus = new RxChatBus();
        }
        return mRxChatBus;
    }

    public static RxChatRoomBus getRxChatRoomBus(boolean force) {
        if (force || mRxChatRoomBus == null) {
            mRxChatRoomBus = new RxChatRoomBus();
        }
        return mRxChatRoomBus;
    }

    public static RxChatRoomBus getRxChatRoomBus() {
        if (mRxChatRoomBus == null) {
            mRxChatRoomBus = new RxChatRoomBus();
        }
        return mRxChatRoomBus;
    }

    public static RxMutedBus getRxMutedBus() {
        if (mRxMutedBus == null) {
            mRxMutedBus = new RxMutedBus();
        }
        return mRxMutedBus;
    }

    public static void setAppRated(boolean appRated) {
        mAppRated = appRated;
    }

    public static boolean isAppRated() {
        return mAppRated;
    }

    public static String getToken() {
        return mToken;
    }

    public static void setToken(String mToken) {
        DrabenoApp.mToken = mToken;
    }

    public static String getChatToken() {
        return mChatToken;
    }

    /**
     * Stores an empty string rather than null and does not touch the socket. isNullOrEmpty checks
     * treat both the same way.
     */
    public static void clearChatToken() {
        mChatToken = "";
    }

    /**
     * Only a non-null, non-empty token restarts the socket; initSocket disconnects any existing
     * SocketManager first. A null or empty token is stored without affecting the connection.
     */
    public static void setChatToken(String chatToken) {
        mChatToken = chatToken;
        if (!isNullOrEmpty(chatToken)) {
            initSocket();
        }
    }

    public static LoginResult getLoginResult() {
        return mLoginResult;
    }

    public static void setLoginResult(LoginResult mLoginResult) {
        DrabenoApp.mLoginResult = mLoginResult;
    }

    public static void setUserEmail(String mUserEmail) {
        DrabenoApp.mUserEmail = mUserEmail;
    }

    public static String getUserEmail() {
        return mUserEmail;
    }

    public static void setUserName(String mUserName) {
        DrabenoApp.mUserName = mUserName;
    }

    public static String getUserName() {
        return mUserName;
    }

    public static String getUserId_2() {
        return mUserId;
    }

    /**
     * False for null, empty or the literal "0", so "0" is treated the same as having no user id.
     */
    public static boolean isValidUserId() {
        return !Utils.isNullOrEmpty(DrabenoApp.getUserId_2()) && !"0".equals(DrabenoApp.getUserId_2());
    }

    public static void setUserId(String mUserId) {
        DrabenoApp.mUserId = mUserId;
    }

    public static String getProfileType() {
        return mProfileType;
    }

    public static void setProfileType(String profileType) {
        mProfileType = profileType;
    }

    public static String getUserPic() {
        return mUserPic;
    }

    public static void setUserPic(String mUserPic) {
        DrabenoApp.mUserPic = mUserPic;
    }

    public static void setVisibleActivity(FragmentActivity activity) {
        mVisibleActivity = activity;
    }

    public static Activity getVisibleActivity() {
        return mVisibleActivity;
    }

    /**
     * Calls getVisibleActivity three times. It is true only when an activity is set and is neither
     * finishing nor destroyed.
     */
    public static boolean isVisibleActivityAlive() {
        return getVisibleActivity() != null && !getVisibleActivity().isFinishing()
               && !getVisibleActivity().isDestroyed();
    }

    /**
     * Checks only that an activity reference is held. Unlike isVisibleActivityAlive, a finishing
     * or destroyed activity still counts.
     */
    public static boolean isActivityVisible() {
        return mVisibleActivity != null;
    }

    public static boolean isLoggedIn() {
        return mLoggedIn;
    }

    public static void setLoggedIn(boolean loggedIn) {
        mLoggedIn = loggedIn;
    }

    public static void setViewingProfile(String viewingProfile) {
        mViewingProfile = viewingProfile;
    }

    public static String getViewingProfile() {
        return mViewingProfile;
    }

    public static void setViewingProfileName(String viewingProfileName) {
        mViewingProfileName = viewingProfileName;
    }

    public static String getViewingProfileName() {
        return mViewingProfileName;
    }

    public static void setUserFeatures(UserFeatures userFeatures) {
        mUserFeatures = userFeatures;
    }

    /**
     * Replaces a null value left by setUserFeatures(null) with a default UserFeatures, so callers
     * never receive null.
     */
    public static UserFeatures getUserFeatures() {
        if (mUserFeatures == null) {
            mUserFeatures = new UserFeatures();
        }
        return mUserFeatures;
    }

    public static List<ProductDetails> getMicroProductDetailsList() {
        return mMicroSkuDetailsList;
    }

    public static void setMicroProductDetailsList(List<ProductDetails> microProductDetailsList) {
        mMicroSkuDetailsList = microProductDetailsList;
    }

    private static List<MicroPaymentsHTTP> mAvailableMicroPayments;

    public static void setAvailableMicroPayments(List<MicroPaymentsHTTP> mAvailableMicroPayments) {
        DrabenoApp.mAvailableMicroPayments = mAvailableMicroPayments;
    }

    public static List<MicroPaymentsHTTP> getAvailableMicroPayments() {
        return mAvailableMicroPayments;
    }

    public static void setActiveMicroFeatures(ActiveMicropurchaseHTTP activeMicroFeatures) {
        DrabenoApp.mActiveMicroFeatures = activeMicroFeatures;
    }

    /**
     * Returns null rather than an empty list when there is no response or its list is empty.
     * Callers can check haveActiveMicroFeatures first.
     */
    public static List<ActiveMicropurchase> getActiveMicroFeatures() {
        return haveActiveMicroFeatures() ? DrabenoApp.mActiveMicroFeatures.getActiveMicropurchases() : null;
    }

    public static boolean haveActiveMicroFeatures() {
        return DrabenoApp.mActiveMicroFeatures != null && !Utils.isNullOrEmpty(DrabenoApp.mActiveMicroFeatures.getActiveMicropurchases());
    }

    /**
     * Linear scan that skips null entries and returns the first payment whose feature id matches.
     * It returns null when the list is null or empty, or when nothing matches.
     */
    public static MicroPaymentsHTTP getMicroPayment(int featureId) {
        List<MicroPaymentsHTTP> microPayments = getAvailableMicroPayments();
        if (!Utils.isNullOrEmpty(microPayments)) {
            for (MicroPaymentsHTTP microPayment : microPayments) {
                if (microPayment != null) {
                    if (microPayment.getFeatureId() == featureId)
                        return microPayment;
                }
            }
            return null;
        }
        return null;
    }

    public static HashMap<String, ArrayList<PushMessage>> getRoomNotifications() {
        return mRoomNotifications;
    }

    public static void setRoomNotifications(HashMap<String, ArrayList<PushMessage>> messages) {
        mRoomNotifications = messages;
    }

    /**
     * Recreates the map if it was set to null, so the app bus subscriber and socketPushMessage can
     * always read and put.
     */
    public static HashMap<String, ArrayList<PushMessage>> getNotifications() {
        if (mNotifications == null) {
            mNotifications = new HashMap<>();
        }
        return mNotifications;
    }

    public static void setNotifications(HashMap<String, ArrayList<PushMessage>> messages) {
        mNotifications = messages;
    }

    private static void enabledStrictMode() {
    }

    protected void setupLeakCanary() {
    }

    // endregion

    @Override
    public void onCreate() {
        // super.onCreate runs first, then the leak hook and the platform workaround, before any
        // state is touched.
        super.onCreate();
        setupLeakCanary();
        SemEmergencyManagerLeakingActivity.applyFix(this);

        mInstance = this;
        // APIClient.init runs before the client factories below; ContextData and AccountsManager
        // get the application context rather than an activity.
        APIClient.init();
        ContextData.init(getApplicationContext());
        AccountsManager.init(getApplicationContext());

        // isLoggable always returns true, so every priority, including verbose, is printed by the
        // debug tree.
        Timber.plant(new Timber.DebugTree() {
            @Override
            protected boolean isLoggable(String tag, int priority) {
                return true;
            }
        });

        // ProcessLifecycleOwner reports the app as a whole: ON_RESUME when the first activity
        // resumes and ON_STOP shortly after the last one stops. This drives the foreground flag.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(DrabenoApp.instance());

        // Eagerly builds eight of the nine clients, so the lazy getters find them already set.
        mApiClientInterface = APIClient.getApiClient(getBaseContext());
        mApiRegisterClientInterface = APIClient.getRegisterApiClient(getBaseContext());
        mApiAccountClientInterface = APIClient.getAccountApiClient(getBaseContext());
        mApiProfileClientInterface = APIClient.getProfileApiClient(getBaseContext());
        mApiMediaClientInterface = APIClient.getMediaApiClient(getBaseContext());
        mApiFeaturesClientInterface = APIClient.getFeaturesApiClient(DrabenoApp.instance().getBaseContext());
        mApiCommsClientInterface = APIClient.getCommsApiClient(DrabenoApp.instance().getBaseContext());
        mApiBillingClientInterface = APIClient.getBillingApiClient(DrabenoApp.instance().getBaseContext());

        // Requests the emoji font from the Google Play services downloadable-font provider. The
        // provider certificates come from the resource array.
        FontRequest fontRequest = new FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                "Noto Color Emoji Compat",
                R.array.com_google_android_gms_fonts_certs);

        // setReplaceAll(true) makes EmojiCompat render every emoji it supports with the downloaded
        // font, not only those the system font lacks. The callback only logs the outcome.
        EmojiCompat.init(new FontRequestEmojiCompatConfig(getApplicationContext(), fontRequest)
                .setReplaceAll(true)
                .registerInitCallback(new EmojiCompat.InitCallback() {
                    @Override
                    public void onInitialized() {
                        Timber.e("EmojiCompat initialized");
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        Timber.e(throwable, "EmojiCompat initialization failed");
                    }
                }));

        // Routes RxJava errors that have nowhere to go to printStackTrace, instead of the default
        // handler, which would crash the thread.
        RxJavaPlugins.setErrorHandler(Throwable::printStackTrace);

        // Subscribed here, not on an io thread, so the bus has its observer before anything
        // else can ask for it.
        DrabenoApp.getRxAppBus()
                .toObserverable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that disposeRxBus can end this subscription later.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Object o) {
                        // A location update is always stored. It is forwarded to the main bus as
                        // SaveLocation only when isUpdateDB is set, carrying the update-remote
                        // flag along.
                        if (o instanceof RxAppBus.UpdateLocation) {
                            setUserLocation(((RxAppBus.UpdateLocation) o).getLocation());
                            boolean updateRemote = ((RxAppBus.UpdateLocation) o).isUpdateRemote();
                            if (((RxAppBus.UpdateLocation) o).isUpdateDB())
                                DrabenoApp.getRxMainBus().send(new RxMainBus.SaveLocation(getUserLocation(), updateRemote));
                            Timber.e("onNext.Location received: %s", mUserLocation);
                        } else if (o instanceof PushMessage) {
                            // A non-empty room name marks a room message. Only the matching
                            // latest-message field is replaced, so the other keeps its last value
                            // for later refreshes.
                            String roomName = ((PushMessage) o).getRoomName();
                            if (!isNullOrEmpty(roomName))
                                roomPushMessage = ((PushMessage) o);
                            else
                                pushMessage = ((PushMessage) o);

                            boolean positionsChanged = false;

                            // True if MainActivity is started or the socket reports being
                            // connected or authenticated. It is only used to decide whether to
                            // nudge the chat bus below.
                            boolean connected = MainActivity.isStarted() || SocketManager.isConnected() || SocketManager.isAuthenticated();

                            // The chat list is told to refresh only when ChatListActivity is both
                            // started and the visible activity.
                            if (ChatListActivity.isStarted() && (DrabenoApp.getVisibleActivity() instanceof ChatListActivity)) {
                                Timber.e("send.RxChatListBus.NewMessage()");
                                DrabenoApp.getRxChatListBus().send(new RxChatListBus.NewMessage(true));
                            }

                            if (!isNullOrEmpty(roomName)) {
                                // For rooms the flag is set only when the map shrank. For example,
                                // with lastRoomNotifNum at 3 and 2 rooms now pending,
                                // positionsChanged is true; growth from 2 to 3 leaves it false.
                                positionsChanged = lastRoomNotifNum > getRoomNotifications().size();

                                // While a live ChatRoomActivity shows this same room, the pending
                                // entry is dropped instead of notified. In every other case only
                                // T_Text messages produce a room notification.
                                if (DrabenoApp.isVisibleActivityAlive() && DrabenoApp.getVisibleActivity() instanceof ChatRoomActivity) {
                                    if (roomName.equals(getChattingRoom().getRoomName())) {
                                        // Removes by the hash-string key that
                                        // socketRoomPushMessage uses; removing by the plain room
                                        // name would find nothing.
                                        mRoomNotifications.remove(String.valueOf(roomName.hashCode()));
                                    } else {
                                        if (PushMessage.PushType.T_Text.toString().equals(roomPushMessage.getType()))
                                            NotificationHelper.sendRoomNotification(DrabenoApp.instance(), getRoomNotifications(), positionsChanged, roomPushMessage);
                                    }
                                } else {
                                    if (PushMessage.PushType.T_Text.toString().equals(roomPushMessage.getType()))
                                        NotificationHelper.sendRoomNotification(DrabenoApp.instance(), getRoomNotifications(), positionsChanged, roomPushMessage);
                                }
                                // Recorded after any removal above, so the next comparison starts
                                // from the size that was actually left.
                                lastRoomNotifNum = DrabenoApp.getRoomNotifications().size();
                            } else {
                                // For direct messages any size change sets the flag. With
                                // lastNotifNum at 2, a new sender makes the size 3 and the flag
                                // true; another message from an existing sender keeps it at 2 and
                                // the flag false.
                                positionsChanged = lastNotifNum != DrabenoApp.getNotifications().size();

                                // When a live ChatActivity is open with the sender, that sender's
                                // pending entries are dropped and no notification is posted. Any
                                // other sender, or any other screen, gets a notification.
                                if (DrabenoApp.isVisibleActivityAlive() && DrabenoApp.getVisibleActivity() instanceof ChatActivity) {
                                    if (imChattingWith(pushMessage)) {
                                        mNotifications.remove(pushMessage.getUserId());
                                        // The chat screen is poked only when none of the three
                                        // connection checks is true.
                                        if (!connected)
                                            DrabenoApp.getRxChatBus().send(new RxChatBus.NewMessage());
                                    } else NotificationHelper.sendNotification(DrabenoApp.instance(), getNotifications(), positionsChanged, pushMessage);
                                } else NotificationHelper.sendNotification(DrabenoApp.instance(), getNotifications(), positionsChanged, pushMessage);
                                // Stored after any removal so the next message compares against
                                // the current number of senders.
                                lastNotifNum = DrabenoApp.getNotifications().size();
                            }
                        } else if (o instanceof RxAppBus.ClearNotification) {
                            // The user id doubles as the notification id, so it must parse as an
                            // int. A non-numeric id makes parseInt throw inside onNext, which ends
                            // this subscription.
                            String userId = ((RxAppBus.ClearNotification) o).getUserId();
                            if (!isNullOrEmpty(userId)) {
                                NotificationManagerCompat.from(DrabenoApp.instance()).cancel(Integer.parseInt(userId));
                                if (mNotifications.remove(userId) != null)
                                    NotificationHelper.refreshNotifications(DrabenoApp.instance(), getNotifications(), pushMessage);
                            }
                        } else if (o instanceof RxAppBus.ClearRoomNotification) {
                            // Despite the getter name, this carries the room key. Because room
                            // keys are String.valueOf of an int hash, they parse back to that same
                            // int, negatives included.
                            String roomName = ((RxAppBus.ClearRoomNotification) o).getUserId();
                            if (!isNullOrEmpty(roomName)) {
                                NotificationManagerCompat.from(DrabenoApp.instance()).cancel(Integer.parseInt(roomName));
                                // The remaining room notifications are re-posted only if an entry
                                // was actually removed.
                                if (mRoomNotifications.remove(roomName) != null) {
                                    NotificationHelper.refreshRoomNotifications(DrabenoApp.instance(), getRoomNotifications(), roomPushMessage);
                                }
                            }
                        } else if (o instanceof RxAppBus.ClearAllNotifications) {
                            // Cancels every notification the app has posted and empties both maps.
                            // The null checks cover maps that were set to null through the
                            // setters.
                            NotificationManagerCompat.from(DrabenoApp.instance()).cancelAll();
                            if (mNotifications != null) {
                                mNotifications.clear();
                            }
                            if (mRoomNotifications != null) {
                                mRoomNotifications.clear();
                            }
                        } else if (o instanceof RxAppBus.RefreshNotifications) {
                            // cancelAll also removes posted room notifications; only the direct
                            // ones are then rebuilt from the map.
                            NotificationManagerCompat.from(DrabenoApp.instance()).cancelAll();
                            NotificationHelper.refreshNotifications(DrabenoApp.instance(), getNotifications(), pushMessage);
                        } else if (o instanceof RxAppBus.RefreshRoomNotifications) {
                            // Likewise cancels everything, including direct-message notifications,
                            // before rebuilding the room notifications alone.
                            NotificationManagerCompat.from(DrabenoApp.instance()).cancelAll();
                            NotificationHelper.refreshRoomNotifications(DrabenoApp.instance(), getRoomNotifications(), roomPushMessage);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Once onError runs, this subscription is finished and no later app bus
                        // events reach this handler.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }




    // region Chat Session
    public static void initSocket() {
        // Tears down the previous manager first, so at most one SocketManager is held. Each call
        // then opens a new connection.
        disconnectSocket();

        mSocketManager = new SocketManager(DrabenoApp.instance());
        mSocketManager.connect();
    }

    /**
     * Nulls the field after disconnecting, so repeated calls, and the call from initSocket when
     * nothing is open, do nothing.
     */
    public static void disconnectSocket() {
        if (mSocketManager != null) {
            Timber.e("disconnectSocket");
            mSocketManager.disconnect();
            mSocketManager = null;
        }
    }

    public static UserInfo getChattingWith() {
        return mChattingWith;
    }

    public static void setChattingWith(UserInfo chattingWith) {
        mChattingWith = chattingWith;
    }

    public static RoomInfo getChattingRoom() {
        return mChattingRoom;
    }

    public static void setChattingRoom(RoomInfo chattingRoom) {
        mChattingRoom = chattingRoom;
    }

    public boolean imChattingWith(PushMessage other) {
        // Returns false when either side is missing or has an empty id; otherwise true only if the
        // current chat partner's id equals the message sender id.
        UserInfo gentleman = DrabenoApp.getChattingWith();
        if (gentleman == null || other == null || isNullOrEmpty(gentleman) || isNullOrEmpty(gentleman.getId()) || isNullOrEmpty(other.getUserId()))
            return false;
        return gentleman.getId().equals(other.getUserId());
    }

    public static void initChatSession() {
        Timber.e("initChatSession: trying...");
        // A second call while the flag is set is only logged. Even a failed or null request keeps
        // later calls blocked until the 10-second timer clears the flag.
        if (!mStartingChatSession) {
            mStartingChatSession = true;

            // The reset is scheduled before the request and fires on time whether or not the token
            // ever arrives.
            resetStartingStateAfter(10, TimeUnit.SECONDS);

            Timber.e("initChatSession: executing...!!!");
            Observable<ChatAuth> observable = DrabenoApp.getAccountApiClientInterface().getChatAuth();
            if (observable != null) {
                // Drops any previous chat-auth request so that only one token fetch is active.
                if (disposables != null && !disposables.isDisposed())
                    disposables.clear();

                // The socket is closed before the request. It is reopened only when onNext
                // delivers a non-empty token through setChatToken.
                DrabenoApp.disconnectSocket();
                // Failures are retried through RxRetryWithDelay before onError is reached, and
                // results are delivered on the main thread where setChatToken runs.
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new RxRetryWithDelay(16, 500L))
                        .subscribe(new Observer<ChatAuth>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(ChatAuth chatAuth) {
                                // A null auth or an empty token is ignored, leaving the socket
                                // disconnected.
                                if (chatAuth != null && !isNullOrEmpty(chatAuth.getToken())) {
                                    Timber.e("initChatSession.DRABENO_CHAT_TOKEN.2: received");
                                    DrabenoApp.setChatToken(chatAuth.getToken());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            }
        }
    }

    /**
     * Emits once after the delay on the computation scheduler and clears the starting flag on the
     * main thread. Each call overwrites resetDisposable, so only the latest timer can be
     * cancelled.
     */
    public static void resetStartingStateAfter(long delay, TimeUnit units) {
        Observable.timer(delay, units)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        resetDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        mStartingChatSession = false;
                    }

                    @Override
                    public void onError(Throwable e) { }

                    @Override
                    public void onComplete() { }
                });
    }

    /**
     * Disposing the timer leaves mStartingChatSession unchanged; nothing in this method sets it
     * back to false. The pending chat-auth request is cancelled as well.
     */
    public void cancelStateRestart() {
        if (resetDisposable != null && !resetDisposable.isDisposed())
            resetDisposable.dispose();

        if (disposables != null && !disposables.isDisposed())
            disposables.clear();
    }

    // endregion

    // region Lifecycle

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onBecameForeground() {
        // Called on the process-wide ON_RESUME registered in onCreate; isOnForeground reads the
        // flag this sets.
        Timber.e("onBecameForeground");
        DrabenoApp.setOnForeground(true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBecameBackground() {
        Timber.e("onBecameBackground");
        DrabenoApp.setOnForeground(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Timber.e("onDestroy");
        DrabenoApp.setOnForeground(false);
    }

    public void disposeRxBus() {
        // Ends the onCreate app bus subscription and clears the reference so a repeated call does
        // nothing. Nothing in this class subscribes again afterwards.
        if (disposable != null && !disposable.isDisposed()) {
            Timber.e("onDestroy: disposable dispose");
            disposable.dispose();
            disposable = null;
        }
    }
    // endregion

    // region Socket Messaging
    public void socketRoomPushMessage(SocketMessage message) {
        // Messages with no sender, or sent by the current user, are ignored, so the user's own
        // room messages never create notifications.
        if (!isNullOrEmpty(message.getSenderId()) && !message.getSenderId().equals(DrabenoApp.getUserId_2())) {
            PushMessage inputMessage = new PushMessage();

            String roomName = message.getRoomName();
            if (!isNullOrEmpty(roomName)) {
                // Only the exact type "Text" maps to T_Text; any other type, such as an image,
                // becomes a plain Message, which the app bus subscriber never posts as a room
                // notification.
                String type = !isNullOrEmpty(message.getType()) && "Text".equals(message.getType()) ?
                        PushMessage.PushType.T_Text.toString() : PushMessage.PushType.Message.toString();

                HashMap<String, ArrayList<PushMessage>> notifications = DrabenoApp.getRoomNotifications();
                // Reuses the room's existing non-empty list or starts a new one, keyed by the
                // room-name hash string.
                ArrayList<PushMessage> userMessages = !isNullOrEmpty(notifications.get(String.valueOf(roomName.hashCode()))) ?
                        notifications.get(String.valueOf(roomName.hashCode())) :
                        new ArrayList<>();

                inputMessage.setRoomName(roomName);
                inputMessage.setUserId(message.getSenderId());
                inputMessage.setUserName(message.getUserName());
                inputMessage.setType(type);
                inputMessage.setMessage(message.getData());
                userMessages.add(inputMessage);
                // The map is changed in place, so the setter below stores the same object back.
                notifications.put(String.valueOf(roomName.hashCode()), userMessages);

                DrabenoApp.setRoomNotifications(notifications);
                // Notification decisions happen in the app bus subscriber on the main thread, not
                // here.
                DrabenoApp.getRxAppBus().send(inputMessage);
            }
        }
    }

    public void socketPushMessage(SocketMessage message) {
        // Same sender filter as for rooms: messages from the current user or without a sender id
        // are dropped.
        if (!isNullOrEmpty(message.getSenderId()) && !message.getSenderId().equals(DrabenoApp.getUserId_2())) {
            PushMessage inputMessage = new PushMessage();

            String type;

            // Location needs both a non-empty location field and type "Location". For example,
            // type "Location" with an empty location field falls to the last branch and becomes
            // Message, since it is not "Text".
            if (!isNullOrEmpty(message.getLocation()) && "Location".equals(message.getType())) {
                type = PushMessage.PushType.Location.toString();
                inputMessage.setLocation(message.getData());
            } else if (!isNullOrEmpty(message.getType()) && "Image".equals(message.getType())) {
                type = PushMessage.PushType.Image.toString();
                inputMessage.setImage(message.getData());
            } else type = !isNullOrEmpty(message.getType()) && "Text".equals(message.getType()) ?
                    PushMessage.PushType.T_Text.toString() : PushMessage.PushType.Message.toString();

            HashMap<String, ArrayList<PushMessage>> notifications = DrabenoApp.getNotifications();
            // Appends to the sender's existing list when it is non-empty; otherwise it starts a
            // new list that replaces an absent or empty one.
            ArrayList<PushMessage> userMessages = notifications.get(message.getSenderId()) != null && !notifications.get(message.getSenderId()).isEmpty() ?
                    notifications.get(message.getSenderId()) :
                    new ArrayList<>();

            inputMessage.setUserId(message.getSenderId());
            inputMessage.setUserName(message.getUserName());
            inputMessage.setType(type);
            inputMessage.setMessage(message.getData());
            userMessages.add(inputMessage);

            // Keyed by sender id, which the ClearNotification branch also parses as the
            // notification id.
            notifications.put(message.getSenderId(), userMessages);
            DrabenoApp.setNotifications(notifications);
            // The app bus subscriber reads this as the latest pushMessage and decides between
            // notifying and dropping the entry.
            DrabenoApp.getRxAppBus().send(inputMessage);
        }
    }

    @Override
    public void onMessageList(List<String> messageList, boolean more) {
        // Forwards the list and the more-available flag to the chat list screen unchanged.
        DrabenoApp.getRxChatListBus().send(new RxChatListBus.MessagesList(messageList, more));
    }

    @Override
    public void onNewRoomMessage(SocketMessage message) {
        // A room message goes both to the open room screen and to the chat list.
        DrabenoApp.getRxChatRoomBus().send(message);
        DrabenoApp.getRxChatListBus().send(new RxChatListBus.NewRoomMessages(message));
    }

    @Override
    public void onNewMessage(SocketMessage message) {
        // Every non-null message goes to the chat bus. Only non-historic ones reach the chat list
        // as new messages. Historic ones with an empty user name are treated as the last message
        // of a conversation.
        if (message != null) {
            DrabenoApp.getRxChatBus().send(message);
            if (!message.isHistoric()) { // is new
                DrabenoApp.getRxChatListBus().send(new RxChatListBus.NewMessages(message));
            } else {
                if (isNullOrEmpty(message.getUserName())) {
                    onLastMessage(message);
                }
            }
            Timber.e("onNewMessage: %s", message.getMsgId());
        }
    }

    @Override
    public void onNewUserMessage(SocketMessage message) {
        DrabenoApp.getRxChatListBus().send(new RxChatListBus.NewMessages(message));
    }

    @Override
    public void onLastMessage(SocketMessage message) {
        Timber.e("onLastMessage: ");
        DrabenoApp.getRxChatListBus().send(new RxChatListBus.LastMessage(message));
    }

    @Override
    public void onMessageSent(SocketMessage message) {
        // Sent messages are routed by room name: with one they go to the room bus, without one to
        // the chat bus and the chat list. A null message is only skipped.
        if (message != null && !isNullOrEmpty(message.getRoomName())) {
            DrabenoApp.getRxChatRoomBus().send(message);
        } else if (message != null && isNullOrEmpty(message.getRoomName())) {
            DrabenoApp.getRxChatBus().send(message);
            DrabenoApp.getRxChatListBus().send(new RxChatListBus.NewMessages(message));
        }
        if (message != null)
            Timber.e("onMessageSent: %s", message.getData());
    }

    @Override
    public void onMessageRead(String messageId, String otherProfileId, String dateRead) {
        Timber.e("onMessageRead: %s", otherProfileId);
        // The same read event goes to both the chat list bus and the chat bus, so each screen can
        // update its read markers.
        DrabenoApp.getRxChatListBus().send(new RxChatBus.MessageRead(messageId, otherProfileId, dateRead));
        DrabenoApp.getRxChatBus().send(new RxChatBus.MessageRead(messageId, otherProfileId, dateRead));
    }

    @Override
    public void onConversationRead(String otherProfileId, String dateRead) {
        // Only the chat list bus hears about a whole conversation being read.
        DrabenoApp.getRxChatListBus().send(new RxChatBus.ConversationRead(otherProfileId, dateRead));
    }

    @Override
    public void onChatDeleted(String messageId) {
        Timber.e("onChatDeleted: ");
        DrabenoApp.getRxChatListBus().send(new RxChatListBus.ChatDeleted(messageId));
    }

    @Override
    public void onTyping(String from) {
        // Each typing event is sent to the chat bus as a new Typing with the sender id and false.
        DrabenoApp.getRxChatBus().send(new RxChatBus.Typing(from, false));
        Timber.e("onTyping.from: %s", from);
    }

    @Override
    public void onDie(boolean clean) { }
    // endregion
}
