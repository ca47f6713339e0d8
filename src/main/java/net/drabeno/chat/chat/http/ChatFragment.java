/*
 * Shows one conversation and passes user actions and bus events to the ChatContract presenter,
 * which calls back through the view methods to fill and update the list. Two Rx buses are
 * subscribed for the fragment's whole life, while the presenter is subscribed only between
 * onResume and onPause. Paging runs from the top: reaching the first row asks for messages before
 * the stored timestamp, and loadChat puts the older page above the rows already shown. The
 * read-receipts paywall is a chain: a read receipt without the feature sends ShowPaywall, the
 * presenter records it, offers are fetched, and the UpdateMicroSku answer opens the purchase
 * dialog.
 */
package net.drabeno.chat.chat.http;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.appdata.DrabenoConstants;
import net.drabeno.chat.chat.adapters.ChatItem;
import net.drabeno.chat.chat.adapters.DialogPlusAdapter;
import net.drabeno.chat.gallery_picker.GalleryPickerActivity;
import net.drabeno.chat.membership.micro.MicroPaymentDialog;
import net.drabeno.chat.services.LocationService;
import net.drabeno.chat.socket.SocketManager;
import net.drabeno.chat.socket.model.SocketMessage;
import net.drabeno.chat.utils.RxChatBus;
import net.drabeno.chat.utils.RxMainBus;
import net.drabeno.chat.utils.Utils;

import timber.log.Timber;

/**
 * The conversation view: messages (oldest at the top), the input row and the picture, location
 * and paywall flows. The view methods for upload results and progress hop to the main thread
 * first, so they may be called from any thread.
 */
public class ChatFragment extends Fragment implements ChatContract.View {

    /**
     * Request code for the own-gallery picker; must differ from the camera and device-gallery codes.
     */
    private static final int DRABENO_GALLERY_REQUEST_CODE = 25436;

    @BindView(R.id.chatview_parent) protected RelativeLayout chatview_parent;
    @BindView(R.id.rv_chat) protected RecyclerView mRecyclerView;
    @BindView(R.id.txtMessageToSend) protected EditText txtMessageToSend;
    @BindView(R.id.btnSendMessage) protected ImageButton btnSend;
    @BindView(R.id.btnTakePicture) protected ImageButton btnTakePicture;
    @BindView(R.id.btnGetPicture) protected ImageButton btnGetPicture;
    @BindView(R.id.btnShareLocation) protected ImageButton btnShareLocation;

    /**
     * Stays null until the presenter registers through setPresenter, so most entry points test it
     * before use.
     */
    private ChatContract.Presenter mPresenter;
    private ChatContract.ActivityLink mActivityLink;
    /**
     * Holds both bus subscriptions; created in onCreate and disposed in onDestroy, so it follows
     * the fragment, not its view.
     */
    private CompositeDisposable disposables;
    /**
     * Main-thread handler that runOnUi posts to; cancelMessagesChecker empties it, which also
     * drops runOnUi tasks still waiting.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private FastItemAdapter<ChatItem> mFastItemAdapter;
    /**
     * Ids of messages already placed in the list; a plain list, so an id added twice is stored
     * twice and lookups scan it in order.
     */
    private List<Long> chatsMessagesLoaded = new ArrayList<>();
    /**
     * Set by the presenter; the scroll listener hands it back when the top is reached to ask for
     * older messages.
     */
    private long mLastTimeStamp;
    /**
     * True when the last page had at least ITEMS_PER_PAGE items, so an older page may exist; a
     * shorter page stops further top requests.
     */
    private boolean mHaveMore;
    /**
     * Blocks a second page request while one is loading; set before the request, cleared when the
     * older page lands or by removeLoadMoreItem.
     */
    private boolean mLoadMoreLoading;
    /**
     * Starts true and only disableLastMessageSeen turns it off; while false reportMessageSeen
     * sends nothing.
     */
    private boolean mLastMessageSeen = true;
    private int mPrivatePhotoCount;
    /**
     * Starts at 0, so the first keystroke sends a notice once the peer is known.
     */
    private long mLastTypingSent;
    /**
     * True only between asking for offers and their UpdateMicroSku answer, so an UpdateMicroSku
     * sent for any other reason opens no dialog.
     */
    private boolean mPaywallPending;
    /**
     * Never reset here, so ShowPaywall goes out at most once per fragment instance, however many
     * read receipts arrive.
     */
    private boolean mPaywallOffered;

    private DialogPlus mPictureDialog;
    /**
     * Target of the last camera request; kept in a field because a capture into EXTRA_OUTPUT does
     * not name the file in its result.
     */
    private File mPhotoFile;

    public ChatFragment() {
    }

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    public void setActivityLink(ChatContract.ActivityLink activityLink) {
        mActivityLink = activityLink;
    }

    @Override
    public ChatContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void setPresenter(ChatContract.Presenter presenter) {
        // Called from the presenter's constructor before its other fields are set: only store it.
        mPresenter = presenter;
    }

    @Override
    public Context getViewContext() {
        return getActivity();
    }

    @Override
    public boolean isActivityAlive() {
        // All five checks must pass; callbacks landing after the fragment left its activity, or
        // while the activity is finishing, use it to skip view work.
        return (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && !isDetached() && isAdded());
    }

    /**
     * Runs view work on the main thread, whichever thread calls the view method.
     */
    private void runOnUi(Runnable runnable) {
        // On the main thread the work runs before the call returns; from any other thread it is
        // queued and runs later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else mHandler.post(runnable);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        ButterKnife.bind(this, rootView);

        // Must follow bind, since it attaches the adapter to the RecyclerView just bound.
        initializeFastAdapter();

        btnSend.setOnClickListener(v -> sendMessage());
        btnTakePicture.setOnClickListener(v -> takePhoto());
        btnGetPicture.setOnClickListener(v -> pickPicture());
        btnShareLocation.setOnClickListener(v -> sendLocation());
        txtMessageToSend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count > 0 means characters were inserted; deletions and the clearing after a
                // send have count 0 and send no notice.
                if (count > 0) sendTyping();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return rootView;
    }

    /**
     * The adapter outlives the view (the fragment is retained), so a new RecyclerView gets the
     * same adapter back.
     */
    private void initializeFastAdapter() {
        // Built once; later calls only reattach it to the new RecyclerView.
        if (mFastItemAdapter == null) {
            mFastItemAdapter = new FastItemAdapter<>();
            mFastItemAdapter.withOnLongClickListener((v, adapter, item, position) -> {
                // Only text messages are copied; returning false leaves the long press of any
                // other row unconsumed.
                if (item.getChatMessage() != null && "Text".equals(item.getChatMessage().getMessageType())) {
                    copyContent(item.getChatMessage().getMessage());
                    return true;
                }
                return false;
            });
        }
        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            // Stacking from the end keeps a short conversation at the bottom, next to the input
            // row.
            layoutManager.setStackFromEnd(true);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mFastItemAdapter);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Reaching the top asks for the next older page.
                    if (dy < 0 && !recyclerView.canScrollVertically(-1) && mHaveMore && !mLoadMoreLoading && mPresenter != null) {
                        // The flag goes up before the request so further scroll events during the
                        // load do not repeat it; dy < 0 limits this to upward scrolls and
                        // canScrollVertically(-1) false means the first row is at the top.
                        setLoadMoreLoading(true);
                        mPresenter.getChatMessages(getLastTimeStamp());
                    }
                }
            });
        }
    }

    /**
     * The fragment is retained: it listens to the buses from creation to destruction, so socket
     * events that come while another screen covers the chat are not lost.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new CompositeDisposable();
        // observeOn delivers on the main thread, so onChatEvent may touch the adapter directly; an
        // error is printed and ends that subscription.
        disposables.add(DrabenoApp.getRxChatBus().toObserverable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onChatEvent, Throwable::printStackTrace));
        disposables.add(DrabenoApp.getRxMainBus().toObserverable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // The micro-payments asked for by the paywall have arrived.
                    if (event instanceof RxMainBus.UpdateMicroSku && mPaywallPending) {
                        // Cleared before showing, so a second UpdateMicroSku opens no second
                        // dialog.
                        mPaywallPending = false;
                        startMicroPaymentView();
                    }
                }, Throwable::printStackTrace));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is missing while ChatActivity still fetches the peer's profile; it loads
        // the messages itself once built.
        if (mPresenter != null) mPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: the presenter listens only while the screen is in front.
        if (mPresenter != null) mPresenter.unsubscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this neither bus reaches onChatEvent or the paywall handler.
        disposables.dispose();
    }

    private void onChatEvent(Object event) {
        // Events that arrive before the presenter is set are dropped, not queued.
        if (mPresenter == null) return;
        if (event instanceof SocketMessage) {
            loadSocketMessage((SocketMessage) event);
        } else if (event instanceof RxChatBus.Typing) {
            mPresenter.onTyping(((RxChatBus.Typing) event).getUserId(), ((RxChatBus.Typing) event).isHide());
        } else if (event instanceof RxChatBus.MessageRead) {
            // One of my messages was read: its row redraws the read status.
            RxChatBus.MessageRead read = (RxChatBus.MessageRead) event;
            for (int i = 0; i < mFastItemAdapter.getAdapterItemCount(); i++) {
                ChatItem item = mFastItemAdapter.getAdapterItem(i);
                // Only my own messages get a read date; the null test on the event id comes first
                // so equals is never called on null.
                if (item.getChatMessage() != null && item.getChatMessage().isMe() && read.getMsgId() != null
                        && read.getMsgId().equals(item.getChatMessage().getMessageId())) {
                    item.getChatMessage().setDateRead(read.getDateRead());
                    mFastItemAdapter.notifyAdapterItemChanged(i);
                }
            }
            // Without read receipts the user can't see it: the paywall offers them, once a screen.
            if (!DrabenoApp.getUserFeatures().isReadReceipts() && !mPaywallOffered) {
                mPaywallOffered = true;
                // ShowPaywall goes out on this same bus and comes back to onChatEvent, which calls
                // notifyPaywallShown.
                DrabenoApp.getRxChatBus().send(new RxChatBus.ShowPaywall());
            }
        } else if (event instanceof RxChatBus.NewMessage || event instanceof RxChatBus.SocketAuthenticated) {
            // A push while the socket was down, or a fresh socket session: reload what was missed.
            mPresenter.refreshChatMessages();
        } else if (event instanceof RxChatBus.ShareLocationReady) {
            // Shares the app's stored location; when none is stored the ready event is ignored.
            if (DrabenoApp.getUserLocation() != null)
                mPresenter.shareLocation(DrabenoApp.getUserLocation());
        } else if (event instanceof RxChatBus.OnVipPurchase) {
            // Read receipts were bought: rows redraw their read status.
            mFastItemAdapter.notifyAdapterDataSetChanged();
        } else if (event instanceof RxChatBus.ShowPaywall) {
            notifyPaywallShown();
        }
    }

    @Override
    public void loadSocketMessage(SocketMessage socketMessage) {
        mPresenter.loadMessage(socketMessage);
    }

    // ------------------------------------------------------------------ messages list

    @Override
    public FastItemAdapter<ChatItem> getItemAdapter() {
        return mFastItemAdapter;
    }

    @Override
    public void loadChat(List<ChatItem> chatItems, boolean initializeFastAdapter, boolean setHaveMore, boolean loadIfHaveMore) {
        if (!isActivityAlive()) return;
        // The flags are tested in order: initializeFastAdapter wins over setHaveMore, and
        // loadIfHaveMore acts only on an empty adapter. Example: a page of exactly ITEMS_PER_PAGE
        // items keeps mHaveMore true; ITEMS_PER_PAGE - 1 items turn it false and the top stops
        // asking.
        if (initializeFastAdapter) {
            // The newest page replaces everything shown.
            mFastItemAdapter.set(chatItems);
            mHaveMore = chatItems.size() >= ChatContract.ITEMS_PER_PAGE;
            scrollToBottom();
        } else if (setHaveMore) {
            // An older page goes on top.
            mFastItemAdapter.add(0, chatItems);
            mHaveMore = chatItems.size() >= ChatContract.ITEMS_PER_PAGE;
            // Releases the guard set by the scroll listener so the next arrival at the top can ask
            // again.
            setLoadMoreLoading(false);
        } else if (loadIfHaveMore && mFastItemAdapter.getAdapterItemCount() == 0) {
            // The presenter's cache is shown only when the retained adapter lost its rows.
            mFastItemAdapter.set(chatItems);
            scrollToBottom();
        }
    }

    private void scrollToBottom() {
        // Skips an empty list, where count - 1 would be -1, and skips when no view is bound.
        if (mRecyclerView != null && mFastItemAdapter.getAdapterItemCount() > 0)
            mRecyclerView.scrollToPosition(mFastItemAdapter.getAdapterItemCount() - 1);
    }

    @Override
    public int addNewMessage(ChatItem chatItem) {
        mFastItemAdapter.add(chatItem);
        scrollToBottom();
        // Returns the new row's index, the last one: with 5 rows before the add it returns 5.
        return mFastItemAdapter.getAdapterItemCount() - 1;
    }

    @Override
    public long getLastTimeStamp() {
        return mLastTimeStamp;
    }

    @Override
    public void setLastTimeStamp(long last_message_timestamp) {
        mLastTimeStamp = last_message_timestamp;
    }

    @Override
    public void setLoadMoreLoading(boolean set) {
        mLoadMoreLoading = set;
    }

    @Override
    public void removeLoadMoreItem() {
        // No loader row is added to this list, so removing it comes down to clearing the loading
        // flag.
        setLoadMoreLoading(false);
    }

    @Override
    public void addIdToLoadedMessages(long message_id) {
        chatsMessagesLoaded.add(message_id);
    }

    @Override
    public boolean containsLoadedMessageLoaded(long message_id) {
        return chatsMessagesLoaded.contains(message_id);
    }

    @Override
    public List<Long> getChatsMessagesLoaded() {
        return chatsMessagesLoaded;
    }

    @Override
    public void setChatsMessagesLoaded(List<Long> chatsMessagesLoaded) {
        // Keeps the caller's list itself, so later adds here also show up in that list.
        this.chatsMessagesLoaded = chatsMessagesLoaded;
    }

    @Override
    public void resetChatMessagesLoaded() {
        // A fresh list, so one handed out earlier by getChatsMessagesLoaded keeps its old
        // contents.
        chatsMessagesLoaded = new ArrayList<>();
    }

    @Override
    public void reportMessageSeen(String id, String last, String user_id) {
        // Sends only the message id and user id over the socket; when reporting is off or the
        // socket is not authenticated the report is dropped, not retried later.
        if (mLastMessageSeen && SocketManager.isAuthenticated())
            SocketManager.getInstance().sendReceived(user_id, id);
    }

    @Override
    public void disableLastMessageSeen() {
        mLastMessageSeen = false;
    }

    @Override
    public void cancelMessagesChecker() {
        // Clears everything queued on the shared main handler, including pending progress updates
        // posted by runOnUi.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void autoCloseFragment() {
        // Leaves the chat as a back press would, only while the activity is alive.
        if (isActivityAlive()) getActivity().onBackPressed();
    }

    // ------------------------------------------------------------------ sending

    @Override
    public void sendMessage() {
        // Trimmed, so text of only spaces is not sent; the box is cleared only after the presenter
        // took the text.
        String message = txtMessageToSend.getText().toString().trim();
        if (!Utils.isNullOrEmpty(message) && mPresenter != null) {
            mPresenter.sendHttpMessage(message);
            txtMessageToSend.setText("");
        }
    }

    /**
     * Tells the peer at most once per typing interval.
     */
    @Override
    public void sendTyping() {
        long now = System.currentTimeMillis();
        // The comparison is strict: a gap exactly equal to TYPING_INTERVAL sends nothing, and
        // keystrokes in quick succession send one notice per interval.
        if (mPresenter != null && mPresenter.getChattingWith() != null && now - mLastTypingSent > ChatContract.TYPING_INTERVAL) {
            mLastTypingSent = now;
            SocketManager.getInstance().sendTyping(mPresenter.getChattingWith().getId());
        }
    }

    /**
     * Asks the location service for a fresh fix; it answers with ShareLocationReady on the chat bus.
     */
    @Override
    public void sendLocation() {
        if (isActivityAlive()) {
            // The service's answer reaches onChatEvent as ShareLocationReady, which then shares
            // the location stored in DrabenoApp.
            getActivity().startService(new Intent(getActivity(), LocationService.class)
                    .setAction("net.drabeno.chat.SHARE_LOCATION"));
        }
    }

    @Override
    public void copyContent(String message) {
        if (isActivityAlive() && !Utils.isNullOrEmpty(message)) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // getSystemService can return null; then nothing is copied.
            if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText("message", message));
        }
    }

    // ------------------------------------------------------------------ pictures

    @Override
    public void pickPicture() {
        createPictureDialog();
    }

    @Override
    public void createPictureDialog() {
        if (isActivityAlive()) {
            mPictureDialog = DialogPlus.newDialog(getActivity())
                    .setAdapter(new DialogPlusAdapter(getActivity()))
                    .setContentHolder(new ListHolder())
                    .setGravity(Gravity.BOTTOM)
                    .setCancelable(true)
                    .setOnItemClickListener((dialog, item, view, position) -> {
                        dialog.dismiss();
                        // Row 0 is the own gallery, row 1 the device.
                        if (position == 0) goToDrabenoGallery();
                        else getPhotoFromGallery();
                    })
                    .create();
            // Kept in a field; each call builds and shows a new sheet.
            mPictureDialog.show();
        }
    }

    @Override
    public void takePhoto() {
        if (isActivityAlive()) checkCameraStorageAccess(getActivity());
    }

    @Override
    public void getPhotoFromGallery() {
        if (isActivityAlive()) checkStorageAccess(getActivity());
    }

    @Override
    public void goToDrabenoGallery() {
        startDrabenoGalleryView();
        // Called right after startActivityForResult so the animation applies to the gallery screen
        // opening.
        getActivity().overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
    }

    @Override
    public void startDrabenoGalleryView() {
        startActivityForResult(new Intent(getActivity(), GalleryPickerActivity.class), DRABENO_GALLERY_REQUEST_CODE);
    }

    @Override
    public void checkCameraStorageAccess(Activity mActivity) {
        // Missing either permission requests both; onRequestPermissionsResult calls takePhoto
        // again when all were granted.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(ChatContract.CAMERA_STORAGE_PERMS, ChatContract.CAMERA_PERM_STORAGE_REQUEST);
        } else {
            startCamera();
        }
    }

    @Override
    public void checkStorageAccess(Activity mActivity) {
        // When granted, opens the device picker on external images; its answer comes back as
        // GET_PHOTO_REQUEST_CODE.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(ChatContract.GALLERY_PERMS, ChatContract.GALLERY_PERM_REQUEST);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    ChatContract.GET_PHOTO_REQUEST_CODE);
        }
    }

    /**
     * The photo goes to the app's own external pictures folder as IMG_ plus the current time in
     * ms; the FileProvider URI and its flags let the camera app write there. Any failure, such as
     * no camera app or a path the provider does not cover, shows the no-camera toast.
     */
    private void startCamera() {
        try {
            File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // Set before launch so onActivityResult knows which file to send; each capture
            // replaces the previous reference.
            mPhotoFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getString(R.string.file_provider), mPhotoFile))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(cameraIntent, ChatContract.TAKE_PHOTO_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast(R.string.device_no_camara);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Granted only if results came back and each one is PERMISSION_GRANTED; an empty array, as
        // after a cancelled request, counts as denied. Example: {GRANTED, DENIED} gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        // Retries the original action, which checks the permissions again and now proceeds.
        if (requestCode == ChatContract.CAMERA_PERM_STORAGE_REQUEST && granted) takePhoto();
        else if (requestCode == ChatContract.GALLERY_PERM_REQUEST && granted) getPhotoFromGallery();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results after the screen is gone are ignored.
        if (!isActivityAlive() || mPresenter == null || resultCode != Activity.RESULT_OK) return;
        if (requestCode == ChatContract.TAKE_PHOTO_REQUEST_CODE && mPhotoFile != null) {
            // The camera path sends a file URI to the stored file flagged true; a device pick
            // sends the returned content URI flagged false.
            mPresenter.sendPicture(getActivity(), Uri.fromFile(mPhotoFile), true);
        } else if (requestCode == ChatContract.GET_PHOTO_REQUEST_CODE && data != null && data.getData() != null) {
            mPresenter.sendPicture(getActivity(), data.getData(), false);
        } else if (requestCode == DRABENO_GALLERY_REQUEST_CODE && data != null) {
            // The own gallery returns a media id string, not a URI, so it goes through
            // sendHttpPicture instead.
            mPresenter.sendHttpPicture(data.getStringExtra("mediaId"));
        }
    }

    // ------------------------------------------------------------------ upload progress (any thread)

    private ChatItem getItem(long identifier) {
        // Looks the row up by identifier rather than the passed position, since an older page
        // added above shifts positions while an upload runs; a negative position yields null.
        int position = mFastItemAdapter.getPosition(identifier);
        return position >= 0 ? mFastItemAdapter.getAdapterItem(position) : null;
    }

    @Override
    public void enablePictureUploadProgress(boolean enabled, int position, long identifier) {
        // The lookup runs inside the task on the main thread; a row removed in the meantime is
        // skipped.
        runOnUi(() -> {
            ChatItem item = getItem(identifier);
            if (item != null) item.enableUploadProgress(enabled);
        });
    }

    /**
     * Example: 40 passes true and keeps the spinner; 100 or more passes false and hides it.
     */
    @Override
    public void setPictureUploadPercent(int percent, int position, long identifier) {
        // The row shows a spinner, not a number: it stays while the upload runs.
        enablePictureUploadProgress(percent < 100, position, identifier);
    }

    @Override
    public void photoUploadFinished(int position, long identifier) {
        enablePictureUploadProgress(false, position, identifier);
    }

    @Override
    public void photoUploadFailed(int position, long identifier) {
        enablePictureUploadProgress(false, position, identifier);
        // Both tasks go to the same handler, so from a worker thread the spinner is hidden before
        // the dialog appears.
        runOnUi(() -> showErrorDialog(R.string.photo_upload_failed, R.string.photo_upload_failed_message, R.string.action_ok));
    }

    @Override
    public void photoLimiteReached(int position, long identifier) {
        // Hides the spinner, then offers the VIP dialog in the same order.
        enablePictureUploadProgress(false, position, identifier);
        runOnUi(this::showVipDialog);
    }

    @Override
    public void setPrivatePhotoCount(int photoCount) {
        mPrivatePhotoCount = photoCount;
    }

    @Override
    public int getPrivatePhotoCount() {
        return mPrivatePhotoCount;
    }

    // ------------------------------------------------------------------ dialogs and toasts (any thread)

    @Override
    public void showErrorToast(int messageRes) {
        runOnUi(() -> {
            // Checked inside the task, because the screen may be gone by the time a posted toast
            // runs.
            if (isActivityAlive()) Toast.makeText(getActivity(), messageRes, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void showToast(String message) {
        runOnUi(() -> {
            if (isActivityAlive()) Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void showErrorDialog(int title, int sub_title, int options) {
        // Builds a dialog, so it must run on the main thread; the upload callbacks reach it
        // through runOnUi.
        if (isActivityAlive()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(sub_title)
                    .setPositiveButton(options, (dialog, which) -> dialog.dismiss())
                    .create().show();
        }
    }

    @Override
    public void showVipDialog() {
        if (isActivityAlive()) {
            // Positive button leads to the membership page, negative only closes.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.private_gallery_full)
                    .setMessage(R.string.want_more_space_become_vip)
                    .setPositiveButton(R.string.action_become_vip, (dialog, which) -> startMembershipPurchaseView())
                    .setNegativeButton(R.string.action_no_thanks, (dialog, which) -> dialog.dismiss())
                    .create().show();
        }
    }

    @Override
    public void startMembershipPurchaseView() {
        if (isActivityAlive()) {
            // The flags bring an existing matching activity to the front instead of stacking
            // another.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.chatapp.example/membership"))
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }

    // ------------------------------------------------------------------ paywall (read receipts)

    @Override
    public void notifyPaywallShown() {
        // Step two of the paywall chain, reached from ShowPaywall in onChatEvent.
        mPresenter.sendPaywallShown(DrabenoConstants.FEATURE_ID_READ_RECEIPTS);
    }

    /**
     * Called from the OkHttp thread once the paywall was recorded: fetch the offers, then show them.
     */
    @Override
    public void getAvailableMicroPayments() {
        runOnUi(() -> {
            // Set before the request, both on the main thread, so the UpdateMicroSku answer finds
            // it true however fast it comes.
            mPaywallPending = true;
            // Offers are asked for the default locale's country code, such as US.
            mPresenter.getAvailableMicroPayments(Locale.getDefault().getCountry());
        });
    }

    @Override
    public void startMicroPaymentView() {
        // Reads the read-receipts offer stored in DrabenoApp; with no offer, or with the screen
        // gone, only an error is logged.
        if (isActivityAlive() && DrabenoApp.getMicroPayment(DrabenoConstants.FEATURE_ID_READ_RECEIPTS) != null) {
            MicroPaymentDialog dialog = new MicroPaymentDialog();
            dialog.withFeatureId(DrabenoConstants.FEATURE_ID_READ_RECEIPTS);
            dialog.withMicroPayment(DrabenoApp.getMicroPayment(DrabenoConstants.FEATURE_ID_READ_RECEIPTS));
            // Shown through the child fragment manager, so the dialog belongs to this fragment.
            dialog.show(getChildFragmentManager(), "MicroPaymentDialog");
        } else {
            Timber.e("startMicroPaymentView: no offer");
        }
    }
}
