/*
 * Keeps app-wide settings and profile feature values in Android SharedPreferences and copies them
 * into DrabenoApp's in-memory state. A static Context set by init backs the named preference file
 * that most methods use, so init must run before any of them. The rooms-filter and login-remember
 * methods instead use the default preferences of a Context the caller passes in. setFeatures turns
 * a server feature list into stored keys plus a UserFeatures object, getUserFeatures rebuilds that
 * object from storage, and clearFeatures resets the stored values; each does its work on the
 * RxJava io scheduler and reports on the main thread.
 */
package net.drabeno.chat.appdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.acc_manager.AccountsManager;
import net.drabeno.chat.http.APIClient;
import net.drabeno.chat.models.Feature;
import net.drabeno.chat.models.HttpStatus;
import net.drabeno.chat.models.UserFeatures;
import net.drabeno.chat.utils.RxMainBus;
import net.drabeno.chat.utils.RxRetryWithDelay;
import net.drabeno.chat.utils.Utils;

import timber.log.Timber;

public class ContextData {
    /**
     * Held statically for the app's lifetime and null until init runs; until then every method
     * that calls getSharedPreferences throws a NullPointerException.
     */
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    /**
     * Must be called before any preference accessor in this class; a later call replaces the
     * stored Context.
     */
    public static void init(Context context) {
        mContext = context;
    }

    /**
     * Opens the private "DRABENO_PREFERENCES" file on every call rather than caching it; this file
     * is separate from the default preferences used by the rooms-filter and login-remember
     * methods.
     */
    public static SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences("DRABENO_PREFERENCES", Context.MODE_PRIVATE);
    }

    /**
     * Accepted terms and conditions check
     */
    private static final String PREFERENCE_ACCEPTED_TERMS_AND_CONDITIONS = "PREFERENCE_ACCEPTED_TERMS_AND_CONDITIONS_V2";

    /**
     * Returns true until acceptTermsAndConditions has stored true under this key; an unset key
     * reads as false, so a fresh install shows the screen.
     */
    public static boolean showTCScreen() {
        SharedPreferences preferences = getSharedPreferences();
        return !preferences.getBoolean(PREFERENCE_ACCEPTED_TERMS_AND_CONDITIONS, false);
    }

    /**
     * Each of these URLs is the API base string with a path added by plain concatenation, so the
     * base string decides whether a separator is present.
     */
    public static String getTermsAndConditionsUrl(){
        return APIClient.URL_DRABENO_NET + "content/terms?basic=2";
    }

    public static String getPrivacyUrl(){
        return APIClient.URL_DRABENO_NET + "content/privacy?basic=2";
    }

    public static String getPhotoGuidlinesUrl(){
        return APIClient.URL_DRABENO_NET + "content/photoguidelines?basic=2";
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * showTCScreen returns false straight after this call.
     */
    public static void acceptTermsAndConditions() {
        SharedPreferences.Editor preferencesEditor = getSharedPreferences().edit();
        preferencesEditor.putBoolean(PREFERENCE_ACCEPTED_TERMS_AND_CONDITIONS, true);
        preferencesEditor.apply();
    }

    /**
     * Don't ask for GPS functionality
     */
    private static final String PREFERENCE_DONT_ASK_FOR_GPS = "DONT_ASK_FOR_GPS";

    /**
     * Uses the same apply pattern and stores the flag as given, so passing false clears an earlier
     * true.
     */
    public static void setDontAskForGPS(boolean dontAskForGPS) {
        SharedPreferences.Editor preferencesEditor = getSharedPreferences().edit();
        preferencesEditor.putBoolean(PREFERENCE_DONT_ASK_FOR_GPS, dontAskForGPS);
        preferencesEditor.apply();
    }

    // user info
    public static void setUserInfo(String userId, String userName, String userPic, String profileType, boolean updateAccount) {
        // Sets the four DrabenoApp fields first and then, only when updateAccount is true, copies
        // them to the account record. String.valueOf turns a null profileType into the text "null"
        // before it reaches the account.
        DrabenoApp.setUserId(userId);
        DrabenoApp.setUserName(userName);
        DrabenoApp.setUserPic(userPic);
        DrabenoApp.setProfileType(profileType);

        if (updateAccount){
            AccountsManager.updateAccountInfo(userId, userName, userPic, String.valueOf(profileType));
        }
    }

    // auth on login
    public static void authPostLogin(){
        Timber.e("authPostLogin");
        // Does nothing when there is no token or when the API interface returns no observable.
        // Otherwise the request runs on the io scheduler, failures are resubscribed as
        // RxRetryWithDelay(16, 500) decides, and the response is discarded.
        if (!Utils.isNullOrEmpty(DrabenoApp.getToken())) {
            Observable<HttpStatus> auth = DrabenoApp.getAccountApiClientInterface().postLogin();
            if (auth != null) {
                // The Disposable passed to onSubscribe is not kept, so this request cannot be
                // cancelled once it has started.
                auth.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new RxRetryWithDelay(16, 500))
                        .subscribe(new Observer<HttpStatus>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // no need
                            }

                            @Override
                            public void onNext(HttpStatus response) {
                                // no need
                            }

                            @Override
                            public void onError(Throwable t) {
                                // Only an error that gets past the retry operator arrives here,
                                // and it is just printed.
                                t.printStackTrace();
                            }

                            @Override
                            public void onComplete() {
                                // no need
                            }
                        });
            }
        }
    }

    // features
    private static final String PROFILE_FEATURE_LOGIN_WEBSITE = "PROFILE_FEATURE_LOGIN_WEBSITE";
    /**
     * Preference keys for feature values: the boolean keys hold whether a feature is selected, and
     * the LIMIT and GRID_PAGES keys hold int limits.
     */
    private static final String PROFILE_FEATURE_APPEAR_GRID = "PROFILE_FEATURE_APPEAR_GRID";
    private static final String PROFILE_FEATURE_MEMBER_PRIVATE_PHOTOS_LIMIT = "PROFILE_FEATURE_MEMBER_PRIVATE_PHOTOS_LIMIT";
    private static final String PROFILE_FEATURE_VIP_PRIVATE_PHOTOS_LIMIT = "PROFILE_FEATURE_VIP_PRIVATE_PHOTOS_LIMIT";
    private static final String PROFILE_FEATURE_MEMBER_PUBLIC_PHOTOS_LIMIT = "PROFILE_FEATURE_MEMBER_PUBLIC_PHOTOS_LIMIT";
    private static final String PROFILE_FEATURE_VIP_PUBLIC_PHOTOS_LIMIT = "PROFILE_FEATURE_VIP_PUBLIC_PHOTOS_LIMIT";
    private static final String PROFILE_FEATURE_VIDEO_LIMIT = "PROFILE_FEATURE_VIDEO_LIMIT";

    private static final String PROFILE_FEATURE_HIDE_ADVERTS = "PROFILE_FEATURE_HIDE_ADVERTS";
    private static final String PROFILE_FEATURE_HIDE_UPGRADES = "PROFILE_FEATURE_HIDE_UPGRADES";
    private static final String PROFILE_FEATURE_INCOGNITO_MODE = "PROFILE_FEATURE_INCOGNITO_MODE";
    private static final String PROFILE_FEATURE_TRACKS_PAGE = "PROFILE_FEATURE_TRACKS_PAGE";
    private static final String PROFILE_FEATURE_FILTER_BY_ONLINE = "PROFILE_FEATURE_FILTER_BY_ONLINE";
    private static final String PROFILE_FEATURE_FILTER_BY_CATEGORIES = "PROFILE_FEATURE_FILTER_BY_CATEGORIES";
    private static final String PROFILE_FEATURE_LIMITED_GRID_PAGES = "PROFILE_FEATURE_LIMITED_GRID_PAGES";
    private static final String PROFILE_FEATURE_UNLIMITED_GRID_PAGES = "PROFILE_FEATURE_UNLIMITED_GRID_PAGES";
    private static final String PROFILE_FEATURE_READ_RECEIPTS = "PROFILE_FEATURE_READ_RECEIPTS";
    private static final String PROFILE_FEATURE_CHAT_PAGE = "PROFILE_FEATURE_CHAT_PAGE";
    private static final String PROFILE_FEATURE_ADULT_PICTURES = "PROFILE_FEATURE_ADULT_PICTURES";

    /**
     * Runs on the io scheduler. Each feature is routed by its numeric id to a preference key and,
     * for most ids, to a field of a fresh UserFeatures object. Ids with no case, such as 7, 8 or
     * 18, are skipped, and any UserFeatures field that no id sets keeps its constructor value.
     * After the loop the object is handed to DrabenoApp, the editor is committed, and
     * FeaturesReady is sent on the main thread.
     */
    public static void setFeatures(List<Feature> features) {
        Completable.create(emitter -> {
            try {
                // The whole body sits inside the try, so a null list or a null element throws into
                // the catch and reaches onError. In that case nothing is committed or handed to
                // DrabenoApp.
                SharedPreferences.Editor preferencesEditor = getSharedPreferences().edit();
                UserFeatures userFeatures = new UserFeatures();
                // List order matters: ids 2 and 3 both set the private photo limit, and ids 4 and
                // 5 both set the public one, so the later entry wins. For example, id 2 selected
                // with limit 3 followed by id 3 unselected leaves privatePhotosLimit at 5; the
                // reverse order leaves it at 3.
                for (Feature feature : features) {
                    switch (feature.getFeatureId()) {
                        // Ids 0, 1 and 6 are only stored; nothing in UserFeatures is set from
                        // them.
                        case 0:
                            preferencesEditor.putBoolean(PROFILE_FEATURE_LOGIN_WEBSITE, feature.isSelected());
                            break;
                        case 1:
                            preferencesEditor.putBoolean(PROFILE_FEATURE_APPEAR_GRID, feature.isSelected());
                            break;
                        case 2:
                            // The member limit is stored whether or not the feature is selected,
                            // but only a selected entry changes UserFeatures.
                            preferencesEditor.putInt(PROFILE_FEATURE_MEMBER_PRIVATE_PHOTOS_LIMIT, feature.getLimit());
                            if (feature.isSelected()) {
                                userFeatures.setPrivatePhotosLimit(feature.getLimit());
                            }
                            break;
                        case 3:
                            // The VIP limit is stored only when the feature is selected; otherwise
                            // 0 is stored and UserFeatures gets 5.
                            if (feature.isSelected()) {
                                preferencesEditor.putInt(PROFILE_FEATURE_VIP_PRIVATE_PHOTOS_LIMIT, feature.getLimit());
                                userFeatures.setPrivatePhotosLimit(feature.getLimit());
                            }else{
                                preferencesEditor.putInt(PROFILE_FEATURE_VIP_PRIVATE_PHOTOS_LIMIT, 0);
                                userFeatures.setPrivatePhotosLimit(5);
                            }
                            break;
                        case 4:
                            preferencesEditor.putInt(PROFILE_FEATURE_MEMBER_PUBLIC_PHOTOS_LIMIT, feature.getLimit());
                            if (feature.isSelected()) {
                                userFeatures.setPublicPhotosLimit(feature.getLimit());
                            }
                            break;
                        case 5:
                            // Follows the same rule as id 3, but for the public photo limit.
                            if (feature.isSelected()) {
                                preferencesEditor.putInt(PROFILE_FEATURE_VIP_PUBLIC_PHOTOS_LIMIT, feature.getLimit());
                                userFeatures.setPublicPhotosLimit(feature.getLimit());
                            }else{
                                preferencesEditor.putInt(PROFILE_FEATURE_VIP_PUBLIC_PHOTOS_LIMIT, 0);
                                userFeatures.setPublicPhotosLimit(5);
                            }
                            break;
                        case 6:
                            preferencesEditor.putInt(PROFILE_FEATURE_VIDEO_LIMIT, feature.getLimit());
                            break;
                        case 9:
                            preferencesEditor.putBoolean(PROFILE_FEATURE_CHAT_PAGE, feature.isSelected());
                            userFeatures.setChatPage(feature.isSelected());
                            break;
                        case 10:
                            preferencesEditor.putBoolean(PROFILE_FEATURE_HIDE_ADVERTS, feature.isSelected());
                            userFeatures.setHideAdverts(feature.isSelected());
                            break;
                        case 11:
                            preferencesEditor.putBoolean(PROFILE_FEATURE_HIDE_UPGRADES, feature.isSelected());
                            userFeatures.setHideUpgrades(feature.isSelected());
                            break;
                        case 12:
                            preferencesEditor.putBoolean(PROFILE_FEATURE_INCOGNITO_MODE, feature.isSelected());
                            userFeatures.setIncognitoMode(feature.isSelected());
                            break;
                        case 13:
                            preferencesEditor.putBoolean(PROFILE_FEATURE_TRACKS_PAGE, feature.isSelected());
                            userFeatures.setTracksPage(feature.isSelected());
                            break;
                        case 14:
                            preferencesEditor.putBoolean(PROFILE_FEATURE_FILTER_BY_ONLINE, feature.isSelected());
                            userFeatures.setFilterByOnline(feature.isSelected());
                            break;
                        case 15:
                            preferencesEditor.putBoolean(PROFILE_FEATURE_FILTER_BY_CATEGORIES, feature.isSelected());
                            userFeatures.setFilterByCats(feature.isSelected());
                            break;
                        case 16:
                            preferencesEditor.putInt(PROFILE_FEATURE_LIMITED_GRID_PAGES, feature.getLimit());
                            userFeatures.setLimitedGridPages(feature.getLimit());
                            break;
                        case 17:
                            // Id 17 sets two fields: the page count comes from the limit and the
                            // unlimited flag comes from the selection.
                            preferencesEditor.putInt(PROFILE_FEATURE_UNLIMITED_GRID_PAGES, feature.getLimit());
                            userFeatures.setUnlimitedGridPages(feature.getLimit());
                            userFeatures.setUnlimitedGrid(feature.isSelected());
                            break;
                        case 20:
                            preferencesEditor.putBoolean(PROFILE_FEATURE_POWER_SEARCH, feature.isSelected());
                            userFeatures.setPowerSearch(feature.isSelected());
                            break;
                        case 23:
                            preferencesEditor.putBoolean(PROFILE_FEATURE_WINKED_PAGE, feature.isSelected());
                            userFeatures.setWinkedPage(feature.isSelected());
                            break;
                        case 24:
                            preferencesEditor.putBoolean(PROFILE_FEATURE_FAVOURITED_PAGE, feature.isSelected());
                            userFeatures.setFavouritedPage(feature.isSelected());
                            break;
                        case 25:
                            preferencesEditor.putBoolean(PROFILE_FEATURE_TRACKED_PAGE, feature.isSelected());
                            userFeatures.setTrackedPage(feature.isSelected());
                            break;
                        case 30:
                            preferencesEditor.putBoolean(PROFILE_FEATURE_READ_RECEIPTS, feature.isSelected());
                            userFeatures.setReadReceipts(feature.isSelected());
                            break;
                        case 31:
                            preferencesEditor.putBoolean(PROFILE_FEATURE_ADULT_PICTURES, feature.isSelected());
                            userFeatures.setAdultPictures(feature.isSelected());
                            break;
                    }
                }
                // DrabenoApp gets the new features before the write. commit blocks until the file
                // is written, which is acceptable here because this code runs on the io scheduler.
                DrabenoApp.setUserFeatures(userFeatures);
                preferencesEditor.commit();
                // The isDisposed checks drop the terminal signal once the subscriber has disposed.
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // not needed
                    }

                    @Override
                    public void onComplete() {
                        // Runs on the main thread after both the in-memory update and the commit,
                        // so listeners to FeaturesReady can read either source.
                        DrabenoApp.getRxMainBus().send(new RxMainBus.FeaturesReady());
                        Timber.e("setFeatures.onComplete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Returns nothing; it reads preferences on the io scheduler and delivers the result by calling
     * DrabenoApp.setUserFeatures on the main thread. Only the keys listed below are read: an
     * absent boolean becomes false, an absent page count 0 and an absent photo limit 5.
     */
    public static void getUserFeatures(){
        Observable.<UserFeatures>create(emitter -> {
            try {
                UserFeatures features = new UserFeatures();
                // Despite its name, this variable is the SharedPreferences itself and is only read
                // from.
                SharedPreferences preferencesEditor = getSharedPreferences();

                features.setHideAdverts(preferencesEditor.getBoolean(PROFILE_FEATURE_HIDE_ADVERTS, false));
                features.setHideUpgrades(preferencesEditor.getBoolean(PROFILE_FEATURE_HIDE_UPGRADES, false));
                features.setIncognitoMode(preferencesEditor.getBoolean(PROFILE_FEATURE_INCOGNITO_MODE, false));
                features.setTracksPage(preferencesEditor.getBoolean(PROFILE_FEATURE_TRACKS_PAGE, false));
                features.setFilterByOnline(preferencesEditor.getBoolean(PROFILE_FEATURE_FILTER_BY_ONLINE, false));
                features.setFilterByCats(preferencesEditor.getBoolean(PROFILE_FEATURE_FILTER_BY_CATEGORIES, false));
                features.setLimitedGridPages(preferencesEditor.getInt(PROFILE_FEATURE_LIMITED_GRID_PAGES, 0));
                features.setUnlimitedGridPages(preferencesEditor.getInt(PROFILE_FEATURE_UNLIMITED_GRID_PAGES, 0));
                features.setReadReceipts(preferencesEditor.getBoolean(PROFILE_FEATURE_READ_RECEIPTS, false));
                features.setChatPage(preferencesEditor.getBoolean(PROFILE_FEATURE_CHAT_PAGE, false));
                features.setAdultPictures(preferencesEditor.getBoolean(PROFILE_FEATURE_ADULT_PICTURES, false));
                // Photo limits come from the VIP keys only. The default of 5 applies only when a
                // key was never written; after clearFeatures, or an unselected VIP entry in
                // setFeatures, the stored 0 is returned.
                features.setPublicPhotosLimit(preferencesEditor.getInt(PROFILE_FEATURE_VIP_PUBLIC_PHOTOS_LIMIT, 5));
                features.setPrivatePhotosLimit(preferencesEditor.getInt(PROFILE_FEATURE_VIP_PRIVATE_PHOTOS_LIMIT, 5));

                if (!emitter.isDisposed()) {
                    // Emits a single UserFeatures object and then completes.
                    emitter.onNext(features);
                    emitter.onComplete();
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserFeatures>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // not needed
                    }

                    @Override
                    public void onNext(UserFeatures features) {
                        if (features != null) {
                            DrabenoApp.setUserFeatures(features);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // not needed
                    }
                });
    }

    /**
     * These constants are declared after setFeatures, which uses them; they are compile-time
     * constants read inside method bodies, so their position among the fields does not matter.
     */
    private static final String PROFILE_FEATURE_WINKED_PAGE = "PROFILE_FEATURE_WINKED_PAGE";
    private static final String PROFILE_FEATURE_FAVOURITED_PAGE = "PROFILE_FEATURE_FAVOURITED_PAGE";
    private static final String PROFILE_FEATURE_TRACKED_PAGE = "PROFILE_FEATURE_TRACKED_PAGE";
    private static final String PROFILE_FEATURE_POWER_SEARCH = "PROFILE_FEATURE_POWER_SEARCH";

    public static void clearFeatures() {
        // Writes explicit false or 0 values with one commit on the io scheduler rather than
        // removing keys, so later reads return these values instead of the defaults in
        // getUserFeatures. DrabenoApp's in-memory UserFeatures is left unchanged and no bus event
        // is sent.
        Completable.create(emitter -> {
            try {
                SharedPreferences.Editor preferencesEditor = getSharedPreferences().edit();

                preferencesEditor.putBoolean(PROFILE_FEATURE_LOGIN_WEBSITE, false);
                preferencesEditor.putBoolean(PROFILE_FEATURE_APPEAR_GRID, false);
                preferencesEditor.putInt(PROFILE_FEATURE_MEMBER_PRIVATE_PHOTOS_LIMIT, 0);
                preferencesEditor.putInt(PROFILE_FEATURE_VIP_PRIVATE_PHOTOS_LIMIT, 0);
                preferencesEditor.putInt(PROFILE_FEATURE_MEMBER_PUBLIC_PHOTOS_LIMIT, 0);
                preferencesEditor.putInt(PROFILE_FEATURE_VIP_PUBLIC_PHOTOS_LIMIT, 0);
                preferencesEditor.putInt(PROFILE_FEATURE_VIDEO_LIMIT, 0);
                preferencesEditor.putBoolean(PROFILE_FEATURE_HIDE_ADVERTS, false);
                preferencesEditor.putBoolean(PROFILE_FEATURE_HIDE_UPGRADES, false);
                preferencesEditor.putBoolean(PROFILE_FEATURE_INCOGNITO_MODE, false);
                preferencesEditor.putBoolean(PROFILE_FEATURE_TRACKS_PAGE, false);
                preferencesEditor.putBoolean(PROFILE_FEATURE_FILTER_BY_ONLINE, false);
                preferencesEditor.putBoolean(PROFILE_FEATURE_FILTER_BY_CATEGORIES, false);
                preferencesEditor.putInt(PROFILE_FEATURE_LIMITED_GRID_PAGES, 0);
                preferencesEditor.putInt(PROFILE_FEATURE_UNLIMITED_GRID_PAGES, 0);
                preferencesEditor.putBoolean(PROFILE_FEATURE_READ_RECEIPTS, false);
                preferencesEditor.putBoolean(PROFILE_FEATURE_CHAT_PAGE, false);
                preferencesEditor.putBoolean(PROFILE_FEATURE_ADULT_PICTURES, false);


                preferencesEditor.commit();
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        //not needed
                    }

                    @Override
                    public void onComplete() {
                        Timber.e("saveUserFilter.onComplete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Writes to the default preferences of the Context passed in, not to the named file; any
     * exception while editing is printed and swallowed.
     */
    public static void setRoomsFilter(Context context, String roomsFilter){
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putString("roomsFilter", roomsFilter);
            Timber.e("setRoomsFilter: %s", roomsFilter);
            preferencesEditor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getRoomsFilter(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "a" when no filter has been saved, and logs the value at error level on every
        // read.
        String filter = preferences.getString("roomsFilter", "a");
        Timber.e("getRoomsFilter: %s", filter);
        return filter;
    }

    /**
     * Follows the same default-preferences pattern as the rooms filter, under the
     * "loginRememberChoice" key.
     */
    public static void setLoginRememberChoice(Context context, boolean remember){
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putBoolean("loginRememberChoice", remember);
            Timber.e("setLoginRememberChoice: %s", remember);
            preferencesEditor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static boolean getLoginRememberChoice(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads false until setLoginRememberChoice has stored a value.
        boolean remember = preferences.getBoolean("loginRememberChoice", false);
        Timber.e("getLoginRememberChoice: %s", remember);
        return remember;
    }

    public static void updateUserMainPic(String mainPhoto){
        // Changes only the picture in memory, then rewrites the account record using the user id,
        // name and profile type that DrabenoApp currently holds, such as those set earlier by
        // setUserInfo.
        DrabenoApp.setUserPic(mainPhoto);
        AccountsManager.updateAccountInfo(DrabenoApp.getUserId_2(), DrabenoApp.getUserName(), mainPhoto, DrabenoApp.getProfileType());
    }
}
