package net.drabeno.chat.chatlist;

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
import java.util.concurrent.TimeUnit;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.chatlist.adapters.SwipeableChatListItem;
import net.drabeno.chat.models.BasicChat;
import net.drabeno.chat.models.ChatMessage;
import net.drabeno.chat.models.ChatRoom;
import net.drabeno.chat.models.Conversation;
import net.drabeno.chat.models.ConversationListHTTP;
import net.drabeno.chat.models.LastMessage;
import net.drabeno.chat.models.LastRoomMessage;
import net.drabeno.chat.models.OtherUser;
import net.drabeno.chat.socket.model.SocketMessage;
import net.drabeno.chat.utils.RxMainBus;
import net.drabeno.chat.utils.RxRetryWithDelay;
import net.drabeno.chat.utils.Utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Conversations (or joined rooms) of the signed-in user. Pages are cached as raw entries and as
 * list items; deleting, leaving and reading go to the server first and the list follows.
 */
public class ChatListPresenter implements ChatListContract.Presenter {

    private ChatListContract.View chatListView;
    private CompositeDisposable disposables;

    private List<Conversation> mConversations = new ArrayList<>();
    private List<ChatRoom> mChatRooms = new ArrayList<>();
    private List<IItem> mChatsItemList = new ArrayList<>();
    private List<IItem> mChatRoomsItemList = new ArrayList<>();

    private boolean mChatroom;
    private int mTotalUnread = 0;
    private int mUnreadConversations = 0;

    private Disposable mDelayedRefresh;
    private DisposableObserver<Long> mUnreadUpdaterDisposable;

    public ChatListPresenter(ChatListContract.View chatListView) {
        this.chatListView = chatListView;
        this.chatListView.setPresenter(this);

        disposables = new CompositeDisposable();
    }

    @Override
    public void subscribe() {
        setChatroom(chatListView.isChatRoom());
        List<IItem> cachedItems = mChatroom ? mChatRoomsItemList : mChatsItemList;
        if (!cachedItems.isEmpty()) {
            chatListView.loadChatList(cachedItems, true);
        } else {
            refreshChatList(true, false);
        }
        startUnreadUpdater();
    }

    @Override
    public void unsubscribe() {
        cancelDelayedRefresh();
        cancelUnreadUpdater();
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
        }
    }

    @Override
    public boolean isChatroom() {
        return mChatroom;
    }

    @Override
    public void setChatroom(boolean chatroom) {
        mChatroom = chatroom;
    }

    /**
     * Starts again from the first page. The second flag is not used by this list.
     */
    @Override
    public void refreshChatList(boolean showLoading, boolean b) {
        chatListView.setChatsPageLoaded(ChatListContract.RESET_PAGES_LOADED);
        chatListView.resetChatsCurrentPage();
        if (mChatroom) {
            getChatRoomsList(0, "", showLoading);
        } else {
            getChatList(0, "", showLoading);
        }
    }

    @Override
    public void getChatList(int page, String s, boolean showLoading) {
        Observable<ConversationListHTTP> observable = DrabenoApp.getChatterApiClientInterface().getConversationList(page);
        if (observable != null) {
            chatListView.showLoadingCircle(showLoading, page != 0);
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Observer<ConversationListHTTP>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(ConversationListHTTP conversationListHTTP) {
                            chatListView.setChatsPageLoaded(page);
                            chatListView.setHaveMore(conversationListHTTP.getHasMore());
                            // Page zero replaces everything; later pages append.
                            if (page == 0) {
                                mConversations.clear();
                                mChatsItemList.clear();
                                mTotalUnread = 0;
                                mUnreadConversations = 0;
                            }
                            if (!conversationListHTTP.isEmpty()) {
                                mConversations.addAll(conversationListHTTP.getConversations());
                                for (Conversation conversation : conversationListHTTP.getConversations()) {
                                    mTotalUnread += conversation.getUnread();
                                    if (conversation.getUnread() > 0) mUnreadConversations++;
                                }
                                notifyChatItems(createChatItems(conversationListHTTP.getConversations()), page == 0, conversationListHTTP.getHasMore());
                            } else if (page == 0) {
                                chatListView.loadChatList(new ArrayList<>(), true);
                            }
                            chatListView.showEmptyView(mConversations.isEmpty());
                            updateUnreadMessagesCount();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            chatListView.showLoadingCircle(false, page != 0);
                        }

                        @Override
                        public void onComplete() {
                            chatListView.showLoadingCircle(false, page != 0);
                        }
                    });
        }
    }

    @Override
    public void getChatRoomsList(int page, String s, boolean showLoading) {
        Observable<List<ChatRoom>> observable = DrabenoApp.getChatterApiClientInterface().getJoinedRoomsList(page);
        if (observable != null) {
            chatListView.showLoadingCircle(showLoading, page != 0);
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Observer<List<ChatRoom>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(List<ChatRoom> chatRooms) {
                            chatListView.setChatsPageLoaded(page);
                            chatListView.setHaveMore(false);
                            if (page == 0) {
                                mChatRooms.clear();
                                mChatRoomsItemList.clear();
                            }
                            if (!Utils.isNullOrEmpty(chatRooms)) {
                                mChatRooms.addAll(chatRooms);
                                notifyChatItems(createChatRoomItems(chatRooms), page == 0, false);
                            } else if (page == 0) {
                                chatListView.loadChatList(new ArrayList<>(), true);
                            }
                            chatListView.showEmptyView(mChatRooms.isEmpty());
                            updateRoomUnreadMessagesCount();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            chatListView.showLoadingCircle(false, page != 0);
                        }

                        @Override
                        public void onComplete() {
                            chatListView.showLoadingCircle(false, page != 0);
                        }
                    });
        }
    }

    @Override
    public void notifyChatItems(Observable<List<IItem>> chatItems, boolean initializeFastAdapter, boolean setHaveMore) {
        chatItems.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<IItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<IItem> items) {
                        List<IItem> cachedItems = mChatroom ? mChatRoomsItemList : mChatsItemList;
                        cachedItems.addAll(items);
                        chatListView.loadChatList(items, initializeFastAdapter);
                        chatListView.checkForUnreadChats(cachedItems);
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

    /**
     * Text for the row: pictures and locations show a label instead of their content.
     */
    private String getMessageText(String messageType, String message) {
        if ("Image".equals(messageType) || "Location".equals(messageType)) {
            if (!chatListView.isActivityAlive()) return "";
            return chatListView.getViewContext().getString("Image".equals(messageType) ? R.string.content_picture : R.string.content_location);
        }
        return message;
    }

    @Override
    public Observable<List<IItem>> createChatItems(List<Conversation> conversations) {
        return Observable.create(emitter -> {
            List<IItem> items = new ArrayList<>();
            try {
                for (Conversation conversation : conversations) {
                    OtherUser other = conversation.getOther();
                    if (other == null) continue;
                    BasicChat basicChat = new BasicChat();
                    basicChat.setUserId(other.getProfileId());
                    basicChat.setUserName(other.getProfileName());
                    basicChat.setUserMediaId(other.getMainMediaId());
                    basicChat.setOnline(other.isOnline());
                    basicChat.setFavorite(other.isFavourite());
                    basicChat.setUnread(conversation.getUnread());
                    LastMessage lastMessage = conversation.getLastMessage();
                    if (lastMessage != null) {
                        basicChat.setMessageId(lastMessage.getMessageId());
                        basicChat.setSenderId(lastMessage.getFromId());
                        basicChat.setType(lastMessage.getMessageType());
                        basicChat.setDateSent(lastMessage.getDateSent());
                        basicChat.setReadTime(lastMessage.getDateRead());
                        basicChat.setLastMessage(getMessageText(lastMessage.getMessageType(), lastMessage.getMessage()));
                    }
                    items.add(new SwipeableChatListItem().setBasicChat(basicChat)
                            .withIdentifier(Long.parseLong(other.getProfileId())));
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) emitter.onError(e);
                return;
            }
            if (!emitter.isDisposed()) {
                emitter.onNext(items);
                emitter.onComplete();
            }
        });
    }

    @Override
    public Observable<List<IItem>> createChatRoomItems(List<ChatRoom> chatRooms) {
        return Observable.create(emitter -> {
            List<IItem> items = new ArrayList<>();
            for (ChatRoom chatRoom : chatRooms) {
                if (chatRoom == null) continue;
                BasicChat basicChat = new BasicChat();
                basicChat.setChatroom(true);
                basicChat.setUnread(chatRoom.getUnreadCount());
                basicChat.setUserName(chatRoom.getName());
                basicChat.setChatroomJoined(chatRoom.getJoined() == 1);
                basicChat.setRoomEnabled(chatRoom.getApps() == 1);
                basicChat.setUserMediaId(chatRoom.getImage());
                LastRoomMessage lastMessage = chatRoom.getLastMessage();
                if (lastMessage != null) {
                    basicChat.setMessageId(lastMessage.getMessageId());
                    basicChat.setSenderId(lastMessage.getSenderId());
                    basicChat.setDateSent(lastMessage.getSent());
                    basicChat.setType(lastMessage.getMessageType());
                    basicChat.setLastMessage(getMessageText(lastMessage.getMessageType(), lastMessage.getTextMsg()));
                }
                items.add(new SwipeableChatListItem().setBasicChat(basicChat));
            }
            if (!emitter.isDisposed()) {
                emitter.onNext(items);
                emitter.onComplete();
            }
        });
    }

    /**
     * Removes the entries of one chat (by other profile id, or room name) from the caches.
     */
    private void removeFromCache(String chatId) {
        List<IItem> cachedItems = mChatroom ? mChatRoomsItemList : mChatsItemList;
        for (int i = cachedItems.size() - 1; i >= 0; i--) {
            IItem item = cachedItems.get(i);
            if (item instanceof SwipeableChatListItem && ((SwipeableChatListItem) item).getBasicChat() != null
                    && chatId.equals(mChatroom ? ((SwipeableChatListItem) item).getBasicChat().getUserName()
                    : ((SwipeableChatListItem) item).getBasicChat().getUserId())) {
                cachedItems.remove(i);
            }
        }
        for (int i = mConversations.size() - 1; i >= 0; i--) {
            if (mConversations.get(i).getOther() != null && chatId.equals(mConversations.get(i).getOther().getProfileId()))
                mConversations.remove(i);
        }
        for (int i = mChatRooms.size() - 1; i >= 0; i--) {
            if (chatId.equals(mChatRooms.get(i).getName())) mChatRooms.remove(i);
        }
        chatListView.showEmptyView(cachedItems.isEmpty());
    }

    /**
     * Shared answer handling of the list's fire-once calls: success runs the action, anything else
     * reports it and reloads the list as the server has it.
     */
    private Callback<ResponseBody> listCallback(Runnable onSuccess, boolean showDeleteError) {
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Timber.i("chatList.onResponse: %s", response.code());
                if (response.isSuccessful()) {
                    onSuccess.run();
                } else {
                    onFailure(call, new IllegalStateException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                if (showDeleteError && chatListView.isActivityAlive()) chatListView.showDeleteErrorToast();
                chatDelayedRefresh(ChatListContract.REFRESH_DELAY, TimeUnit.MILLISECONDS);
            }
        };
    }

    @Override
    public void deleteChat(String chatId, int currentPos) {
        Call<ResponseBody> call = DrabenoApp.getChatterApiClientInterface().deleteChat(chatId);
        if (call != null) {
            call.enqueue(listCallback(() -> {
                removeFromCache(chatId);
                chatListView.closeActionMode();
            }, true));
        }
    }

    @Override
    public void leaveChatRoom(String roomId) {
        Call<ResponseBody> call = DrabenoApp.getChatterApiClientInterface().leaveChatRoom(roomId);
        if (call != null) {
            call.enqueue(listCallback(() -> removeFromCache(roomId), true));
        }
    }

    @Override
    public void markRead(String chatId, int currentPos) {
        Call<ResponseBody> call = DrabenoApp.getChatterApiClientInterface().markRead(chatId);
        if (call != null) {
            call.enqueue(listCallback(() -> chatDelayedRefresh(ChatListContract.REFRESH_DELAY, TimeUnit.MILLISECONDS), false));
        }
    }

    @Override
    public void markRoomRead(String roomId, int currentPos) {
        Call<ResponseBody> call = DrabenoApp.getChatterApiClientInterface().markRoomRead(roomId);
        if (call != null) {
            call.enqueue(listCallback(() -> chatDelayedRefresh(ChatListContract.REFRESH_DELAY, TimeUnit.MILLISECONDS), false));
        }
    }

    @Override
    public void markAllRead() {
        Call<ResponseBody> call = DrabenoApp.getChatterApiClientInterface().markAllRead();
        if (call != null) {
            call.enqueue(listCallback(() -> {
                chatListView.setMarkAsReadEnabled(false);
                refreshChatList(false, false);
            }, false));
        }
    }

    @Override
    public void chatDelayedRefresh(long delay, TimeUnit unit) {
        cancelDelayedRefresh();
        mDelayedRefresh = Observable.timer(delay, unit)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> refreshChatList(false, false), Throwable::printStackTrace);
    }

    @Override
    public void cancelDelayedRefresh() {
        if (mDelayedRefresh != null && !mDelayedRefresh.isDisposed()) mDelayedRefresh.dispose();
    }

    /**
     * Reloads the list once a minute while it is shown, so unread marks follow even without the
     * socket.
     */
    @Override
    public void startUnreadUpdater() {
        cancelUnreadUpdater();
        mUnreadUpdaterDisposable = Observable.interval(1, 1, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long tick) {
                        refreshChatList(false, false);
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

    @Override
    public void cancelUnreadUpdater() {
        if (mUnreadUpdaterDisposable != null && !mUnreadUpdaterDisposable.isDisposed())
            mUnreadUpdaterDisposable.dispose();
    }

    @Override
    public int getTotalUnread() {
        return mTotalUnread;
    }

    @Override
    public int getUnreadConversations() {
        return mUnreadConversations;
    }

    @Override
    public void setTotalUnread(int total) {
        mTotalUnread = total;
    }

    @Override
    public void setUnreadConversations(int unreadConversations) {
        mUnreadConversations = unreadConversations;
    }

    @Override
    public void updateChatsItemList(List<IItem> chatsItemList) {
        mChatsItemList = chatsItemList;
    }

    @Override
    public void updateChatRoomsItemList(List<IItem> chatRoomsItemList) {
        mChatRoomsItemList = chatRoomsItemList;
    }

    @Override
    public void updateUnreadMessagesCount() {
        DrabenoApp.getRxMainBus().send(new RxMainBus.UpdateUnreadMessages(getUnreadConversations(), false));
    }

    @Override
    public void updateRoomUnreadMessagesCount() {
        int unreadRooms = 0;
        for (ChatRoom chatRoom : mChatRooms) {
            if (chatRoom.getUnreadCount() > 0) unreadRooms++;
        }
        DrabenoApp.getRxMainBus().send(new RxMainBus.UpdateUnreadMessages(unreadRooms, true));
    }

    /**
     * A live 1:1 message: the row of that chat shows it at once; a chat not listed yet comes with a
     * reload.
     */
    @Override
    public void updateLastMessage(SocketMessage socketMessage, boolean isForCurrentChat) {
        if (mChatroom || socketMessage == null) return;
        String myId = DrabenoApp.getUserId_2();
        String chatId = myId != null && myId.equals(socketMessage.getUserId()) ? socketMessage.getChatingWithId() : socketMessage.getUserId();
        for (int i = 0; i < mChatsItemList.size(); i++) {
            BasicChat basicChat = ((SwipeableChatListItem) mChatsItemList.get(i)).getBasicChat();
            if (basicChat != null && chatId != null && chatId.equals(basicChat.getUserId())) {
                basicChat.setMessageId(String.valueOf(socketMessage.getMsgId()));
                basicChat.setSenderId(socketMessage.getSenderId());
                basicChat.setType(socketMessage.getType());
                basicChat.setDateSent(socketMessage.getDateSent());
                basicChat.setReadTime(socketMessage.getDateRead());
                basicChat.setLastMessage(getMessageText(socketMessage.getType(), socketMessage.getData()));
                chatListView.updateLastMessage(i, chatId, basicChat, isForCurrentChat);
                return;
            }
        }
        chatDelayedRefresh(ChatListContract.REFRESH_DELAY, TimeUnit.MILLISECONDS);
    }

    @Override
    public void updateChatMessage(ChatMessage chatMessage, boolean isForCurrentChat) {
        chatDelayedRefresh(ChatListContract.REFRESH_DELAY, TimeUnit.MILLISECONDS);
    }

    @Override
    public void updateRoomLastMessage(SocketMessage socketMessage, boolean isForCurrentChat) {
        if (mChatroom) chatDelayedRefresh(ChatListContract.REFRESH_DELAY, TimeUnit.MILLISECONDS);
    }
}
