/*
 * Fetches one room's member list from the chat API on an io thread and converts each non-null
 * RoomUser into a non-swipeable SwipeableChatListItem that wraps a BasicChat. The rows are handed
 * to the view on the main thread. The last fetched members (mRoomUsers) and rows (mRoomUsersItems)
 * are kept, so a later subscribe can show the rows again without a request. Every subscription
 * goes into one CompositeDisposable, which unsubscribe clears. The constructor registers the
 * presenter with its view, so the view can call back at once.
 */
package net.drabeno.chat.chatrooms.roomusers;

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
import net.drabeno.chat.models.RoomUser;
import net.drabeno.chat.models.RoomUsersHTTP;
import net.drabeno.chat.utils.RxRetryWithDelay;

/**
 * Loads the members of one room and turns them into list rows.
 */
public class ChatRoomUsersPresenter implements ChatRoomUsersContract.Presenter {

    private ChatRoomUsersContract.View mView;
    /**
     * clear() is used rather than dispose() in unsubscribe, which keeps the container usable so a
     * later subscribe can add new disposables to it.
     */
    private CompositeDisposable disposables;

    private String mRoomName;
    /**
     * Sent with every getChatRoomUsers request, so setRoomFilter only affects the next fetch.
     */
    private String mRoomFilter;
    private List<RoomUser> mRoomUsers = new ArrayList<>();
    /**
     * Filled in notifyRoomUserItems' onNext and replayed by subscribe. Its being non-empty is what
     * lets subscribe skip the request.
     */
    private List<IItem> mRoomUsersItems = new ArrayList<>();

    public ChatRoomUsersPresenter(ChatRoomUsersContract.View view, String roomName, String roomFilter) {
        this.mView = view;
        this.mRoomName = roomName;
        this.mRoomFilter = roomFilter;
        this.mView.setPresenter(this);
        disposables = new CompositeDisposable();
    }

    @Override
    public void subscribe() {
        // Rows kept from an earlier visit are shown again; otherwise the members are fetched.
        if (!mRoomUsersItems.isEmpty()) {
            // isRefresh is true so the view clears its adapter first; otherwise resuming would
            // append the cached rows to those it still holds.
            mView.loadChatList(mRoomUsersItems, true);
        } else {
            refreshChatRoomsList(true);
        }
    }

    @Override
    public void unsubscribe() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
        }
    }

    @Override
    public void setRoomFilter(String roomFilter) {
        mRoomFilter = roomFilter;
    }

    @Override
    public void refreshChatRoomsList(boolean showCircleLoading) {
        // The paging state in the view is reset before fetching; the request itself takes no page
        // argument.
        mView.setUsersPageLoaded(ChatRoomUsersContract.RESET_PAGES_LOADED);
        mView.resetUsersCurrentPage();
        getChatRoomsUsers(mRoomName, showCircleLoading);
    }

    @Override
    public void getChatRoomsUsers(String roomName, boolean showCircleLoading) {
        // The spinner is shown only when asked, but both onError and onComplete hide it whether or
        // not it was shown.
        mView.showLoadingCircle(showCircleLoading, false);
        DrabenoApp.getChatterApiClientInterface()
                .getChatRoomUsers(roomName, mRoomFilter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RxRetryWithDelay(16, 500))
                .subscribe(new Observer<RoomUsersHTTP>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked so that unsubscribe can cancel a request that is still in
                        // flight.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(RoomUsersHTTP usersInRoom) {
                        // A null or empty reply leaves the cached members and rows as they were;
                        // onComplete still hides the spinner.
                        if (usersInRoom != null && !usersInRoom.isEmpty()) {
                            getRoomUsersInfo(usersInRoom.getParticipants());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mView.showLoadingCircle(false, false);
                    }

                    @Override
                    public void onComplete() {
                        mView.showLoadingCircle(false, false);
                    }
                });
    }

    @Override
    public void getRoomUsersInfo(List<RoomUser> roomUsers) {
        // The cached members are replaced, not merged. The rows are emptied before the rebuild, so
        // mRoomUsersItems reflects only the latest reply.
        mRoomUsers.clear();
        mRoomUsers.addAll(roomUsers);
        mRoomUsersItems.clear();
        notifyRoomUserItems(getChatRoomUsersItems(), true);
    }

    @Override
    public Observable<List<IItem>> getChatRoomUsersItems() {
        // Reads the mRoomUsers field, so getRoomUsersInfo has to fill it before calling this.
        return createChatRoomUserItems(mRoomUsers);
    }

    @Override
    public Observable<List<IItem>> createChatRoomUserItems(List<RoomUser> roomUsers) {
        // fromCallable defers the loop until subscription, which notifyRoomUserItems makes on
        // Schedulers.io. It emits one list and then completes.
        return Observable.fromCallable(() -> {
            List<IItem> items = new ArrayList<>();
            for (RoomUser roomUser : roomUsers) {
                // Null entries are skipped, so there can be fewer rows than participants: 5
                // entries with one null give 4 rows.
                if (roomUser != null) {
                    BasicChat basicChat = new BasicChat();
                    basicChat.setUserId(roomUser.getProfileId());
                    basicChat.setUserName(roomUser.getProfileName());
                    basicChat.setUserMediaId(roomUser.getMainMediaId());
                    // Member rows reuse the chat list item with swiping turned off.
                    items.add(new SwipeableChatListItem().setBasicChat(basicChat).withIsSwipeable(false));
                }
            }
            return items;
        });
    }

    @Override
    public void notifyRoomUserItems(Observable<List<IItem>> items, boolean isRefresh) {
        items.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<IItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<IItem> iItems) {
                        // The cache is filled before the view gets the same list. With isRefresh
                        // true the view clears first, so its contents match mRoomUsersItems.
                        mRoomUsersItems.addAll(iItems);
                        mView.loadChatList(iItems, isRefresh);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is only logged. The rows stay unchanged, and the spinner is
                        // not touched here.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
