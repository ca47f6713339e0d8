/*
 * Loads the user's favourite profiles for the grid and hands them to the view. A request for one
 * page of favourite ids is followed by one profile request per id, run one after another. Each new
 * profile becomes a FavoriteItem, and when the sequence ends the whole list collected so far is
 * sent to the view. The three lists act as a cache that survives stop and resume and is cleared
 * only when page 0 is requested. Every stream's disposable goes into one container, so unsubscribe
 * can cancel them together.
 */
package net.drabeno.chat.favorites;

import static net.drabeno.chat.favorites.FavoritesContract.FAVORITE_PAGE_SIZE;

import com.mikepenz.fastadapter.IItem;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.favorites.adapters.FavoriteItem;
import net.drabeno.chat.models.FavouriteProfiles;
import net.drabeno.chat.models.Profile;
import net.drabeno.chat.models.ProfileHTTP;
import net.drabeno.chat.utils.RxRetryWithDelay;
import net.drabeno.chat.utils.Utils;

import timber.log.Timber;

public class FavoritesPresenter implements FavoritesContract.Presenter {

    private FavoritesContract.View mFragmentView;
    private CompositeDisposable disposables;
    private List<Profile> mFavouriteProfiles;
    /**
     * Cached grid items; subscribe shows them again without a network call when the list is
     * non-empty.
     */
    private List<IItem> mFavouriteItems;
    /**
     * Ids already turned into items, stored as strings, so a profile returned on two pages, or
     * twice on one, is added only once.
     */
    private List<String> mFavProfilesLoaded;

    public FavoritesPresenter(FavoritesContract.View view) {
        mFavProfilesLoaded = new ArrayList<>();
        mFavouriteProfiles = new ArrayList<>();
        mFavouriteItems = new ArrayList<>();
        mFragmentView = view;
        // Registers itself with the view, so the view's getPresenter returns this instance from
        // now on.
        mFragmentView.setPresenter(this);
        disposables = new CompositeDisposable();
    }

    @Override
    public void subscribe() {
        // unsubscribe only clears the container, so it is kept; a new one only replaces a disposed
        // one, and streams still running from an earlier call stay in reach of unsubscribe.
        if (disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        // Cached items mean the fragment is coming back, so they are shown again and replace the
        // grid; page 0 is fetched only when nothing is cached.
        if (mFavouriteItems != null
                && !mFavouriteItems.isEmpty()) {
            notifyFavouriteItems(mFavouriteItems, true, false);
        } else {
            refreshGridView(true, false);
        }
    }

    @Override
    public void unsubscribe() {
        if (disposables != null && !disposables.isDisposed()) {
            // clear disposes the running streams but leaves the container usable for the next
            // subscribe.
            disposables.clear();
        }
    }

    @Override
    public void clearFavouritesCollections() {
        try {
            // Dropping the loaded-id list as well lets a refresh add the same profiles again.
            mFavProfilesLoaded.clear();
            mFavouriteProfiles.clear();
            mFavouriteItems.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void refreshGridView(boolean showLoading, boolean silentRefresh) {
        // Page 0 means a full reload; see the reset in getFavourites.
        getFavourites(showLoading, 0, silentRefresh);
    }

    @Override
    public void getFavourites(boolean showLoading, int currentPage, boolean silentRefresh) {
        Observable<FavouriteProfiles> observableFav = DrabenoApp.getProfileApiClientInterface().getFavourites(
                FAVORITE_PAGE_SIZE,
                currentPage);
        if (observableFav != null) {
            // Any non-zero page counts as paging, which uses the footer progress item instead of
            // the pull-to-refresh spinner.
            mFragmentView.showLoadingCircle(showLoading, currentPage != 0);
            // On page 0 the cache and the view's page counters are reset before the request, so
            // the replies rebuild the list rather than add to it.
            if (currentPage == 0) {
                clearFavouritesCollections();
                mFragmentView.resetPageCount();
            }
            observableFav
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .onErrorResumeNext(throwable -> {
                        return Observable.just(new FavouriteProfiles());
                    })
                    .subscribe(new Observer<FavouriteProfiles>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(FavouriteProfiles favouriteProfiles) {
                            if (favouriteProfiles != null) {
                                if (!Utils.isNullOrEmpty(favouriteProfiles.getProfiles())) {
                                    requestUsersInfo(favouriteProfiles.getProfiles(), silentRefresh);
                                } else {
                                    // An empty page hides the indicator and shows the empty panel
                                    // only when nothing is cached, so running past the last page
                                    // keeps the existing grid.
                                    mFragmentView.showLoadingCircle(false, currentPage != 0);
                                    if (Utils.isNullOrEmpty(mFavouriteItems)) {
                                        mFragmentView.showEmptyView(true);
                                    }
                                }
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

    @Override
    public void requestUsersInfo(List<Integer> profileIds, boolean silentRefresh) {
        // A replaying connectable source: the pipeline below is subscribed first, and nothing is
        // emitted until connect at the end.
        ConnectableObservable<Integer> requestUsersInfo = Observable
                .fromIterable(profileIds)
                .replay();
        requestUsersInfo.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .concatMapDelayError(new Function<Integer, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Integer item) {
                        return DrabenoApp.getProfileApiClientInterface().getProfileInfo(String.valueOf(item));
                    }
                })
                .onErrorResumeNext(throwable -> {
                    return Observable.just(new ProfileHTTP());
                })
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Object response) {
                        if (response instanceof ProfileHTTP) {
                            // Only successful answers that carry a profile count. The id becomes
                            // both the dedup key and the item identifier; for example, 42 turns
                            // into "42" and 42L.
                            if (((ProfileHTTP) response).isSuccess() && ((ProfileHTTP) response).getProfile() != null) {
                                Profile profile = ((ProfileHTTP) response).getProfile();
                                String visibleId = String.valueOf(((ProfileHTTP) response).getProfile().getProfileId());
                                long profileId = Long.parseLong(visibleId);
                                if (!mFavProfilesLoaded.contains(visibleId)) {
                                    mFavProfilesLoaded.add(visibleId);
                                    mFavouriteProfiles.add(profile);
                                    mFavouriteItems.add(
                                            new FavoriteItem()
                                                    .setProfile(profile)
                                                    .withIdentifier(profileId)
                                    );
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mFragmentView.showLoadingCircle(false, false);
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        Timber.e("onComplete: concatMap.notifyFavouriteItems...");
                        // The whole accumulated list is sent with clearItems true, so after each
                        // page the grid is replaced by everything loaded so far; the next call
                        // hides the pull-to-refresh spinner.
                        notifyFavouriteItems(mFavouriteItems, true, silentRefresh);
                        mFragmentView.showLoadingCircle(false, false);
                    }
                });
        requestUsersInfo.connect();
    }

    @Override
    public void notifyFavouriteItems(List<IItem> favouriteItems, boolean clearItems,
                                     boolean silentRefresh) {
        Observable<List<IItem>> notifyFavouriteItems = Observable
                .fromArray(favouriteItems);
        notifyFavouriteItems.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<IItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<IItem> items) {
                        Timber.e("notifyFavouriteItems.onNext: %s", Utils.isNullOrEmpty(items));
                        // A non-empty list hides the empty panel before its items are added; an
                        // empty or null list shows the panel instead.
                        if (!Utils.isNullOrEmpty(items)) {
                            mFragmentView.showEmptyView(false);
                            mFragmentView.addFavItems(items, clearItems, false, silentRefresh);
                        } else {
                            mFragmentView.showEmptyView(true);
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
