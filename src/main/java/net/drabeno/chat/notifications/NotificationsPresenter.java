/*
 * Loads the user's notifications from the comms API and turns them into list rows for the view.
 * getNotifications fetches on an io thread, caches the raw items, sends the new-item count on the
 * main bus and passes the items to createNotificationItems. notifyNotificationItems then delivers
 * the built rows to the view on the main thread, and a completed fetch marks the notifications as
 * seen. Both caches survive a stop, so subscribe can redraw from them without a network call.
 * Every subscription goes into one CompositeDisposable, which unsubscribe clears.
 */
package net.drabeno.chat.notifications;

import com.mikepenz.fastadapter.IItem;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.chatlist.adapters.SwipeableChatListItem;
import net.drabeno.chat.models.BasicChat;
import net.drabeno.chat.models.NotificationItem;
import net.drabeno.chat.models.NotificationsHTTP;
import net.drabeno.chat.utils.RxMainBus;
import net.drabeno.chat.utils.RxRetryWithDelay;
import net.drabeno.chat.utils.Utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class NotificationsPresenter implements NotificationsContract.Presenter {

    private NotificationsContract.View mView;
    /**
     * unsubscribe clears this rather than disposing it, so it still accepts subscriptions after
     * the next subscribe.
     */
    private CompositeDisposable disposables;
    /**
     * Rows already delivered to the view; notifyNotificationItems appends to this list and a page
     * 0 fetch empties it.
     */
    private List<IItem> mNotificationItems = new ArrayList<>();
    /**
     * Raw items from the last non-empty response, used to rebuild rows when no rows are cached.
     */
    private List<NotificationItem> mNotificationList = new ArrayList<>();

    public NotificationsPresenter(NotificationsContract.View view) {
        mView = view;
        // Hands this presenter to the view straight away, so the view's getPresenter returns it
        // instead of creating another.
        mView.setPresenter(this);
        disposables = new CompositeDisposable();
    }

    @Override
    public void subscribe() {
        // Picks the cheapest source: cached rows are redrawn directly; otherwise cached raw items
        // are turned into rows again; otherwise a fresh fetch runs without the top spinner.
        if (mNotificationItems != null && !mNotificationItems.isEmpty()) {
            mView.loadNotificationList(mNotificationItems, true);
        } else if (mNotificationList != null && !mNotificationList.isEmpty())  {
            notifyNotificationItems(createNotificationItems(mNotificationList), true);
        } else {
            refreshNotificationsList(false);
        }

    }

    @Override
    public void unsubscribe() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
        }
    }

    @Override
    public void clearNotificationCollections() {
        try {
            mNotificationItems.clear();
            // The row list is emptied in place, while the raw list is replaced with a new one.
            mNotificationList = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getNotifications(boolean showLoadingView, int page) {
        Observable<NotificationsHTTP> notificationsObservable = DrabenoApp.getCommsApiClientInterface().getChatNotifications();
        // If the API returns no observable, nothing is shown or cleared.
        if (notificationsObservable != null) {
            mView.showLoadingCircle(showLoadingView, page != 0);
            // A page 0 fetch drops both caches before the request. As a result, the onNext below
            // starts from an empty row list, and a failure shows the empty view.
            if (page == 0) {
                clearNotificationCollections();
            }
            notificationsObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Observer<NotificationsHTTP>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(NotificationsHTTP response) {
                            if (response != null) {
                                if (!Utils.isNullOrEmpty(response.getItems())) {
                                    // Only a non-empty response fills the raw cache. An empty
                                    // one shows the empty view only if no rows are cached.
                                    mNotificationList = response.getItems();
                                    // The new-item count is sent on the main bus only for a
                                    // non-empty response.
                                    DrabenoApp.getRxMainBus().send(new RxMainBus.UpdateNotificationsCount(response.getNewItemsCount()));
                                    notifyNotificationItems(createNotificationItems(response.getItems()), true);
                                } else {
                                    mView.showLoadingCircle(false, page != 0);
                                    if (Utils.isNullOrEmpty(mNotificationItems)) {
                                        mView.showEmptyView(true);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            mView.showLoadingCircle(false, page != 0);
                            mView.showEmptyView(Utils.isNullOrEmpty(mNotificationItems));
                        }

                        @Override
                        public void onComplete() {
                            // The seen call runs only after the fetch completes, not after an
                            // error.
                            notificationsSeen();
                        }
                    });
        }
    }

    @Override
    public void notificationsSeen() {
        // Sends the seen request without waiting for it; the result is only logged, and a failure
        // is not retried.
        Call<ResponseBody> seenCall = DrabenoApp.getCommsApiClientInterface().notificationsSeen();
        if (seenCall != null) {
            seenCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Timber.i("notificationsSeen.onResponse: %s - isSuccessful %s", response.code(), response.isSuccessful());
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    @Override
    public Observable<List<IItem>> createNotificationItems(List<NotificationItem> list) {
        // Builds the rows lazily when subscribed. Each non-null item becomes a BasicChat, marked
        // unread when the item is new, wrapped in a SwipeableChatListItem flagged as a
        // notification. Null entries are skipped, and a null or empty list emits an empty list.
        return Observable.create(emitter -> {
            List<IItem> itemList = new ArrayList<>();
            if (list != null && !list.isEmpty()) {
                try {
                    BasicChat chat;
                    NotificationItem contact;
                    int count = list.size();
                    for (int i = 0; i < count; i++) {
                        contact = list.get(i);
                        if (contact != null) {
                            chat = new BasicChat();

                            String profileId = String.valueOf(contact.getProfileId());
                            chat.setUserId(profileId);
                            chat.setUnread(contact.isNew() ? 1 : 0);
                            chat.setUserName(contact.getProfileName());
                            chat.setUserMediaId(contact.getMainMediaId());
                            chat.setOnline(contact.isIsOnline());
                            chat.setSenderId(String.valueOf(contact.getProfileId()));
                            chat.setDateSent(contact.getDateAdded());
                            chat.setType(contact.getType());
                            chat.setLastMessage(contact.getText());

                            // Id of each chat is generated by the String userId of the other party
                            long l_id = Long.parseLong(profileId);

                            // For example, profile id 42 becomes the string "42" and the row
                            // identifier 42L; a profile id that does not parse as a long ends the
                            // loop on the error path.
                            itemList.add(new SwipeableChatListItem().setBasicChat(chat).setNotification(true).withIdentifier(l_id));
                        }
                    }
                } catch (Exception e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
            if (!emitter.isDisposed()) {
                emitter.onNext(itemList);
                emitter.onComplete();
            }
        });
    }

    @Override
    public void notifyNotificationItems(Observable<List<IItem>> observable, final boolean clearHistory) {
        // Rows are built on an io thread and delivered on the main thread, where the view methods
        // are called.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<IItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<IItem> iItems) {
                        if (iItems != null && !iItems.isEmpty()) {
                            // Rows are added to the row cache before the view gets them, so
                            // subscribe can redraw them later.
                            mNotificationItems.addAll(iItems);
                            mView.showEmptyView(false);
                            mView.loadNotificationList(iItems, clearHistory);
                        } else {
                            // An empty build shows the empty view and leaves the list unchanged.
                            mView.showEmptyView(true);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // nothing to do here
                    }
                });
    }

    @Override
    public void refreshNotificationsList(boolean showLoadingView) {
        Timber.e("refreshNotificationsList");
        // A refresh is always a page 0 fetch, which clears both caches first.
        getNotifications(showLoadingView, 0);
    }
}
