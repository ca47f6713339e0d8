/*
 * Runs one chat conversation for the view. It keeps messagesList (message models, oldest first)
 * and chatItemList (the items shown) in step. Both are filled from HTTP pages through
 * getChatMessages, createHttpChatMessageItems and notifyChatMessages, from socket pushes through
 * loadMessage, and from local sends through addNewMessage, addNewPicture and addNewLocation. A
 * picture goes through compressPicture, emitPicture, getUserPrivateGallery and
 * uploadGalleryPicture, and ends in sendHttpPicture. Every Rx subscription lands in disposables,
 * which unsubscribe clears, and the three busy flags tell callers through sendingMSGs() whether a
 * fetch, send or upload is still running.
 */
package net.drabeno.chat.chat.http;

import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;
import static java.net.HttpURLConnection.HTTP_NO_CONTENT;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_PAYMENT_REQUIRED;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;

import id.zelory.compressor.Compressor;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.chat.adapters.ChatItem;
import net.drabeno.chat.http.CountingFileRequestBody;
import net.drabeno.chat.models.ChatMessage;
import net.drabeno.chat.models.ChatPicture;
import net.drabeno.chat.models.MediaUploadHTTP;
import net.drabeno.chat.models.MessageSentResult;
import net.drabeno.chat.models.MessagesListHTTP;
import net.drabeno.chat.models.MicroPaymentsHTTP;
import net.drabeno.chat.models.UserInfo;
import net.drabeno.chat.models.UserMediaHTTP;
import net.drabeno.chat.socket.SocketManager;
import net.drabeno.chat.socket.model.SocketMessage;
import net.drabeno.chat.utils.RxMainBus;
import net.drabeno.chat.utils.RxRetryWithDelay;
import net.drabeno.chat.utils.Utils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * A new instance starts with empty lists, so its first subscribe() always loads the first page
 * from the server rather than reusing a cache.
 */
public class ChatPresenter implements ChatContract.Presenter {

    /**
     * Receives every list change and upload state; each callback below observes on the main thread
     * before touching it.
     */
    private ChatContract.View chatView;
    /**
     * Only forwards the IP country and typing events; the presenter keeps none of that state
     * itself.
     */
    private ChatContract.ActivityLink mActivityLink;
    /**
     * The other participant; its id is the target of every send and fetch and one of the two
     * sender ids isValidMessage accepts.
     */
    private UserInfo chattingWith;
    /**
     * These three flags together back sendingMSGs(). Each is raised when work starts and cleared
     * when it ends.
     */
    private boolean sendingMSG;
    private boolean sendingPIC;
    private boolean gettingMSG;
    /**
     * Collects every subscription made here, so unsubscribe can cancel fetches, sends and uploads
     * in one call.
     */
    private CompositeDisposable disposables;
    /**
     * Highest id seen from the other user while mapping with id tracking; stored as a string but
     * compared as an int in isNewMsg.
     */
    private String lastMsgID;
    /**
     * Handed unchanged to every ChatItem created in this class.
     */
    private String mapBoxKey = "";
    /**
     * Ordered oldest first: older pages are inserted at index 0 and new messages are appended, the
     * same order the view uses.
     */
    private List<ChatMessage> messagesList = new ArrayList<>();
    /**
     * Runs parallel to messagesList; uploadGalleryPicture indexes it by the adapter position the
     * view returned, so the two must stay aligned.
     */
    private List<ChatItem> chatItemList = new ArrayList<>();
    /**
     * Maps a picture identifier to its adapter position; written in addNewPicture and replaced
     * with an empty map by refreshChatMessages.
     */
    private Map<Long, Integer> messageQueue = new HashMap<>();
    /**
     * Timestamp of the latest non-empty page from getChatMessages, also handed to the view.
     */
    private long mLastTimeStamp;


    /**
     * Registers itself with the view but starts no work; fetching begins only with subscribe().
     */
    public ChatPresenter(ChatContract.View chatView, UserInfo chattingWith, ChatContract.ActivityLink chatActivity, String mapBoxKey) {
        this.chatView = chatView;
        this.mActivityLink = chatActivity;
        this.chattingWith = chattingWith;
        this.chatView.setPresenter(this);
        this.mapBoxKey = mapBoxKey;

        messageQueue = new HashMap<>();
        disposables = new CompositeDisposable();
    }

    @Override
    public UserInfo getChattingWith() {
        return chattingWith;
    }

    @Override
    public ChatContract.ActivityLink getActivityLink() {
        return mActivityLink;
    }

    /**
     * Picks the cheapest source for the screen: existing items are shown again, cached messages
     * without items are mapped again, and only an empty cache triggers a network load. The private
     * photo count is requested in every case.
     */
    @Override
    public void subscribe() {

        if (chatItemList != null && !chatItemList.isEmpty()) {

            // Reuses the built items directly with showRefresh set and no new-message
            // notification.
            chatView.loadChat(chatItemList, false, false, true);

        } else if (messagesList != null && !messagesList.isEmpty()) {

            // Raised so sendingMSGs() reports busy until notifyChatMessages clears it on
            // completion or error.
            sendingMSG = true;
            // The cached messages are mapped into items again. Being messagesList itself, they are
            // not added to it a second time.
            notifyChatMessages(createHttpChatMessageItems(messagesList, false, false), false, false, true);

        } else {

            // Replaces both lists with new empty ones and fetches the first page.
            refreshChatMessages();
        }

        getPrivatePhotoCount();

    }

    /**
     * clear() disposes the current subscriptions but leaves the container usable, so a later
     * subscribe() can add new ones; dispose() would make later adds dispose immediately.
     */
    @Override
    public void unsubscribe() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
        }
    }

    @Override
    public void setIPCountry(String ipCountry) {
        mActivityLink.setIPCountry(ipCountry);
    }

    @Override
    public void onTyping(String userId, boolean hide) {
        mActivityLink.onTyping(userId, hide);
    }

    @Override
    public void setLastMsgID(String msgID) {
        this.lastMsgID = msgID;
    }

    /**
     * Null, empty and "0" all count as no id, so a zero id never moves lastMsgID.
     */
    @Override
    public boolean validLastMsgId(String msgId) {

        return !Utils.isNullOrEmpty(msgId) && (!"0".equals(msgId));
    }

    /**
     * Compares ids as ints. With lastMsgID empty and msgId "7" the result is true; with lastMsgID
     * "41", "42" gives true and "41" gives false; an empty or "0" msgId is always false.
     */
    @Override
    public boolean isNewMsg(String msgId) {


        boolean isValidMsgId = validLastMsgId(msgId);
        boolean isLastMIdEmpty = Utils.isNullOrEmpty(lastMsgID);

        if ((isLastMIdEmpty) && (isValidMsgId)) {

            return true;

        } else if (!isValidMsgId) {

            return false;

        } else {

            int lastMsgIdInt = Integer.parseInt(lastMsgID);
            int msgIdInt = Integer.parseInt(msgId);
            return !(msgIdInt <= lastMsgIdInt);

        }
    }


    /**
     * True while any one of the three flags is set.
     */
    @Override
    public boolean sendingMSGs() {
        return (sendingMSG || sendingPIC || gettingMSG);
    }

    /**
     * Accepts a sender only if it is the current user or chattingWith; messages from any other
     * conversation are ignored.
     */
    @Override
    public boolean isValidMessage(String fromId) {
        return (DrabenoApp.getUserId_2() != null && DrabenoApp.getUserId_2().equals(fromId)) ||
                (chattingWith.getId() != null && chattingWith.getId().equals(fromId));
    }


    /**
     * Socket messages are appended to both lists, newest last like sent messages, and the socket
     * message id becomes the item identifier. Duplicates already in messagesList are skipped, so a
     * message echoed by both socket and HTTP is shown once.
     */
    @Override
    public void loadMessage(SocketMessage message) {

        if(isValidMessage(message.getUserId())) {

            // containsMessage never finds id 0, so a socket message with id 0 is added every time
            // it arrives.
            if (!containsMessage(messagesList, message.getMsgId())) {

                Timber.e("loadMessage.umid:  %s - date: %s", message.getMsgId(), message.getDateSent());

                ChatMessage chatMessage = getChatMessage(message);
                messagesList.add(chatMessage);

                long identifier = message.getMsgId();
                ChatItem chatItem = new ChatItem().setChatMessage(chatMessage).setMapBoxKey(mapBoxKey)
                        .withIdentifier(identifier);
                chatItemList.add(chatItem);

                chatView.addNewMessage(chatItem);

            }
        }

    }


    /**
     * A timeStamp of 0 loads the first page and replaces both lists; any other value loads an
     * older page and puts it in front. Errors first go to RxRetryWithDelay, and onError runs only
     * once that gives up. Without a partner id the fragment is closed instead.
     */
    @Override
    public void getChatMessages(long timeStamp) {

        if (chattingWith != null && !Utils.isNullOrEmpty(chattingWith.getId())) {
            // Stays set until the page is mapped or the request ends empty or failed, so
            // sendingMSGs() covers the whole load.
            gettingMSG = true;
            DrabenoApp.getChatterApiClientInterface()
                    .getMessagesList(chattingWith.getId(), timeStamp)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Observer<MessagesListHTTP>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(MessagesListHTTP messagesListHTTP) {

                            if (messagesListHTTP != null) {
                                // Publishes chattingWith app-wide when it has no seed. The mapping
                                // step reads that value back and skips all sender and type fixes
                                // when it is null.
                                if (Utils.isNullOrEmpty(chattingWith.getSeed())) {
                                    DrabenoApp.setChattingWith(chattingWith);
                                }
                                // The lists are recreated if null, because the mapping and
                                // notifyChatMessages add to them unchecked.
                                if (messagesList == null) {
                                    messagesList = new ArrayList<>();
                                }
                                if (chatItemList == null) {
                                    chatItemList = new ArrayList<>();
                                }

                                // gettingMSG is cleared here for an empty page. For a non-empty
                                // page notifyChatMessages clears it once the page is mapped.
                                if (!messagesListHTTP.isEmpty()) {
                                    // Only a non-empty page moves the timestamp, so an empty older
                                    // page leaves the view at its previous position.
                                    mLastTimeStamp = messagesListHTTP.getTimestamp();
                                    chatView.setLastTimeStamp(mLastTimeStamp);
                                    // For an older page the load-more placeholder at the head is
                                    // removed first. The page is mapped without id tracking and
                                    // passed on with loadMore, so its items are prepended to both
                                    // lists.
                                    if (timeStamp != 0) {
                                        removeLoadMoreItems();
                                        notifyChatMessages(createHttpChatMessageItems(messagesListHTTP.getMessages(), false, false), false, true, false);
                                    } else {
                                        // The first page clears both lists and maps with
                                        // checkLastId. Every message is then kept and lastMsgID
                                        // advances to the highest id from the other user.
                                        // showNotify is set for the view.
                                        messagesList.clear();
                                        chatItemList.clear();
                                        notifyChatMessages(createHttpChatMessageItems(messagesListHTTP.getMessages(), false, true), true, false, false);
                                    }
                                } else {
                                    gettingMSG = false;
                                }
                            } else {
                                // A null page ends the load the same way an error does, hiding the
                                // load-more spinner.
                                chatView.setLoadMoreLoading(false);
                                gettingMSG = false;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Clearing the flag here is needed, or sendingMSGs() would stay true
                            // after a failed load.
                            gettingMSG = false;
                            chatView.setLoadMoreLoading(false);
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }else{
            // With no conversation partner there is nothing to load, so the view closes the
            // screen.
            chatView.autoCloseFragment();
        }

    }




    /**
     * Turns a socket push into a ChatMessage with the field layout HTTP messages get after
     * mapping. The type decides whether the payload becomes a Location, an image seed or text.
     * When the server sends no dateSent, the device time is formatted in the default zone as
     * "dd-M-yyyy HH:mm:ss" and localTime is set.
     */
    @Override
    public ChatMessage getChatMessage(SocketMessage message) {

        ChatMessage chatMessage = new ChatMessage().setLoadMore(false);
        SimpleDateFormat ISODateFormat = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault());
        ISODateFormat.setTimeZone(TimeZone.getDefault());

        chatMessage.setMessageType(message.getType());

        if ("Location".equals(message.getType())) {

            chatMessage.setLocation(message.getLocation());

        } else if ("Image".equals(message.getType())) {

            // For this marker the method returns a fresh ChatMessage with none of the fields below
            // set, so it has no message id.
            if ("Not message Text".equals(message.getData())) {
                return new ChatMessage();
            } else {

                chatMessage.setDrabenoGallery(message.isDrabenoGallery());
                // An image payload is the picture seed, not displayable text.
                chatMessage.setSeed(message.getData());
            }

        } else {
            chatMessage.setMessage(message.getData());
        }


        // Overwritten further down by message.getUserId(), so the sender id ends up as the socket
        // user id.
        chatMessage.setSentUserId(message.getChatingWithId());
        chatMessage.setDateRead(message.getDateRead());
        // The numeric socket id is stored as a string so containsMessage can match it later with
        // Long.parseLong.
        chatMessage.setMessageId(String.valueOf(message.getMsgId()));
        chatMessage.setMe(message.isMe());

        if (!Utils.isNullOrEmpty(message.getDateSent())) {
            chatMessage.setDateSent(message.getDateSent());
            chatMessage.setLocalTime(false);
        } else {
            chatMessage.setDateSent(ISODateFormat.format(new Date()));
            chatMessage.setLocalTime(true);
        }

        chatMessage.setSentUserId(message.getUserId());
        chatMessage.setSentUserName(message.getUserName());
        chatMessage.setAvatarSeed(message.getSeed());

        return chatMessage;
    }

    /**
     * Linear scan that returns at the first match. Null entries and entries with an empty id are
     * skipped, and id 0 is reported absent without scanning.
     */
    @Override
    public boolean containsMessage(List<ChatMessage> messages, long idToFind) {

        boolean exist = false;

        if (idToFind == 0) {

            return exist;
        }

        for (final ChatMessage object : messages) {

            if (object != null) {
                if ((!Utils.isNullOrEmpty(object.getMessageId())) && (Long.parseLong(object.getMessageId()) == idToFind)) {
                    exist = true;
                    break;
                } else {
                    exist = false;
                }
            }

        }

        return exist;
    }

    /**
     * Sends the text as a plain UTF-8 body with type "Text". The local item is created only after
     * the server returns the new message id.
     */
    @Override
    public void sendHttpMessage(String stream) {

        if (Utils.isNullOrEmpty(stream) || chattingWith == null || Utils.isNullOrEmpty(chattingWith.getId())) {
            chatView.showErrorToast(R.string.error_unexpected);
            return;
        }

        RequestBody bodyRaw = RequestBody.create(stream.toString(), MediaType.parse("text/plain; charset=utf-8"));
        Observable<MessageSentResult> observable = null;

        observable = DrabenoApp.getChatterApiClientInterface().sendMessage("Text", chattingWith.getId(), bodyRaw);

        if (observable != null) {
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Observer<MessageSentResult>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(MessageSentResult messageSentResult) {

                            // Adds the bubble 300 ms later on the main looper, since onNext
                            // observes there. If the socket already delivered that id, the
                            // containsMessage check in addNewMessage makes this a no-op.
                            new Handler().postDelayed(() -> addNewMessage(stream, messageSentResult.getMessageId()), 300);

                        }

                        @Override
                        public void onError(Throwable e) {
                            chatView.showErrorToast(R.string.error_unexpected);
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Sends an uploaded picture's display id as an "Image" message. No local item is added here;
     * addNewPicture may already have shown one.
     */
    @Override
    public void sendHttpPicture(String stream) {

        if (Utils.isNullOrEmpty(stream) || chattingWith == null || Utils.isNullOrEmpty(chattingWith.getId())) {
            chatView.showErrorToast(R.string.error_unexpected);
            return;
        }

        RequestBody bodyRaw = RequestBody.create(stream.toString(), MediaType.parse("text/plain; charset=utf-8"));
        Observable<MessageSentResult> observable = null;

        observable = DrabenoApp.getChatterApiClientInterface().sendMessage("Image", chattingWith.getId(), bodyRaw);

        if (observable != null) {
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Observer<MessageSentResult>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(MessageSentResult messageSentResult) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            chatView.showErrorToast(R.string.error_unexpected);
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }


    /**
     * The body is the "lat,lon" text built by shareLocation, sent as a "Location" message. As with
     * pictures, a success adds nothing locally.
     */
    @Override
    public void sendHttpLocation(String stream) {

        if (Utils.isNullOrEmpty(stream) || chattingWith == null || Utils.isNullOrEmpty(chattingWith.getId())) {
            chatView.showErrorToast(R.string.error_unexpected);
            return;
        }

        RequestBody bodyRaw = RequestBody.create(stream.toString(), MediaType.parse("text/plain; charset=utf-8"));
        Observable<MessageSentResult> observable = null;

        observable = DrabenoApp.getChatterApiClientInterface().sendMessage("Location", chattingWith.getId(), bodyRaw);

        if (observable != null) {
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Observer<MessageSentResult>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(MessageSentResult messageSentResult) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            chatView.showErrorToast(R.string.error_unexpected);
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Fire-and-forget read receipt. The response is only logged, so a failure leaves the message
     * unread on the server without telling the view.
     */
    @Override
    public void sendHttpMessageRead(String messageId) {

        Call<ResponseBody> call = DrabenoApp.getChatterApiClientInterface().markMessageRead(messageId);

        if (call != null) {

            call.enqueue(new Callback<ResponseBody>() {
                             @Override
                             public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                 Timber.i("sendHttpMessageRead.onResponse: %s - isSuccessful %s", response.code(), response.isSuccessful());

                             }

                             @Override
                             public void onFailure(Call<ResponseBody> call, Throwable t) {

                                 t.printStackTrace();
                             }
                         }
            );
        }

    }


    /**
     * Builds the current user's own text bubble under the server id. It is skipped if that id is
     * already in messagesList or in the view's loaded-id set. A non-numeric id throws in
     * parseLong, which the catch logs, and nothing is added.
     */
    @Override
    public void addNewMessage(String messageText, String messageId) {
        try {
            long messageIdLong = Long.parseLong(messageId);

            if (!containsMessage(messagesList, messageIdLong) && !chatView.containsLoadedMessageLoaded(messageIdLong)) {
                Timber.e("addNewMessage: %s", messageId);

                ChatMessage chatMessage = new ChatMessage().setLoadMore(false);
                SimpleDateFormat ISODateFormat = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault());
                ISODateFormat.setTimeZone(TimeZone.getDefault());
                chatMessage.setDateSent(ISODateFormat.format(new Date()));
                chatMessage.setLocalTime(true);
                chatMessage.setMessageType("Text");
                chatMessage.setMessage(messageText);
                chatMessage.setMessageId(messageId);
                chatMessage.setMe(true);
                chatMessage.setSentUserId(DrabenoApp.getUserId_2());
                chatMessage.setSentUserName(DrabenoApp.getUserName());
                chatMessage.setAvatarSeed(DrabenoApp.getUserPic());
                messagesList.add(chatMessage);
                // Registers the id with the view too, so a later socket or HTTP copy with the same
                // id is recognised there.
                chatView.addIdToLoadedMessages(Long.parseLong(messageId));

                // The item identifier is random rather than the message id, unlike socket items in
                // loadMessage.
                long identifier = UUID.randomUUID().getMostSignificantBits();
                ChatItem chatItem = new ChatItem().setChatMessage(chatMessage).setMapBoxKey(mapBoxKey)
                        .withIdentifier(identifier);
                chatItemList.add(chatItem);

                chatView.addNewMessage(chatItem);

            }

        } catch (final Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Looks only at the last message and counts a match on either id or text. With a last message
     * "hi" with id "9", the call ("hi", "10") returns true because the text matches.
     */
    @Override
    public boolean isMessagePosted(String messageText, String messageId) {

        int lastMessage;
        boolean messageIdPosted = false;
        boolean messageTxtPosted = false;

        boolean empty = Utils.isNullOrEmpty(messagesList);

        if (!empty) {

            lastMessage = messagesList.size() - 1;

            if (!Utils.isNullOrEmpty(messageId)) {
                if (messageId.equals(messagesList.get(lastMessage).getMessageId())) {
                    messageIdPosted = true;
                }
            }
            if (!Utils.isNullOrEmpty(messageText)) {
                if (messageText.equals(messagesList.get(lastMessage).getMessage())) {
                    messageTxtPosted = true;
                }
            }

            return (messageTxtPosted) || (messageIdPosted);
        } else {
            return false;
        }
    }

    /**
     * Resolves the file path from the Uri: legacy pickers use Uri.getPath directly, others go
     * through Utils.getPath. No chat item is created, so compression gets position -1. An empty
     * path ends in an error toast.
     */
    @Override
    public void sendPicture(Context context, Uri selectedImage, boolean isLegacy) {

        File pictureFile;
        String filePath = "";

        if (chattingWith == null || Utils.isNullOrEmpty(chattingWith.getId())) {
            return;
        }

        if (isLegacy) {
            if (selectedImage != null) {
                if (selectedImage.getPath() != null && !selectedImage.getPath().isEmpty()) {
                    filePath = selectedImage.getPath();
                }
            }
        } else {
            if (selectedImage != null) {
                filePath = Utils.getPath(selectedImage, context);
            }
        }

        Bitmap thumbBitmap = Utils.getThumbnail(context.getContentResolver(), filePath);

        ChatPicture chatPicture = new ChatPicture().setPath(filePath).setThumbnail(thumbBitmap);
        long identifier = UUID.randomUUID().getMostSignificantBits();

        if (!Utils.isNullOrEmpty(chatPicture.getPath())) {
            pictureFile = new File(chatPicture.getPath());
            // Position -1 makes uploadGalleryPicture skip every chatItemList lookup and all
            // progress updates for this upload.
            compressPicture(pictureFile, -1, identifier);
        } else {
            chatView.showErrorToast(R.string.error_unexpected);
        }

    }

    /**
     * Shows the picture locally at once with the caller's identifier, then starts the upload for
     * it. The adapter position returned by the view is recorded and used for every later progress
     * and result callback.
     */
    @Override
    public void addNewPicture(ChatPicture chatPicture, long identifier, boolean isMe) {

        ChatMessage chatMessage = new ChatMessage().setLoadMore(false);
        SimpleDateFormat ISODateFormat = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault());
        ISODateFormat.setTimeZone(TimeZone.getDefault());
        chatMessage.setDateSent(ISODateFormat.format(new Date()));
        chatMessage.setLocalTime(true);
        chatMessage.setMessageType("Image");
        chatMessage.setLocalSeed(chatPicture.getPath());
        chatMessage.setLocalThumb(chatPicture.getThumbnail());
        if (isMe) {
            chatMessage.setMe(true);
            chatMessage.setSentUserId(DrabenoApp.getUserId_2());
            chatMessage.setSentUserName(DrabenoApp.getUserName());
            chatMessage.setAvatarSeed(DrabenoApp.getUserPic());
        } else {
            chatMessage.setMe(false);
            chatMessage.setSentUserId(chattingWith.getId());
            chatMessage.setSentUserName(chattingWith.getUsername());
            chatMessage.setAvatarSeed(chattingWith.getSeed());
        }

        messagesList.add(chatMessage);

        ChatItem chatItem = new ChatItem().setChatMessage(chatMessage).setMapBoxKey(mapBoxKey)
                .withIdentifier(identifier);
        chatItemList.add(chatItem);

        int position = chatView.addNewMessage(chatItem);

        File photoPictureFile = new File(chatPicture.getPath());


        messageQueue.put(identifier, position);

        // Progress is switched on before compression starts, so the bubble shows activity during
        // the compression step too.
        chatView.enablePictureUploadProgress(true, position, identifier);
        compressPicture(photoPictureFile, position, identifier);

    }




    /**
     * COMPRESS IMAGE BEFORE UPLOAD
     */
    @Override
    public void compressPicture(File imageFile, final int itemPosition, long identifier) {

        if ((imageFile != null) && (DrabenoApp.getVisibleActivity() != null)) {
            try {

                Timber.e("compressPicture.init: %s", imageFile.getAbsolutePath());

                // Added to disposables, so unsubscribe() cancels a compression still in progress.
                disposables.add(new Compressor(DrabenoApp.instance().getBaseContext())
                        .compressToFileAsFlowable(imageFile)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(compressedFile -> {
                            Timber.e("compressPicture.accept: %s", compressedFile.getAbsolutePath());
                            emitPicture(compressedFile, itemPosition, identifier);

                        }, throwable -> {
                            throwable.printStackTrace();
                            Timber.e("compressPicture.onError: %s", throwable.getMessage());
                            emitPicture(imageFile, itemPosition, identifier);
                        })
                );
            } catch (final Exception ex) {
                ex.printStackTrace();
            }

        } else {
            chatView.showErrorToast(R.string.error_unexpected);
        }


    }

    /**
     * Only hands the file on; the gallery lookup that decides where it is uploaded happens next.
     */
    @Override
    public void emitPicture(File compressedFile, final int itemPosition, long identifier) {

        getUserPrivateGallery(compressedFile, itemPosition, identifier);

    }



    /**
     * Reports that a paywall for featureId was shown. A 200, 204 or any other success asks the
     * view to reload the available micro payments.
     */
    @Override
    public void sendPaywallShown(int featureId) {

        Call<ResponseBody> call = DrabenoApp.getProfileApiClientInterface().paywallShown(featureId);

        if (call != null) {

            call.enqueue(new Callback<ResponseBody>() {
                             @Override
                             public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                 if (response != null) {

                                     Timber.i("sendPaywallShown.onResponse: %s - isSuccessful %s", response.code(), response.isSuccessful());

                                     if (response.code() == HTTP_OK || response.code() == HTTP_NO_CONTENT || response.isSuccessful()) {

                                         chatView.getAvailableMicroPayments();
                                     }

                                 }
                             }

                             @Override
                             public void onFailure(Call<ResponseBody> call, Throwable t) {
                                 t.printStackTrace();
                             }
                         }
            );
        }
    }


    /**
     * Stores the returned list app-wide. The UpdateMicroSku bus event is posted only on
     * completion, so listeners are not told after an error.
     */
    @Override
    public void getAvailableMicroPayments(String countryCode) {

        Observable<List<MicroPaymentsHTTP>> observable = DrabenoApp.getBillingApiClientInterface().getMicroPayments(countryCode, DrabenoApp.getUserId_2());

        if (observable != null) {

            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Observer<List<MicroPaymentsHTTP>>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            disposables.add(disposable);
                        }

                        @Override
                        public void onNext(List<MicroPaymentsHTTP> microPaymentsList) {
                            DrabenoApp.setAvailableMicroPayments(microPaymentsList);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                            DrabenoApp.getRxMainBus().send(new RxMainBus.UpdateMicroSku());
                        }
                    });

        }
    }

    /**
     * Requests the private gallery (argument 100) only to learn its gallery id, then uploads the
     * file into it. A null result stops the chain with progress still shown; an error hides the
     * progress.
     */
    @Override
    public void getUserPrivateGallery(File pictureFile, int itemPosition, long identifier) {

        Observable<UserMediaHTTP> userMediaHTTPObservable = DrabenoApp.getMediaApiClientInterface()
                .getPrivateGallery(100);
        if (userMediaHTTPObservable != null) {
            userMediaHTTPObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Observer<UserMediaHTTP>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(UserMediaHTTP userMediaHTTP) {

                            if (userMediaHTTP != null) {
                                Timber.e("getUserPrivateGallery.onNext: %s", userMediaHTTP.getGalleryId());

                                uploadGalleryPicture(pictureFile,
                                        String.valueOf(userMediaHTTP.getGalleryId()), itemPosition, identifier);
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            chatView.enablePictureUploadProgress(false, itemPosition, identifier);
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                            Timber.e("getUserPrivateGallery.onComplete");
                        }
                    });
        }
    }



    @Override
    public void uploadGalleryPicture(File photoPictureFile, String galleryId, final int itemPosition, long identifier) {

        // Resets the item's buffered flag before the request body exists. Positions out of range,
        // including -1, are ignored here and in the progress callback.
        if (itemPosition != -1 && itemPosition < chatItemList.size()) {
            chatItemList.get(itemPosition).setUploadBuffered(false);
        }
        // The callback gets cumulative bytes written, so the percentage is transferred * 100 /
        // file length. For example, 250,000 of 1,000,000 bytes gives 25. View calls are posted to
        // the main thread with scheduleDirect.
        CountingFileRequestBody fileRequestBody = new CountingFileRequestBody(photoPictureFile, "image/*", transferred -> {

            if (itemPosition != -1 && itemPosition < chatItemList.size()) {
                long uploadPercent = transferred * 100 / photoPictureFile.length();

                // Nothing is shown until one pass reaches 100, which sets the flag. That same
                // callback then shows 100 and hides progress. If the body is written again, its
                // values from 0 to 100 are all shown.
                if (uploadPercent == 100) {
                    chatItemList.get(itemPosition).setUploadBuffered(true);
                }
                if (chatItemList.get(itemPosition).isUploadBuffered()) {
                    Timber.e("transferred.uploadPercent: %s", (int) uploadPercent);
                    if (uploadPercent == 0) {

                        AndroidSchedulers.mainThread().scheduleDirect(() -> chatView.enablePictureUploadProgress(true, itemPosition, identifier));

                    } else if (uploadPercent < 100) {

                        AndroidSchedulers.mainThread().scheduleDirect(() -> chatView.setPictureUploadPercent((int) uploadPercent, itemPosition, identifier));

                    } else if (uploadPercent == 100) {

                        AndroidSchedulers.mainThread().scheduleDirect(() -> {
                            chatView.setPictureUploadPercent((int) uploadPercent, itemPosition, identifier);
                            chatView.enablePictureUploadProgress(false, itemPosition, identifier);
                        });
                    }
                }
            }
        });

        // Cleared in onError or onComplete of the subscriber below, so sendingMSGs() reports busy
        // for the whole upload.
        sendingPIC = true;
        // The rotation sent to the server is always 0.
        int rotation = 0;

        // The server receives the file under the form field "fileData" with the file's own name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("fileData", photoPictureFile.getName(), fileRequestBody);
        Timber.e("uploadGalleryPicture.Part.file: %s", body.toString());

        Call call = DrabenoApp.getMediaApiClientInterface().uploadPhoto(body, galleryId, rotation);
        // call.execute() blocks, so it runs inside an Observable subscribed on the io scheduler.
        // The result branches post their view calls to the main thread, as the progress callback
        // does.
        Observable.<Void>create(emitter -> {
            try {
                Response<MediaUploadHTTP> response = call.execute();
                // Only a 200 with a display id counts as success. It sends the image message and
                // then refreshes the private photo count. A 200 without an id is treated as a
                // failure.
                if (response != null && response.code() == HTTP_OK) {

                    MediaUploadHTTP fileUploaded = response.body();
                    if (fileUploaded != null && !Utils.isNullOrEmpty(fileUploaded.getDisplayId())) {
                        Timber.e("uploadGalleryPicture.onNext: %s", fileUploaded.getDisplayId());
                        sendHttpPicture(fileUploaded.getDisplayId());
                        getPrivatePhotoCount();
                    } else {
                        AndroidSchedulers.mainThread().scheduleDirect(() -> chatView.photoUploadFailed(itemPosition, identifier));
                        Timber.e("uploadGalleryPicture.onNext:FAILED: NO_MEDIA_ID");
                    }

                }  else if (response != null && response.code() == HTTP_PAYMENT_REQUIRED) {
                    Timber.e("onResponse: HTTP_PAYMENT_REQUIRED CODE: %s", response.code());

                    AndroidSchedulers.mainThread().scheduleDirect(() -> chatView.photoLimiteReached(itemPosition, identifier));

                }else if (response != null && response.code() == HTTP_BAD_REQUEST) {
                    Timber.e("onResponse: HTTP_BAD_REQUEST CODE: %s", response.code());

                    AndroidSchedulers.mainThread().scheduleDirect(() -> chatView.photoUploadFailed(itemPosition, identifier));

                } else {
                    Timber.e("onResponse: HTTP_ERROR CODE: %s", response != null ? response.code() : " NOT FOUND");
                    AndroidSchedulers.mainThread().scheduleDirect(() -> chatView.photoUploadFailed(itemPosition, identifier));
                }
                // Reached after every branch above, so onComplete's photoUploadFinished also
                // follows the limit and failure calls.
                emitter.onComplete();

            } catch (Exception e) {
                // Exceptions from execute(), such as network errors, end up in onError, which
                // clears sendingPIC, hides progress and marks the photo failed.
                if (emitter != null && !emitter.isDisposed()) {
                    emitter.onError(e);
                    emitter.onComplete();
                }
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Void>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Void aVoid) {

            }

            @Override
            public void onError(Throwable error) {
                sendingPIC = false;
                error.printStackTrace();
                chatView.enablePictureUploadProgress(false, itemPosition, identifier);
                chatView.photoUploadFailed(itemPosition, identifier);
            }

            @Override
            public void onComplete() {

                sendingPIC = false;
                chatView.photoUploadFinished(itemPosition, identifier);

            }
        });

    }

    /**
     * The count is the size of the returned media list. A null or empty list leaves the view's
     * count unchanged instead of setting it to 0.
     */
    @Override
    public void getPrivatePhotoCount() {

        Observable<UserMediaHTTP> userMediaHTTPObservable = DrabenoApp.getMediaApiClientInterface().getPrivateGallery(100);
        if (userMediaHTTPObservable != null) {
            userMediaHTTPObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500L))
                    .subscribe(new Observer<UserMediaHTTP>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(UserMediaHTTP userMediaHTTP) {

                            if (userMediaHTTP != null) {
                                if (!Utils.isNullOrEmpty(userMediaHTTP.getMedia())) {
                                    chatView.setPrivatePhotoCount(userMediaHTTP.getMedia().size());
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



    /**
     * Builds "lat,lon" from the doubles' default text, so latitude 52.5 and longitude 13.4 become
     * "52.5,13.4", which the mapping step splits on the comma.
     */
    @Override
    public void shareLocation(Location location) {

        sendHttpLocation(location.getLatitude() + "," + location.getLongitude());
    }

    /**
     * Adds a location bubble immediately with the caller's identifier. Unlike addNewPicture it
     * starts no request; sending is left to shareLocation.
     */
    @Override
    public void addNewLocation(Location location, long identifier, boolean isMe) {

        ChatMessage chatMessage = new ChatMessage().setLoadMore(false);
        SimpleDateFormat ISODateFormat = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault());
        ISODateFormat.setTimeZone(TimeZone.getDefault());
        chatMessage.setDateSent(ISODateFormat.format(new Date()));
        chatMessage.setLocalTime(true);
        chatMessage.setMessageType("Location");
        chatMessage.setLocation(location);
        if (isMe) {
            chatMessage.setMe(true);
            chatMessage.setSentUserId(DrabenoApp.getUserId_2());
            chatMessage.setSentUserName(DrabenoApp.getUserName());
            chatMessage.setAvatarSeed(DrabenoApp.getUserPic());

        } else {
            chatMessage.setMe(false);
            chatMessage.setSentUserId(chattingWith.getId());
            chatMessage.setSentUserName(chattingWith.getUsername());
            chatMessage.setAvatarSeed(chattingWith.getSeed());
        }

        messagesList.add(chatMessage);

        ChatItem chatItem = new ChatItem().setChatMessage(chatMessage).setMapBoxKey(mapBoxKey)
                .withIdentifier(identifier);
        chatItemList.add(chatItem);

        chatView.addNewMessage(chatItem);

    }


    @Override
    public void refreshChatMessages() {

        // Makes sure the socket is connecting, so new messages can arrive by push after the HTTP
        // page.
        SocketManager socketManager = SocketManager.getInstance();
        if (socketManager != null) {

            if (!SocketManager.isAuthenticated()) {
                SocketManager.getInstance().connect();
            }
        }


        // The lists are replaced with new instances only when a partner exists; otherwise the old
        // lists and their contents stay.
        messageQueue = new HashMap<>();
        if (getChattingWith() != null) {
            messagesList = new ArrayList<>();
            chatItemList = new ArrayList<>();
            getChatMessages(0);

        }
    }

    /**
     * MAPPING RESULT MESSAGE ITEMS
     */
    @Override
    public Observable<List<ChatItem>> createHttpChatMessageItems(final List<ChatMessage> receivedMessages, boolean addToList, boolean checkLastId) {
        return Observable.create(emitter -> {

            int size;
            ChatMessage message;
            List<ChatItem> messageItems = new ArrayList<>();
            List<ChatMessage> newMessages = new ArrayList<>();
            String fromId;
            String sentUserId;
            String myUserId;
            String chattingWithId;
            String countryMsg;
            try {
                size = receivedMessages.size();

                for (int i = 0; i < size; i++) {
                    long identifier;

                    message = receivedMessages.get(i);
                    fromId = message.getFromId();
                    sentUserId = message.getSentUserId();
                    countryMsg = message.getIpCountry();
                    // Called once per message in order, so the activity link receives the last
                    // message's country last.
                    setIPCountry(countryMsg);
                    myUserId = DrabenoApp.getUserId_2();
                    UserInfo chattingWithCheck = DrabenoApp.getChattingWith();

                    if (chattingWithCheck != null) {

                        chattingWithId = getChattingWith().getId();

                        // Sender fields are rewritten only for the two directions between this
                        // user and chattingWith. Any other pairing keeps the isMe and sender
                        // values it arrived with.
                        if ((myUserId != null && chattingWithId != null) && (myUserId.equals(fromId)) && (chattingWithId.equals(sentUserId))) {

                            message.setMe(true);
                            message.setSentUserName(DrabenoApp.getUserName());
                            message.setAvatarSeed(DrabenoApp.getUserPic());
                            message.setSentUserId(myUserId);

                        } else if ((myUserId != null && chattingWithId != null) && (chattingWithId.equals(fromId)) && (myUserId.equals(sentUserId))) {

                            message.setMe(false);
                            message.setSentUserName(chattingWithCheck.getUsername());
                            message.setAvatarSeed(chattingWithCheck.getSeed());
                            message.setSentUserId(chattingWithId);
                        }

                        message.setFromId(fromId);

                        final String msgType = message.getMessageType();

                        if ("Location".equals(msgType)) {

                            String locationString = message.getMessage();
                            if (!Utils.isNullOrEmpty(locationString)) {
                                // Coordinates are parsed as floats, so "52.52,13.40" sets latitude
                                // 52.52 and longitude 13.4 at float precision.
                                String[] latlon = locationString.split(",");
                                if (latlon.length > 0) {

                                    Location location = new Location("");
                                    location.setLatitude(Float.parseFloat(latlon[0]));
                                    location.setLongitude(Float.parseFloat(latlon[1]));
                                    message.setLocation(location);
                                }
                            }

                        } else if ("Image".equals(msgType)) {

                            // This marker clears both text and seed, so the item has no picture to
                            // load; any other text is the picture seed.
                            if ("Not message Text".equals(message.getMessage())) {

                                message.setMessage("");
                                message.setSeed("");

                            } else {

                                message.setSeed(message.getMessage());
                            }

                        }

                        // Unread messages from the other side are marked read as soon as they are
                        // mapped, once per mapping.
                        if ((Utils.isNullOrEmpty(message.getDateRead())) && (!message.isMe())) {
                            sendHttpMessageRead(message.getMessageId());
                        }
                    }

                    String msgID;
                    boolean isNewMsg;

                    // Own messages get an empty id, so isNewMsg is false for them and lastMsgID
                    // never moves. In the addToList-only mode this means own messages are dropped.
                    if (addToList || checkLastId) {

                        msgID = "";

                        if (!message.isMe()) {
                            msgID = message.getMessageId();
                        }

                        isNewMsg = isNewMsg(msgID);

                        if (isNewMsg) {
                            setLastMsgID(msgID);
                        }

                    } else {

                        isNewMsg = false;
                    }

                    // A non-numeric message id throws here, which aborts the whole page through
                    // the catch below.
                    identifier = Long.parseLong(message.getMessageId());

                    if (!(checkLastId) && (addToList)) {
                        if (isNewMsg) {
                            newMessages.add(message);
                            ChatItem chatItem = new ChatItem().setChatMessage(message).setMapBoxKey(mapBoxKey)
                                    .withIdentifier(identifier);
                            messageItems.add(chatItem);
                        }
                    } else {

                        newMessages.add(message);
                        if (message.isLoadMore()) {
                            messageItems.add(new ChatItem().setMapBoxKey(mapBoxKey).setChatMessage(message).withIdentifier(identifier));
                        } else {
                            messageItems.add(new ChatItem().setMapBoxKey(mapBoxKey).setChatMessage(message).withIdentifier(identifier));
                        }
                    }

                }

                // The reference check stops a cache remap, where receivedMessages is messagesList
                // itself, from adding the list to itself.
                if (!newMessages.isEmpty() && receivedMessages != messagesList) {
                    if (addToList) {
                        messagesList.addAll(newMessages);
                    } else {
                        messagesList.addAll(0, newMessages);
                    }
                }


            } catch (Exception ex) {

                // After onError the emitter counts as disposed, so the partly built items are not
                // emitted below.
                if (!emitter.isDisposed()) {
                    emitter.onError(ex);
                }
            }


            // On success the view gets the whole page as one list, followed by completion, which
            // clears the busy flags in notifyChatMessages.
            if (!emitter.isDisposed()) {
                emitter.onNext(messageItems);
                emitter.onComplete();
            }
        });
    }

    /**
     * Removes at most one load-more placeholder from the head of each list. Each list is checked
     * on its own, so a placeholder in only one of them is still removed.
     */
    @Override
    public void removeLoadMoreItems() {

        if (!messagesList.isEmpty()) {
            if (messagesList.get(0) != null && messagesList.get(0).isLoadMore()) {
                messagesList.remove(0);
            }
        }
        if (!chatItemList.isEmpty()) {
            if (chatItemList.get(0) != null &&
                    chatItemList.get(0).getChatMessage() != null &&
                    chatItemList.get(0).getChatMessage().isLoadMore()) {
                chatItemList.remove(0);
            }
        }

    }


    /**
     * Subscribes to a mapping Observable and adds its items to chatItemList (an older page in
     * front) before handing them to the view. An empty result changes nothing. The mapping's end,
     * error or completion, clears gettingMSG and sendingMSG.
     */
    @Override
    public void notifyChatMessages(Observable<List<ChatItem>> responseDataObservable, boolean showNotify, boolean loadMore, boolean showRefresh) {

        // The mapping changes messagesList, so it runs on the main thread like every other change.
        responseDataObservable.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ChatItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<ChatItem> newItems) {

                        if (newItems != null && !newItems.isEmpty()) {

                            // An older page goes in front, as in messagesList and the view;
                            // other items are appended.
                            chatItemList.addAll(loadMore ? 0 : chatItemList.size(), newItems);

                            // The flags pass through unchanged: the first page sets showNotify,
                            // older pages set loadMore, and subscribe's cache remap sets
                            // showRefresh.
                            chatView.loadChat(newItems, showNotify, loadMore, showRefresh);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both flags are cleared whichever one the caller raised, so after an
                        // error sendingMSGs() reports idle unless a picture upload is still
                        // running.
                        gettingMSG = false;
                        sendingMSG = false;
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        gettingMSG = false;
                        sendingMSG = false;
                    }
                });
    }


}
