/*
 * Loads public chat rooms from the API, keeps them in an in-memory cache and turns them into
 * swipeable list items for the view. A fetch or search runs on the io scheduler and delivers on
 * the main thread. It then replaces or extends mChatRooms and hands the rooms to
 * createChatRoomItems, whose deferred Observable notifyChatItems subscribes to. notifyChatItems
 * appends the built items to mChatRoomsListItems and pushes them to the view. Every subscription
 * goes into one CompositeDisposable, which unsubscribe clears, and subscribe reuses whichever
 * cache is filled before going to the network.
 */
package net.drabeno.chat.chatrooms.roomslist;

import com.mikepenz.fastadapter.IItem;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.chatlist.adapters.SwipeableChatListItem;
import net.drabeno.chat.models.BasicChat;
import net.drabeno.chat.models.ChatRoom;
import net.drabeno.chat.models.ChatRoomSearchHTTP;
import net.drabeno.chat.models.LastRoomMessage;
import net.drabeno.chat.utils.RxRetryWithDelay;
import net.drabeno.chat.utils.Utils;

import timber.log.Timber;

public class ChatRoomsListPresenter implements ChatRoomsListContract.Presenter {

    private ChatRoomsListContract.View chatListView;
    /**
     * Holds every network and item-building subscription; clear disposes them but leaves the
     * container usable, so a later subscribe can add new ones.
     */
    private CompositeDisposable disposables;

    /**
     * Raw rooms in display order: page 0 or a search replaces it, and later pages append to it.
     */
    private List<ChatRoom> mChatRooms = new ArrayList<>();
    /**
     * Items already handed to the view. Only notifyChatItems fills it, so it lags mChatRooms until
     * item building finishes.
     */
    private List<IItem> mChatRoomsListItems = new ArrayList<>();

    private List<String> mUnreadSenderIdList;
    private int mUnreadConversations = 0;

    private DisposableObserver<Long> mUnreadUpdaterDisposable;

    public ChatRoomsListPresenter(ChatRoomsListContract.View chatListView) {
        this.chatListView = chatListView;
        // Registers this presenter with the view at construction, so the view can call back as
        // soon as the presenter exists.
        this.chatListView.setPresenter(this);

        disposables = new CompositeDisposable();
        mUnreadSenderIdList = new ArrayList<>();
        mUnreadConversations = 0;
    }

    @Override
    public void subscribe() {
        // Cheapest path first: built items are shown as they are, else cached rooms are rebuilt
        // into items, and only with both empty is page 0 fetched. Example: coming back to a screen
        // that had two pages loaded shows both pages without a request.
        if (mChatRoomsListItems != null && !mChatRoomsListItems.isEmpty()) {
            chatListView.loadChatList(mChatRoomsListItems, true);
        } else if (mChatRooms != null && !mChatRooms.isEmpty()) {
            notifyChatItems(createChatRoomItems(mChatRooms), true);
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
    public void getPublicChatRoomsList(int start,
                                       String search,
                                       boolean showLoadingCircle) {
        Timber.e("getChatRoomsList: %s", start);

        Observable<List<ChatRoom>> observable =
                DrabenoApp.getChatterApiClientInterface().getPublicRoomsList(start);
        // With no Observable from the API client nothing is requested and the loading circle is
        // not shown.
        if (observable != null) {
            // The second argument is true for any page after the first, so a load-more can be
            // shown apart from a full reload.
            chatListView.showLoadingCircle(showLoadingCircle, start != 0);
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Observer<List<ChatRoom>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(List<ChatRoom> chatRoomsList) {

                            // An empty or null page changes nothing: the page is not recorded as
                            // loaded and the current list stays.
                            if (!Utils.isNullOrEmpty(chatRoomsList)) {

                                chatListView.setUsersPageLoaded(start);

                                if (mChatRooms == null) mChatRooms = new ArrayList<>();
                                if (mChatRoomsListItems == null) mChatRoomsListItems = new ArrayList<>();

                                // Page 0 replaces the caches and asks the view for a refresh,
                                // while any other page appends. Example: start 0 with 20 rooms
                                // leaves 20 cached. Then start 1 with 20 more leaves 40, and only
                                // the new 20 go to the view with isRefresh false.
                                if (start == 0) {
                                    // search only decides whether the view's adapter is rebuilt
                                    // first; it is not sent with the request.
                                    if (!Utils.isNullOrEmpty(search)) {
                                        chatListView.initializeFastAdapter();
                                    }
                                    // Cleared here, before item building starts, because
                                    // notifyChatItems later appends to mChatRoomsListItems;
                                    // without the clear, items from the old list would stay in the
                                    // cache.
                                    mChatRooms.clear();
                                    mChatRoomsListItems.clear();

                                    mChatRooms.addAll(chatRoomsList);
                                    notifyChatItems(createChatRoomItems(chatRoomsList), true);
                                    Timber.e("start: %s clear -> list.size: %s", start, mChatRooms.size());
                                } else {
                                    mChatRooms.addAll(chatRoomsList);
                                    notifyChatItems(createChatRoomItems(chatRoomsList), false);
                                    Timber.e("start: %s list.size: %s", start, mChatRooms.size());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            // onError and onComplete both hide the circle, so it goes away whether
                            // the request finishes or retries run out.
                            chatListView.showLoadingCircle(false, start != 0);
                        }

                        @Override
                        public void onComplete() {
                            chatListView.showLoadingCircle(false, start != 0);
                        }
                    });
        }

    }

    @Override
    public void searchPublicChatRooms(String roomName,
                                      boolean showLoadingCircle) {
        Timber.e("searchPublicChatRooms: %s", roomName);

        Observable<ChatRoomSearchHTTP> observable =
                DrabenoApp.getChatterApiClientInterface().searchPublicRooms(roomName);
        if (observable != null) {
            chatListView.showLoadingCircle(showLoadingCircle, false);
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Observer<ChatRoomSearchHTTP>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(ChatRoomSearchHTTP searchHTTP) {

                            // An empty search result empties the list shown, so no unrelated rooms
                            // stay on screen; the cached rooms are kept for the next refresh.
                            if (searchHTTP != null && searchHTTP.isEmpty()) {
                                chatListView.loadChatList(new ArrayList<>(), true);
                            } else if (searchHTTP != null) {
                                if (mChatRooms == null) mChatRooms = new ArrayList<>();
                                if (mChatRoomsListItems == null) mChatRoomsListItems = new ArrayList<>();

                                // The view's adapter is rebuilt only for a real query, not for an
                                // empty room name.
                                if (!Utils.isNullOrEmpty(roomName)) {
                                    chatListView.initializeFastAdapter();
                                }
                                mChatRooms.clear();
                                mChatRoomsListItems.clear();

                                mChatRooms.addAll(searchHTTP.getPublicRoomList());
                                notifyChatItems(createChatRoomItems(searchHTTP.getPublicRoomList()), true);
                                Timber.e("start: %s clear -> list.size: %s", roomName, mChatRooms.size());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            chatListView.showLoadingCircle(false, false);
                        }

                        @Override
                        public void onComplete() {
                            chatListView.showLoadingCircle(false, false);
                        }
                    });
        }

    }

    @Override
    public void refreshChatRoomsList(boolean showLoadingCircle) {
        // Resets the view's paging state before fetching page 0, so paging restarts from the first
        // page; the empty search string means the adapter is not rebuilt.
        chatListView.setUsersPageLoaded(ChatRoomsListContract.RESET_PAGES_LOADED);
        chatListView.resetUsersCurrentPage();
        getPublicChatRoomsList(0, "", showLoadingCircle);
    }

    @Override
    public Observable<List<IItem>> createChatRoomItems(List<ChatRoom> chatRoomsList) {
        // Building is deferred until subscription, so when notifyChatItems subscribes on the io
        // scheduler the loop runs there rather than on the caller's thread.
        return Observable.create(subscriber -> {

            List<IItem> chatRoomsListItems = new ArrayList<>();

            if (chatRoomsList != null && !chatRoomsList.isEmpty()) {

                try {

                    int size = chatRoomsList.size();
                    for (int i = 0; i < size; i++) {

                        IItem chatRoomListItem;
                        BasicChat basicChat;

                        ChatRoom chatRoom = chatRoomsList.get(i);
                        // Null rooms are skipped, so the item list can be shorter than the room
                        // list.
                        if (chatRoom != null) {

                            basicChat = new BasicChat();
                            basicChat.setChatroom(true);
                            basicChat.setUnread(chatRoom.getUnreadCount());
                            basicChat.setUserName(chatRoom.getName());
                            // joined and apps are ints: only the value 1 counts as true, and any
                            // other value counts as false.
                            basicChat.setChatroomJoined(chatRoom.getJoined() == 1);
                            basicChat.setRoomEnabled(chatRoom.getApps() == 1);
                            basicChat.setUserMediaId(chatRoom.getImage());

                            LastRoomMessage lastMessage = chatRoom.getLastMessage();
                            if (lastMessage != null) {
                                basicChat.setMessageId(lastMessage.getMessageId());
                                basicChat.setSenderId(lastMessage.getSenderId());
                                basicChat.setDateSent(lastMessage.getSent());
                                basicChat.setType(lastMessage.getMessageType());

                                // Image and Location messages show a localized label instead of
                                // their text. When the activity is no longer alive, no Context is
                                // asked for and the text is left empty.
                                if ("Image".equals(lastMessage.getMessageType())) {
                                    if (chatListView.isActivityAlive()) {
                                        basicChat.setLastMessage(
                                                chatListView.getViewContext().getString(R.string.content_picture));
                                    } else {
                                        basicChat.setLastMessage("");
                                    }
                                } else if ("Location".equals(lastMessage.getMessageType())) {
                                    if (chatListView.isActivityAlive()) {
                                        basicChat.setLastMessage(
                                                chatListView.getViewContext().getString(R.string.content_location));
                                    } else {
                                        basicChat.setLastMessage("");
                                    }
                                } else {
                                    basicChat.setLastMessage(lastMessage.getTextMsg());
                                }
                            }
                            chatRoomListItem = new SwipeableChatListItem()
                                    .setBasicChat(basicChat);

                            chatRoomsListItems.add(chatRoomListItem);
                        }
                    }
                } catch (Exception e) {
                    if (!subscriber.isDisposed()) subscriber.onError(e);
                }
            }

            // Checked so nothing is emitted to a disposed subscriber, for example after
            // unsubscribe has cleared the disposables.
            if (!subscriber.isDisposed()) {
                subscriber.onNext(chatRoomsListItems);
                subscriber.onComplete();
            }
        });
    }

    @Override
    public void notifyChatItems(Observable<List<IItem>> items, boolean isRefresh) {
        items
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<IItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<IItem> iItems) {
                        // An empty list is not forwarded, so the view keeps what it shows.
                        // Non-empty items go into the cache and to the view with the caller's
                        // refresh flag.
                        if (iItems != null && !iItems.isEmpty()) {
                            mChatRoomsListItems.addAll(iItems);
                            chatListView.loadChatList(iItems, isRefresh);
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
