/*
 * Runs one chat room screen. Message pages are fetched from the chat API, turned into adapter
 * items off the main thread by createHttpChatRoomMessageItems, and then applied by
 * notifyChatMessages to the item list and the view, while socket messages and the user's own texts
 * are appended directly. A picture send runs in this order: compressPicture, emitPicture,
 * getUserPrivateGallery to obtain a gallery id, a multipart upload with progress, and finally
 * sendHttpPicture with the returned display id. The busy flags gettingMSG, sendingMSG and
 * sendingPIC are shared by these paths and read together by sendingMSGs(). Moderation (mute,
 * report, block), the room's user count, admin rights, paywall and micro-payment calls sit
 * alongside and report straight to the view or activity.
 */
package net.drabeno.chat.chatrooms.chat;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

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
import java.util.concurrent.CopyOnWriteArrayList;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.chatrooms.adapters.ChatRoomItem;
import net.drabeno.chat.http.CountingFileRequestBody;
import net.drabeno.chat.models.ChatPicture;
import net.drabeno.chat.models.ChatRoomMessage;
import net.drabeno.chat.models.ChatRoomMessagesHTTP;
import net.drabeno.chat.models.HttpStatus;
import net.drabeno.chat.models.MediaUploadHTTP;
import net.drabeno.chat.models.MessageSentResult;
import net.drabeno.chat.models.MicroPaymentsHTTP;
import net.drabeno.chat.models.RoomInfo;
import net.drabeno.chat.models.RoomUsersHTTP;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Presenter for one chat room: keeps two parallel lists, raw messages and adapter items, both
 * oldest-first, and pushes changes to the view. Every Rx subscription is added to one
 * CompositeDisposable, so unsubscribe() cancels pending requests without ending the presenter for
 * later reuse.
 */
public class ChatRoomPresenter implements ChatRoomContract.Presenter {

    /**
     * Copied onto every ChatRoomItem this presenter builds, whether the item comes from a socket
     * message, an own send or an HTTP page.
     */
    private String mapBoxKey = "";
    private ChatRoomContract.View chatView;
    private ChatRoomContract.ActivityLink mActivityLink;
    private CompositeDisposable disposables;
    /**
     * gettingMSG is set by getChatMessages and cleared when its page is empty, when the result is
     * null, on error, or when notifyChatMessages ends. sendingMSG is set only by subscribe's
     * rebuild path. sendingPIC spans one upload.
     */
    private boolean gettingMSG, sendingPIC, sendingMSG;
    /**
     * Holds the timestamp of the last non-empty page and is forwarded to the view each time it
     * changes.
     */
    private long mLastTimeStamp;
    private RoomInfo chattingRoom;
    /**
     * Raw messages, oldest first. createHttpChatRoomMessageItems adds to this list on the io
     * thread, while loadMessage and sendNewMessage add on the main thread. Because it is a
     * copy-on-write list, the loop in containsMessage iterates a snapshot and is not disturbed by
     * concurrent adds.
     */
    private List<ChatRoomMessage> roomMessagesList = new CopyOnWriteArrayList<>();
    /**
     * Adapter items in the same order as the view shows them. uploadGalleryPicture indexes into it
     * by the view's item position, so insertions at the front shift those positions.
     */
    private List<ChatRoomItem> chatRoomItemList = new ArrayList<>();
    private Map<Long, Integer> messageQueue = new HashMap<>();
    /**
     * Size of the participant list from the last users fetch, or 0 when that list came back empty.
     * It is reported to the activity when the fetch completes.
     */
    private int mTotalUsersInRoom = 0;


    /**
     * lastMsgID is the newest id from another user accepted by isNewMsg. adminRights stays empty
     * until getChatRoomsUsers fills it. Only items built in createHttpChatRoomMessageItems receive
     * adminRights; socket and own-send items do not.
     */
    private String lastMsgID,
            adminRights = "";

    /**
     * Registers itself with the view through setPresenter. No network work starts until
     * subscribe() is called.
     */
    public ChatRoomPresenter(ChatRoomContract.View chatView, RoomInfo chattingRoom, ChatRoomContract.ActivityLink link, String mapBoxKey) {
        this.chatView = chatView;
        this.mActivityLink = link;
        this.chattingRoom = chattingRoom;
        this.chatView.setPresenter(this);
        this.mapBoxKey = mapBoxKey;
        messageQueue = new HashMap<>();
        disposables = new CompositeDisposable();
    }

    @Override
    public String haveAdminRights() {
        return adminRights;
    }

    @Override
    public void setChattingRoom(RoomInfo roomInfo) {
        chattingRoom = roomInfo;
    }

    @Override
    public RoomInfo getChattingRoom() {

        return chattingRoom;
    }

    @Override
    public ChatRoomContract.ActivityLink getActivityLink() {

        return mActivityLink;
    }


    @Override
    public void subscribe() {
        if (chatRoomItemList != null && !chatRoomItemList.isEmpty()) {
            // Passing clearList true with both scroll flags false lets the view replace its rows
            // with the cached list instead of appending to them.
            chatView.loadChat(chatRoomItemList, false, false, true);
        } else if (roomMessagesList != null && !roomMessagesList.isEmpty()) {
            // Marks a send in progress so sendingMSGs() reports busy while the rebuild runs;
            // notifyChatMessages clears it when the rebuild ends.
            sendingMSG = true;
            // Both builder flags are false, so every message becomes an item but none is re-added
            // to roomMessagesList. The view is again told to clear before loading.
            notifyChatMessages(createHttpChatRoomMessageItems(roomMessagesList, false, false),
                    false,  false, true);
        } else {
            refreshChatMessages();
        }
        getPrivatePhotoCount();
        // Fetches the room's users with the filter "a"; the answer sets adminRights and the total
        // user count.
        getChatRoomsUsers(chattingRoom.getRoomName(), "a");
    }

    @Override
    public void unsubscribe() {
        if (this.disposables != null && !this.disposables.isDisposed()) {
            this.disposables.clear();
        }
    }

    @Override
    public void onTyping(String userID, boolean hide) {
        mActivityLink.onTyping(userID, hide);
    }

    @Override
    public void setLastMsgID(String msgID) {
        lastMsgID = msgID;
    }

    @Override
    public boolean validLastMsgId(String msgID) {
        return (!Utils.isNullOrEmpty(msgID) && !"0".equals(msgID));
    }


    @Override
    public boolean isNewMsg(String msgID) {
        boolean result,
                validId = validLastMsgId(msgID);

        if (Utils.isNullOrEmpty(lastMsgID) && validId) {
            Timber.e("isNewMsg.1: true - validId: %s - msgID: %s", validId, msgID);
            result = true;
        } else if (!validId) {
            Timber.e("isNewMsg.2: false - validId: %s - msgID: %s", validId, msgID);
            result = false;
        } else {
            // Both ids must parse as int. A non-numeric value or one outside int range throws
            // NumberFormatException to the caller.
            int lastId = Integer.parseInt(lastMsgID),
                    msgId = Integer.parseInt(msgID);

            result = msgId > lastId;
            Timber.e("isNewMsg.3: %s - lastId: %s - msgID: %s", result, lastId, msgID);
        }
        return result;
    }


    @Override
    public boolean sendingMSGs() {

        // True while a page fetch, a list rebuild or a picture upload is still running.
        return sendingMSG || sendingPIC || gettingMSG;
    }

    @Override
    public boolean isValidMessage(String roomName) {
        // Only an exact match with the current room's name passes. If the room name is null,
        // nothing passes.
        return (chattingRoom.getRoomName() != null && chattingRoom.getRoomName().equals(roomName));
    }

    @Override
    public void loadMessage(SocketMessage socketMessage) {
        if(isValidMessage(socketMessage.getRoomName())) {
            if(!containsMessage(roomMessagesList, socketMessage.getMsgId())) {

                Timber.e("loadMessage.umid:  %s - date: %s", socketMessage.getMsgId(), socketMessage.getDateSent());

                ChatRoomMessage msg = getChatRoomMessage(socketMessage);

                // The end is the newest end, where the view adds the row too; "load more" pages go
                // in at index 0.
                roomMessagesList.add(msg);

                // The socket message id becomes the item identifier. HTTP-built items use the same
                // numeric id, so one message gets one identifier on either path.
                long identifier = socketMessage.getMsgId();

                ChatRoomItem item =
                        new ChatRoomItem()
                                .setChatRoomMessage(msg)
                                .setMapBoxKey(mapBoxKey)
                                .withIdentifier(identifier);

                chatRoomItemList.add(item);

                chatView.addNewMessage(item);
            }
        }
    }

    @Override
    public void getChatMessages(long timeStamp) {
        if(chattingRoom != null && !Utils.isNullOrEmpty(chattingRoom.getRoomName())) {
            gettingMSG = true;
            DrabenoApp.getChatterApiClientInterface()
                    .getChatRoomMessages(chattingRoom.getRoomName(), timeStamp)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500))
                    .subscribe(new Observer<ChatRoomMessagesHTTP>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(ChatRoomMessagesHTTP result) {
                            if(result != null) {
                                // When the room has no seed, it is stored on the application with
                                // DrabenoApp.setChattingRoom.
                                if (Utils.isNullOrEmpty(chattingRoom.getSeed())) {
                                    DrabenoApp.setChattingRoom(chattingRoom);
                                }
                                // Guards against the lists being null when the page arrives, so
                                // the adds below cannot fail on a missing list.
                                if(roomMessagesList == null) {
                                    roomMessagesList = new CopyOnWriteArrayList<>();
                                }
                                if(chatRoomItemList == null) {
                                    chatRoomItemList = new ArrayList<>();
                                }
                                if(!result.isEmpty()) {
                                    mLastTimeStamp = result.getTimestamp();
                                    chatView.setLastTimeStamp(mLastTimeStamp);
                                    // For an older page, the leading load-more marker is removed
                                    // first so the new messages do not land behind it. The raw
                                    // list is filled here; the builder runs with both flags false
                                    // and its items go on top.
                                    if (timeStamp != 0) {
                                        removeLoadMoreItems();
                                        roomMessagesList.addAll(0, result.getMessages());
                                        notifyChatMessages(createHttpChatRoomMessageItems(result.getMessages(), false, false),
                                                false, true, false);
                                    } else {
                                        // For the first page, both lists are emptied and the
                                        // builder runs in firstLoad mode. That mode puts the
                                        // messages into the now-empty raw list, moves lastMsgID
                                        // forward, and asks the view to scroll down.
                                        roomMessagesList.clear();
                                        chatRoomItemList.clear();
                                        notifyChatMessages(createHttpChatRoomMessageItems(result.getMessages(), false, true),
                                                true,  false, false);
                                    }
                                } else {
                                    // gettingMSG is cleared here for an empty page; for a page
                                    // with messages notifyChatMessages clears it once it is built.
                                    gettingMSG = false;
                                }
                            } else {
                                // A null page stops the load-more spinner and clears the fetch
                                // flag, leaving both lists untouched.
                                chatView.setLoadMoreLoading(false);
                                gettingMSG = false;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Clearing the flag and spinner on failure stops sendingMSGs() from
                            // reporting busy forever.
                            gettingMSG = false;
                            chatView.setLoadMoreLoading(false);
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            chatView.autoCloseFragment();
        }
    }

    @Override
    public ChatRoomMessage getChatRoomMessage(SocketMessage socketMessage) {
        ChatRoomMessage chatRoomMessage = new ChatRoomMessage().setLoadMore(false);
        // Builds the fallback send time in the device zone. The month is not zero-padded, while
        // day, hour, minute and second are two digits.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getDefault());

        chatRoomMessage.setMessageType(socketMessage.getType());

        if("Location".equals(socketMessage.getType())) {
            chatRoomMessage.setLocation(socketMessage.getLocation());
        } else if("Image".equals(socketMessage.getType())){
            if ("Not message Text".equals(socketMessage.getData())) {
                return new ChatRoomMessage();
            } else {
                chatRoomMessage.setDrabenoGallery(socketMessage.isDrabenoGallery());
                chatRoomMessage.setSeed(socketMessage.getData());
            }
        } else {
            chatRoomMessage.setMessage(socketMessage.getData());
        }

        chatRoomMessage.setSenderId(socketMessage.getSenderId());
        chatRoomMessage.setSenderName(socketMessage.getUserName());
        // Stored as the decimal string of the long id, so containsMessage and Long.parseLong can
        // turn it back into the same number.
        chatRoomMessage.setMessageId(String.valueOf(socketMessage.getMsgId()));
        chatRoomMessage.setMe(socketMessage.isMe());

        // A server date is kept with localTime false. Without one, the device's current time is
        // used and localTime is set to true.
        if(!Utils.isNullOrEmpty(socketMessage.getDateSent())) {
            chatRoomMessage.setDateSent(socketMessage.getDateSent());
            chatRoomMessage.setLocalTime(false);
        } else {
            chatRoomMessage.setDateSent(dateFormat.format(new Date()));
            chatRoomMessage.setLocalTime(true);
        }

        chatRoomMessage.setAvatarSeed(socketMessage.getSeed());

        return chatRoomMessage;
    }

    @Override
    public boolean containsMessage(List<ChatRoomMessage> chatMessages, long messageId) {
        boolean result = false;
        if(messageId != 0) {
            for (ChatRoomMessage cm : chatMessages) {
                if (cm != null) {
                    if (!Utils.isNullOrEmpty(cm.getMessageId())) {
                        if (Long.parseLong(cm.getMessageId()) == messageId) {
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }


    @Override
    public void sendHttpMessage(String message) {
        if(!Utils.isNullOrEmpty(message) && chattingRoom != null && !Utils.isNullOrEmpty(chattingRoom.getRoomName())) {
            RequestBody body = RequestBody.create(message, MediaType.parse("text/plain; charset=utf-8"));
            Observable<MessageSentResult> observable = DrabenoApp.getChatterApiClientInterface()
                    .sendRoomMessage(chattingRoom.getRoomName(), "Text", body);
            if(observable != null) {
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new RxRetryWithDelay(16, 500))
                        .subscribe(new Observer<MessageSentResult>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(MessageSentResult status) {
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
        } else {
            chatView.showErrorToast(R.string.error_unexpected);
        }
    }

    @Override
    public void sendHttpPicture(String path) {
        if(!Utils.isNullOrEmpty(path) && chattingRoom != null && !Utils.isNullOrEmpty(chattingRoom.getRoomName())) {
            // The body is the string passed in (uploadGalleryPicture passes the upload's display
            // id), not the image bytes, and it is sent with type "Image".
            RequestBody body = RequestBody.create(path, MediaType.parse("text/plain; charset=utf-8"));
            Observable<MessageSentResult> observable = DrabenoApp.getChatterApiClientInterface()
                    .sendRoomMessage(chattingRoom.getRoomName(), "Image", body);
            if(observable != null) {
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new RxRetryWithDelay(16, 500))
                        .subscribe(new Observer<MessageSentResult>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(MessageSentResult status) {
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
        } else {
            chatView.showErrorToast(R.string.error_unexpected);
        }
    }

    @Override
    public void sendHttpLocation(String coordinates) {
        if(!Utils.isNullOrEmpty(coordinates) && chattingRoom != null && !Utils.isNullOrEmpty(chattingRoom.getRoomName())) {
            // The body is the "lat,lon" text built by shareLocation. When it comes back in a page,
            // createHttpChatRoomMessageItems splits it on the comma.
            RequestBody body = RequestBody.create(coordinates, MediaType.parse("text/plain; charset=utf-8"));
            Observable<MessageSentResult> observable = DrabenoApp.getChatterApiClientInterface()
                    .sendRoomMessage(chattingRoom.getRoomName(), "Location", body);
            if(observable != null) {
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new RxRetryWithDelay(16, 500))
                        .subscribe(new Observer<MessageSentResult>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(MessageSentResult status) {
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
        } else {
            chatView.showErrorToast(R.string.error_unexpected);
        }
    }


    @Override
    public void sendHttpMessageRead(String msgId) {
        Call<ResponseBody> callObservable = DrabenoApp.getChatterApiClientInterface()
                .markMessageRead(msgId);
        if(callObservable != null) {

            callObservable.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Timber.i("sendHttpMessageRead.onResponse: %s - isSuccessful %s", response.code(), response.isSuccessful());
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }


    @Override
    public void sendNewMessage(String msgToSend) {

        ChatRoomMessage msg = new ChatRoomMessage().setLoadMore(false);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getDefault());
        msg.setDateSent(dateFormat.format(new Date()));
        msg.setLocalTime(true);

        msg.setMessageType("Text");
        msg.setMessage(msgToSend);
        msg.setMe(true);

        msg.setSenderId(DrabenoApp.getUserId_2());
        msg.setSenderName(DrabenoApp.getUserName());
        msg.setSenderImage(DrabenoApp.getUserPic());

        // Own messages are appended at the end, the newest end, as socket messages are.
        roomMessagesList.add(msg);

        // Takes the high 64 bits of a random UUID. This identifier only has to differ from the
        // other items; it cannot be parsed back into a message id.
        long identifier = UUID.randomUUID().getMostSignificantBits();

        ChatRoomItem item = new ChatRoomItem()
                .setChatRoomMessage(msg)
                .setMapBoxKey(mapBoxKey)
                .withIdentifier(identifier);

        chatRoomItemList.add(item);

        chatView.addNewMessage(item);

        sendHttpMessage(msgToSend);
    }

    @Override
    public void compressPicture(final File file, final int itemPosition, final long itemIdentifier) {
        if(file != null && DrabenoApp.getVisibleActivity() != null) {
            try {
                Timber.e("compressPicture.init: %s", file.getAbsolutePath());
                new Compressor(DrabenoApp.instance().getBaseContext())
                        .compressToFileAsFlowable(file)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                file1 -> {
                                    Timber.e("compressPicture.accept: %s", file1.getAbsolutePath());
                                    emitPicture(file1, itemPosition, itemIdentifier);
                                },
                                throwable -> {
                                    throwable.printStackTrace();
                                    Timber.e("compressPicture.onError: %s", throwable.getMessage());
                                    emitPicture(file, itemPosition, itemIdentifier);
                                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            chatView.showErrorToast(R.string.error_unexpected);
        }
    }

    @Override
    public void emitPicture(File picture, int itemPosition, long itemIdentifier) {
        // Passes the picture to getUserPrivateGallery, which looks up the gallery id the upload
        // needs.
        getUserPrivateGallery(picture, itemPosition, itemIdentifier);
    }

    @Override
    public void sendPaywallShown(int featureId) {
        Call<ResponseBody> callObservable = DrabenoApp.getProfileApiClientInterface()
                .paywallShown(featureId);
        if(callObservable != null) {
            callObservable.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null) {
                        Timber.i("sendPaywallShown.onResponse: %s - isSuccessful %s", response.code(), response.isSuccessful());
                        if(response.code() == 200 || response.code() == 204 || response.isSuccessful()) {
                            chatView.getAvailableMicroPayments();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    @Override
    public void getAvailableMicroPayments(String countryCode) {
        Observable<List<MicroPaymentsHTTP>> observable = DrabenoApp.getBillingApiClientInterface()
                .getMicroPayments(countryCode, DrabenoApp.getUserId_2());
        if(observable != null) {
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500))
                    .subscribe(new Observer<List<MicroPaymentsHTTP>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(List<MicroPaymentsHTTP> microPayments) {
                            DrabenoApp.setAvailableMicroPayments(microPayments);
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

    @Override
    public void getUserPrivateGallery(File picture, final int itemPosition, final long itemIdentifier) {
        Observable<UserMediaHTTP> observable = DrabenoApp.getMediaApiClientInterface()
                .getPrivateGallery(100);
        if(observable != null) {
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500))
                    .subscribe(new Observer<UserMediaHTTP>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(UserMediaHTTP media) {
                            if(media != null) {
                                Timber.e("getUserPrivateGallery.onNext: %s", media.getGalleryId());
                                uploadGalleryPicture(picture, String.valueOf(media.getGalleryId()), itemPosition, itemIdentifier);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            chatView.enablePictureUploadProgress(false, itemPosition, itemIdentifier);
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }


    @Override
    public void uploadGalleryPicture(final File picture, final String galleryId, final int itemPosition, final long itemIdentifier) {
        // Clears the buffered mark before the body is written. Progress is only shown after the
        // mark is set again below.
        if ((itemPosition != -1) && (itemPosition < chatRoomItemList.size())) {
            chatRoomItemList.get(itemPosition).setUploadBuffered(false);
        }

        // Runs on the thread writing the body, the io thread here, so view calls are posted to
        // main. Updates before the first full pass are dropped: the first 100% sets the buffered
        // mark and posts 100 with the progress hidden. Any later pass posts 0 to show progress,
        // 1–99 as percents, and 100 to hide it again.
        CountingFileRequestBody requestBody = new CountingFileRequestBody(picture, "image/*", transferred -> {
            if ((itemPosition != -1) && (itemPosition < chatRoomItemList.size())) {
                int uploadedPercent;
                // Uses integer division, so 512 of 2048 bytes gives 25. The file must not be
                // empty, because a zero length makes this long division throw ArithmeticException.
                uploadedPercent = (int) (transferred * 100 / picture.length());
                if (uploadedPercent == 100) {
                    chatRoomItemList.get(itemPosition).setUploadBuffered(true);
                }
                if (chatRoomItemList.get(itemPosition).isUploadBuffered()) {
                    Timber.e("transferred.uploadPercent: %s", uploadedPercent);
                    if (uploadedPercent == 0) {
                        AndroidSchedulers.mainThread().scheduleDirect(() -> chatView.enablePictureUploadProgress(true, itemPosition, itemIdentifier));
                    } else if (uploadedPercent < 100) {
                        AndroidSchedulers.mainThread().scheduleDirect(() -> chatView.setPictureUploadPercent(uploadedPercent, itemPosition, itemIdentifier));
                    } else if (uploadedPercent == 100) {
                        AndroidSchedulers.mainThread().scheduleDirect(() -> {
                            chatView.setPictureUploadPercent(uploadedPercent, itemPosition, itemIdentifier);
                            chatView.enablePictureUploadProgress(false, itemPosition, itemIdentifier);
                        });
                    }
                }
            }
        });

        // Set on every upload and cleared when the upload ends.
        this.sendingPIC = true;

        // Sends the file under the form field "fileData", using the file's own name.
        MultipartBody.Part part = MultipartBody.Part.createFormData(
                "fileData",
                picture.getName(),
                requestBody);

        Timber.e("uploadGalleryPicture.Part.file: %s", part.toString());

        // Only a Call is built here. It runs when the Observable below is subscribed.
        final Call<MediaUploadHTTP> callObservable = DrabenoApp.getMediaApiClientInterface()
                .uploadPhoto(part, galleryId, 0);

        // The Retrofit call runs synchronously inside the Observable so it runs on the io
        // scheduler; view callbacks in this block are posted to the main thread.
        Observable.<Void>create(emitter -> {
            try {
                Response<MediaUploadHTTP> response = callObservable.execute();

                // On 200 with a display id, the image message is sent and the photo count
                // refreshed. Both calls start their own chains from this io thread.
                if(response != null && response.code() == 200) {
                    MediaUploadHTTP result = response.body();

                    if (result != null && !Utils.isNullOrEmpty(result.getDisplayId())) {

                        Timber.e("uploadGalleryPicture.onNext: %s", result.getDisplayId());
                        sendHttpPicture(result.getDisplayId());
                        getPrivatePhotoCount();

                    } else {
                        AndroidSchedulers.mainThread().scheduleDirect(() -> chatView.photoUploadFailed(itemPosition, itemIdentifier));
                        Timber.e("uploadGalleryPicture.onNext:FAILED: NO_MEDIA_ID");
                    }

                }   else  if(response != null && response.code() == 402) {
                    Timber.e("onResponse: HTTP_PAYMENT_REQUIRED CODE: %s", response.code());
                    AndroidSchedulers.mainThread().scheduleDirect(() -> chatView.photoLimiteReached(itemPosition, itemIdentifier));
                }   else  if(response != null && response.code() == 400) {
                    Timber.e("onResponse: HTTP_BAD_REQUEST CODE: %s", response.code());
                    AndroidSchedulers.mainThread().scheduleDirect(() -> chatView.photoUploadFailed(itemPosition, itemIdentifier));
                }   else  {
                    Timber.e("onResponse: HTTP_ERROR CODE: %s", ((response != null) ? response.code() : " NOT FOUND"));
                    AndroidSchedulers.mainThread().scheduleDirect(() -> chatView.photoUploadFailed(itemPosition, itemIdentifier));
                }
                // Completion follows every handled response, even the failure ones above, so
                // photoUploadFinished also runs after photoUploadFailed or photoLimiteReached.
                emitter.onComplete();
            } catch(Exception e) {
                // After onError the create emitter ignores further signals, so the onComplete that
                // follows has no effect.
                if(emitter != null && !emitter.isDisposed()) {
                    emitter.onError(e);
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Void response) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        sendingPIC = false;
                        e.printStackTrace();
                        chatView.enablePictureUploadProgress(false, itemPosition, itemIdentifier);
                        chatView.photoUploadFailed(itemPosition, itemIdentifier);

                    }

                    @Override
                    public void onComplete() {
                        sendingPIC = false;
                        chatView.photoUploadFinished(itemPosition, itemIdentifier);
                    }
                });
    }


    @Override
    public void getPrivatePhotoCount() {
        Observable<UserMediaHTTP> observable = DrabenoApp.getMediaApiClientInterface()
                .getPrivateGallery(100);
        if(observable != null) {
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500))
                    .subscribe(new Observer<UserMediaHTTP>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(UserMediaHTTP media) {
                            if(media != null && !Utils.isNullOrEmpty(media.getMedia())) {
                                chatView.setPrivatePhotoCount(media.getMedia().size());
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
    public void shareLocation(Location location) {
        // Joins the coordinates as doubles: latitude 52.5 and longitude 13.4 give "52.5,13.4".
        sendHttpLocation(location.getLatitude() + "," + location.getLongitude());
    }

    @Override
    public void addNewLocation(Location location, long itemIdentifier, boolean isSelf) {
    }

    @Override
    public void addNewPicture(ChatPicture picture, long itemIdentifier, boolean isSelf) {
    }

    @Override
    public void sendPicture(Context context, final Uri uri, final boolean deletePicture) {
    }

    @Override
    public void refreshChatMessages() {
        if(SocketManager.getInstance() != null && !SocketManager.isAuthenticated()) {
            SocketManager.getInstance().connect();
        }
        messageQueue = new HashMap<>();
        if(getChattingRoom() != null) {
            roomMessagesList = new CopyOnWriteArrayList<>();
            chatRoomItemList = new ArrayList<>();
            getChatMessages(0);
        }
    }


    @Override
    public Observable<List<ChatRoomItem>> createHttpChatRoomMessageItems(List<ChatRoomMessage> messages,
                                                                         boolean newMessages,
                                                                         boolean firstLoad) {
        return Observable.create(e -> {
            final List<ChatRoomItem> updatedItems = new ArrayList<>();

            List<ChatRoomMessage> newMessagesList = new ArrayList<>();
            try {
                // Last id received from another user; kept across messages
                String mID = "";

                // Each message is changed in place: isMe and the avatar seed for this room, a
                // parsed location, or an image seed.
                for (int i = 0, size = messages.size(); i < size; i++) {
                    final ChatRoomMessage message = messages.get(i);

                    final String senderId = message.getSenderId(),
                            repliesTo = message.getRepliesTo(),
                            roomName = message.getRoom(),
                            mUserBareId = DrabenoApp.getUserId_2(),
                            mChatRoomName = getChattingRoom().getRoomName();


                    // A message whose room is not the current one keeps whatever isMe and avatar
                    // it already had.
                    if (mUserBareId != null && mChatRoomName != null && mUserBareId.equals(senderId) && mChatRoomName.equals(roomName)) {
                        message.setMe(true);
                        message.setSenderName(message.getSenderName());
                        message.setSenderId(mUserBareId);
                        message.setAvatarSeed(message.getSenderImage());
                    } else if (mUserBareId != null && mChatRoomName != null && !mUserBareId.equals(senderId) && mChatRoomName.equals(roomName)) {
                        message.setMe(false);
                        message.setAvatarSeed(message.getSenderImage());
                    }


                    final String messageType = message.getMessageType();

                    if ("Location".equals(messageType)) {
                        String msg = message.getMessage();

                        if (!Utils.isNullOrEmpty(msg)) {
                            // For "52.5,13.4", latitude 52.5 and longitude 13.4 are parsed as
                            // float. Text with no comma throws at split[1], and the outer catch
                            // turns that into onError.
                            String[] split = msg.split(",");
                            if (split.length > 0) {
                                final Location location = new Location("");
                                location.setLatitude(Float.parseFloat(split[0]));
                                location.setLongitude(Float.parseFloat(split[1]));

                                message.setLocation(location);
                            }
                        }
                    } else if ("Image".equals(messageType)) {
                        // That marker text empties both the text and the seed; any other text
                        // becomes the image seed.
                        if ("Not message Text".equals(message.getMessage())) {
                            message.setMessage("");
                            message.setSeed("");
                        } else {
                            message.setSeed(message.getMessage());
                        }
                    }


                    boolean isNewMsg = false;


                    // mID is updated only by other users' messages, so an own message re-checks
                    // the last one. For ids 10 (other), 11 (own) and 12 (other) with no lastMsgID:
                    // 10 is new and stored, 11 re-tests 10 and gives false, and 12 is new.
                    if (newMessages || firstLoad) {
                        if (!message.isMe()) {
                            mID = message.getMessageId();
                        }
                        isNewMsg = isNewMsg(mID);

                        if (isNewMsg) {
                            setLastMsgID(mID);
                        }
                    }

                    // Every message must carry a numeric id. A missing or non-numeric one throws,
                    // and the catch turns that into onError.
                    long identifier = Long.parseLong(message.getMessageId());

                    // Both branches below build the same item, so load-more markers and normal
                    // messages look the same here.
                    if(firstLoad || !newMessages) {
                        Timber.e("call.firstLoad: %s - newMessages %s - msgId %s", firstLoad, newMessages, message.getMessageId());
                        newMessagesList.add(message);

                        ChatRoomItem item;

                        if (message.isLoadMore()) {
                            item = new ChatRoomItem()
                                    .setMapBoxKey(mapBoxKey)
                                    .setAdminRights(adminRights)
                                    .setChatRoomMessage(message)
                                    .withIdentifier(identifier);

                        } else {
                            item = new ChatRoomItem()
                                    .setMapBoxKey(mapBoxKey)
                                    .setAdminRights(adminRights)
                                    .setChatRoomMessage(message)
                                    .withIdentifier(identifier);
                        }

                        updatedItems.add(item);

                    } else if(isNewMsg){
                        Timber.e("call.isNewMsg: %s %s",isNewMsg, message.getMessageId());

                        newMessagesList.add(message);

                        ChatRoomItem item = new ChatRoomItem()
                                .setAdminRights(adminRights)
                                .setChatRoomMessage(message)
                                .setMapBoxKey(mapBoxKey)
                                .withIdentifier(identifier);

                        updatedItems.add(item);
                    }
                }

                Timber.e("call.lastMsgID: %s", lastMsgID);

                // Messages for newMessages go after the current list, a first load's in front.
                // getChatMessages already added older pages before this call, and a rebuild's
                // messages are the list itself, so neither is added again.
                if (!newMessagesList.isEmpty()) {
                    if (newMessages) {
                        roomMessagesList.addAll(newMessagesList);
                    } else if (firstLoad) {
                        roomMessagesList.addAll(0, newMessagesList);
                    }
                }
            } catch (Exception ex) {
                // After onError the emitter counts as disposed, so the check below skips emitting
                // the partial list.
                if(!e.isDisposed()) {
                    e.onError(ex);
                }
            }
            if(!e.isDisposed()) {
                e.onNext(updatedItems);
                e.onComplete();
            }
        });
    }

    @Override
    public void muteUser(String userId, int hours, final String muteType, String roomName, String reason) {
        if(!Utils.isNullOrEmpty(userId)) {

            Observable<ResponseBody> response;

            RequestBody body = RequestBody.create(reason, MediaType.parse("text/plain; charset=utf-8"));
            if("Room".equals(muteType)) {
                response = DrabenoApp.getChatterApiClientInterface()
                        .muteRoomUser(roomName, userId, hours, body);
            } else {
                response = DrabenoApp.getChatterApiClientInterface()
                        .muteUser(userId, hours, body);
            }
            if(response != null) {
                response.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new RxRetryWithDelay(16, 500))
                        .subscribe(new Observer<ResponseBody>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(ResponseBody status) {
                                chatView.showToast(R.string.user_muted);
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
        } else {
            chatView.showErrorToast(R.string.error_unexpected);
        }
    }

    @Override
    public void removeLoadMoreItems() {
        // Checks only index 0 of each list, each on its own, and removes at most one load-more
        // marker from each.
        if(!roomMessagesList.isEmpty()
                && roomMessagesList.get(0) != null
                && roomMessagesList.get(0).isLoadMore()) {

            roomMessagesList.remove(0);
        }
        if(!chatRoomItemList.isEmpty()
                && chatRoomItemList.get(0) != null
                && chatRoomItemList.get(0).getChatRoomMessage() != null
                && chatRoomItemList.get(0).getChatRoomMessage().isLoadMore()) {

            chatRoomItemList.remove(0);
        }
    }

    @Override
    public void notifyChatMessages(Observable<List<ChatRoomItem>> items, boolean smoothScrollDown, boolean addOnTop, boolean clearList) {
        items.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ChatRoomItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<ChatRoomItem> result) {
                        if (result != null && !result.isEmpty()) {
                            // An older page goes in front of the item list, as in the view; other
                            // results are appended.
                            chatRoomItemList.addAll(addOnTop ? 0 : chatRoomItemList.size(), result);
                            chatView.loadChat(result, smoothScrollDown, addOnTop, clearList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The build's end, failed or not, clears the fetch and rebuild flags.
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


    @Override
    public void getChatRoomsUsers(String mRoomName, String filter) {

        Timber.e("getChatRoomsList: %s", mRoomName);

        Observable<RoomUsersHTTP> observable = DrabenoApp.getChatterApiClientInterface()
                .getChatRoomUsers(mRoomName, filter);
        if(observable != null) {
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RxRetryWithDelay(16, 500))
                    .subscribe(new Observer<RoomUsersHTTP>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(RoomUsersHTTP usersInRoom) {
                            if(usersInRoom != null) {
                                adminRights = usersInRoom.getAdminRights();
                                chatView.setModerationMenuAccess(adminRights);
                                if (!usersInRoom.isEmpty()) {
                                    mTotalUsersInRoom = usersInRoom.getParticipants().size();
                                } else {
                                    mTotalUsersInRoom = 0;
                                }
                            }
                            Timber.e("roomName: %s - TotalUsersInRoom: %s", mRoomName, mTotalUsersInRoom);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                            mActivityLink.updateTotalRoomUsers(mTotalUsersInRoom);
                        }
                    });

        }
    }

    @Override
    public void reportUser (final String userId, final int reportReason, final String comment) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("ProfileId", userId);
            postData.put("ReportReason", reportReason);
            postData.put("Comments", comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData.toString());
        final Call<HttpStatus> observable = DrabenoApp.getProfileApiClientInterface()
                .reportUser(body);
       if(observable != null) {
            observable.enqueue(new Callback<HttpStatus>() {
                @Override
                public void onResponse(Call<HttpStatus> call, Response<HttpStatus> response) {
                    if (response != null) {
                        if(response.code() == 200 || response.code() == 204 || response.isSuccessful()) {
                            chatView.onUserReported(true);
                        } else {
                            chatView.onUserReported(false);
                        }
                    }
                }
                @Override
                public void onFailure(Call<HttpStatus> call, Throwable t) {
                    chatView.showToast(R.string.hint_report_sending_failed);
                }
            });
        }
    }

    @Override
    public void blockUser(String userId) {
        Call<HttpStatus> callObservable = DrabenoApp.getProfileApiClientInterface()
                .blockUser(userId);
        if(callObservable != null) {
            callObservable.enqueue(new Callback<HttpStatus>() {
                @Override
                public void onResponse(Call<HttpStatus> call, Response<HttpStatus> response) {
                    HttpStatus httpStatus = response.body();
                    if(response.code() == 200) {
                        chatView.onUserBlocked();
                    } else if(response.code() == 402) {
                        chatView.showToast(R.string.block_limit_hint);
                    } else {
                        chatView.showToast(R.string.block_failed);
                        Timber.e("blockUser.onResponse.code: %s", response.code());
                    }
                }

                @Override
                public void onFailure(Call<HttpStatus> call, Throwable t) {
                    t.printStackTrace();
                    chatView.showToast(R.string.block_failed);
                }
            });
        }
    }
}
