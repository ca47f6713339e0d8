/*
 * Runs a chat room screen as the view half of a presenter contract: the fragment builds the
 * message list and its adapter, and passes user actions (send, long press, scrolling to the top,
 * dialog buttons) to the presenter. It exposes methods such as loadChat, addNewMessage and
 * setModerationMenuAccess that change what is shown. Live events come from two app-wide Rx buses,
 * subscribed in onResume and cleared in onPause together with the presenter's own subscribe and
 * unsubscribe. Paging state is the oldest timestamp and a loading flag, shared by the scroll
 * listener and those methods, and moderation rights are kept so that rows added later get them
 * too.
 */
package net.drabeno.chat.chatrooms.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.Locale;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.chatrooms.adapters.ChatRoomItem;
import net.drabeno.chat.membership.micro.MicroPaymentDialog;
import net.drabeno.chat.models.MicroPaymentsHTTP;
import net.drabeno.chat.models.RoomInfo;
import net.drabeno.chat.socket.model.SocketMessage;
import net.drabeno.chat.utils.RxChatRoomBus;
import net.drabeno.chat.utils.RxMainBus;
import net.drabeno.chat.utils.Utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Chat room messages: shows the room's history and live messages with ChatRoomItem, sends text,
 * and offers the moderator's mute (rows show the control when the room gives admin rights) and a
 * block or report form on a long press of another member's message.
 */
public class ChatRoomFragment extends Fragment implements ChatRoomContract.View {

    /**
     * Feature id of read receipts, the feature the room paywall offers.
     */
    private static final int READ_RECEIPTS_FEATURE_ID = 30;

    /**
     * ButterKnife fills these views in onCreateView's bind call, so they are null before it runs.
     */
    @BindView(R.id.chatview_parent)
    protected RelativeLayout chatview_parent;
    @BindView(R.id.rv_chat)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.txtMessageToSend)
    protected EditText txtMessageToSend;
    @BindView(R.id.btnSendMessage)
    protected ImageButton btnSend;
    @BindView(R.id.btnTakePicture)
    protected ImageButton btnTakePicture;
    @BindView(R.id.btnGetPicture)
    protected ImageButton btnGetPicture;
    @BindView(R.id.btnShareLocation)
    protected ImageButton btnShareLocation;

    /**
     * Set from outside through setPresenter. Most methods call getPresenter() without a null
     * check, so it must be set before the screen is used; only onResume and onPause check for
     * null.
     */
    private ChatRoomContract.Presenter mPresenter;
    /**
     * Only stored here; no method in this class reads it.
     */
    private ChatRoomContract.ActivityLink mActivityLink;
    private FastItemAdapter<ChatRoomItem> mFastItemAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Created anew in each onResume and cleared in onPause, so the bus subscriptions live only
     * while the screen is resumed.
     */
    private CompositeDisposable disposables;

    /**
     * Cursor for the next older page, handed to getChatMessages. A value of 0 means no cursor is
     * known, which keeps the scroll listener from firing, and resetChatMessagesLoaded puts it back
     * to 0.
     */
    private long mLastTimeStamp = 0;
    /**
     * Stops the same page from being requested twice while one request runs. The scroll listener
     * sets it, and it is cleared when an older page is added on top or through removeLoadMoreItem
     * or setLoadMoreLoading.
     */
    private boolean mLoadingMore = false;
    /**
     * True only between notifyPaywallShown and the next UpdateMicroSku event; without it, an
     * offers update coming from elsewhere would open the dialog on this screen.
     */
    private boolean mPaywallPending = false;
    private int mPrivatePhotoCount = 0;
    /**
     * Empty until setModerationMenuAccess runs. Kept so that rows from addNewMessage and loadChat
     * are stamped with the same rights.
     */
    private String mAdminRights = "";
    /**
     * Written by the long press just before blockReportUser, which reads it for its labels;
     * another caller of blockReportUser shows the name picked last.
     */
    private String mSelectedUserName = "";

    /**
     * Kept so that isMuteDialogShowing can refuse a second dialog and closeMuteDialog can dismiss
     * this one.
     */
    private AlertDialog muteDialog;
    private AlertDialog blockReportDialog;

    public static ChatRoomFragment newInstance() {
        return new ChatRoomFragment();
    }

    public void setActivityLink(ChatRoomContract.ActivityLink activityLink) {
        mActivityLink = activityLink;
    }

    @Override
    public ChatRoomContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void setPresenter(ChatRoomContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Context getViewContext() {
        return getActivity();
    }

    @Override
    public boolean isActivityAlive() {
        // Each dialog and toast path checks this first, so a callback that arrives after the
        // screen has gone does nothing instead of touching a missing activity.
        return (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && !isDetached() && isAdded());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chatroom, container, false);
        // Has to come before any use of the bound fields below.
        ButterKnife.bind(this, rootView);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mFastItemAdapter = new FastItemAdapter<>();
        // Returning true consumes the long press only for another member's message with a sender
        // id; any other row returns false and gets default handling.
        mFastItemAdapter.withOnLongClickListener((v, adapter, item, position) -> {
            // Another member's message opens the block or report form for its sender.
            if (item.getChatRoomMessage() != null && !item.getChatRoomMessage().isMe()
                    && !Utils.isNullOrEmpty(item.getChatRoomMessage().getSenderId())) {
                mSelectedUserName = item.getChatRoomMessage().getSenderName();
                // The current room's name goes in as the roomID argument.
                blockReportUser(getPresenter().getChattingRoom().getRoomName(), item.getChatRoomMessage().getSenderId());
                return true;
            }
            return false;
        });
        mRecyclerView.setAdapter(mFastItemAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Reaching the top asks once for the page before the oldest one shown.
                if (dy < 0 && !mLoadingMore && mLastTimeStamp != 0 && mLayoutManager.findFirstVisibleItemPosition() == 0) {
                    mLoadingMore = true;
                    getPresenter().getChatMessages(mLastTimeStamp);
                }
            }
        });

        btnSend.setOnClickListener(v -> sendMessage());
        // The room presenter sends no pictures or locations.
        disableMediaSharing();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // One disposable group per resume, holding both bus subscriptions.
        disposables = new CompositeDisposable();
        disposables.add(DrabenoApp.getRxChatRoomBus().toObserverable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // Events are dispatched by type; any other object on the bus is ignored.
                    if (o instanceof SocketMessage) {
                        loadSocketMessage((SocketMessage) o);
                    } else if (o instanceof RxChatRoomBus.MuteUser) {
                        RxChatRoomBus.MuteUser mute = (RxChatRoomBus.MuteUser) o;
                        muteUser(mute.getUserId(), mute.getRoom(), mute.getContent());
                    } else if (o instanceof RxChatRoomBus.ShowPaywall) {
                        notifyPaywallShown();
                    }
                }, Throwable::printStackTrace));
        disposables.add(DrabenoApp.getRxMainBus().toObserverable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // The offers asked for by this screen's paywall have been loaded.
                    if (o instanceof RxMainBus.UpdateMicroSku && mPaywallPending) {
                        mPaywallPending = false;
                        startMicroPaymentView();
                    }
                }, Throwable::printStackTrace));
        // Guarded because the presenter may not be set yet when the fragment first resumes.
        if (getPresenter() != null) {
            getPresenter().subscribe();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (disposables != null) {
            // Disposes both bus subscriptions, so events sent while paused are not delivered here.
            disposables.clear();
        }
        if (getPresenter() != null) {
            getPresenter().unsubscribe();
        }
    }

    @Override
    public void loadSocketMessage(SocketMessage socketMessage) {
        // Own messages are already on screen, added when sent.
        if (!socketMessage.isMe()) {
            // Others' messages go to the presenter, which turns them into rows.
            getPresenter().loadMessage(socketMessage);
        }
    }

    @Override
    public void onNewMessageIntent(RoomInfo roomInfo) {
        // The room is replaced first so that the refresh loads the new room's messages.
        getPresenter().setChattingRoom(roomInfo);
        getPresenter().refreshChatMessages();
    }

    @Override
    public FastItemAdapter<ChatRoomItem> getItemAdapter() {
        return mFastItemAdapter;
    }

    @Override
    public int addNewMessage(ChatRoomItem chatRoomItem) {
        // Rights are stamped before the row is added. With 12 rows already present, the new row
        // lands at index 12, the list scrolls there, and 12 is returned to the caller.
        chatRoomItem.setAdminRights(mAdminRights);
        mFastItemAdapter.add(chatRoomItem);
        int position = mFastItemAdapter.getAdapterItemCount() - 1;
        mRecyclerView.scrollToPosition(position);
        return position;
    }

    /**
     * A refresh replaces the list, addOnTop puts an older page above the messages shown, and
     * otherwise the items go below them.
     */
    @Override
    public void loadChat(List<ChatRoomItem> listData, boolean smoothScrollDown, boolean addOnTop, boolean refresh) {
        // Rows built before the rights arrived get the ones this screen already knows.
        if (!mAdminRights.isEmpty()) {
            // Applied before the rows reach the adapter, so no extra notify is needed.
            for (ChatRoomItem item : listData) item.setAdminRights(mAdminRights);
        }
        if (refresh) {
            mFastItemAdapter.set(listData);
        } else if (addOnTop) {
            // Index 0 keeps the older page in order above the rows already shown, and ends the
            // load started by the scroll listener.
            mFastItemAdapter.add(0, listData);
            mLoadingMore = false;
        } else {
            mFastItemAdapter.add(listData);
        }
        // The count check avoids scrolling to -1 when the list is empty.
        if (smoothScrollDown && mFastItemAdapter.getAdapterItemCount() > 0) {
            mRecyclerView.scrollToPosition(mFastItemAdapter.getAdapterItemCount() - 1);
        }
    }

    @Override
    public long getLastTimeStamp() {
        return mLastTimeStamp;
    }

    @Override
    public void setLastTimeStamp(long lastTimeStamp) {
        mLastTimeStamp = lastTimeStamp;
    }

    @Override
    public void setLoadMoreLoading(boolean loadMoreLoading) {
        mLoadingMore = loadMoreLoading;
    }

    @Override
    public void removeLoadMoreItem() {
        // Only clears the flag; no row is removed from the adapter.
        mLoadingMore = false;
    }

    @Override
    public void resetChatMessagesLoaded() {
        mLastTimeStamp = 0;
    }

    @Override
    public void sendMessage() {
        // Trimmed, so text made only of spaces is never sent. The field is cleared only after the
        // text has gone to the presenter.
        String text = txtMessageToSend.getText().toString().trim();
        if (!Utils.isNullOrEmpty(text)) {
            getPresenter().sendNewMessage(text);
            txtMessageToSend.setText("");
        }
    }

    @Override
    public void setModerationMenuAccess(String haveAdminRights) {
        mAdminRights = haveAdminRights;
        // Rows built before the rights were known get them now, so their mute control shows.
        for (ChatRoomItem item : mFastItemAdapter.getAdapterItems()) {
            item.setAdminRights(haveAdminRights);
        }
        // A full refresh so that rows already on screen rebind and show or hide the mute control.
        mFastItemAdapter.notifyAdapterDataSetChanged();
    }

    /**
     * Asks how long to mute the member, in this room or everywhere. The message that was tapped
     * is sent as the reason.
     */
    @Override
    public void muteUser(String userID, String roomName, String content) {
        // Opens at most one mute dialog, and only while the screen is alive.
        if (isActivityAlive() && !isMuteDialogShowing()) {
            // Falls back to the current room when the event names none.
            String room = !Utils.isNullOrEmpty(roomName) ? roomName : getPresenter().getChattingRoom().getRoomName();
            String reason = content != null ? content : "";
            // The value array runs in parallel with the mute_hours labels. selected starts at 0 to
            // match the item checked first, and it is an array because the lambdas can only
            // capture effectively final locals. Picking the third label sets selected[0] to 2, so
            // the mute lasts hours[2].
            int[] hours = getResources().getIntArray(R.array.mute_hours_values);
            int[] selected = {0};
            muteDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.title_mute_user)
                    .setSingleChoiceItems(R.array.mute_hours, 0, (dialog, which) -> selected[0] = which)
                    .setPositiveButton(R.string.action_mute_room, (dialog, which) ->
                            getPresenter().muteUser(userID, hours[selected[0]], ChatRoomContract.M_MUTE_ROOM, room, reason))
                    .setNeutralButton(R.string.action_mute_global, (dialog, which) ->
                            getPresenter().muteUser(userID, hours[selected[0]], ChatRoomContract.M_MUTE_GLOBAL, room, reason))
                    .setNegativeButton(R.string.action_cancel, null)
                    .show();
        }
    }

    @Override
    public boolean isMuteDialogShowing() {
        return muteDialog != null && muteDialog.isShowing();
    }

    @Override
    public void closeMuteDialog() {
        Utils.dismissDialog(muteDialog);
    }

    /**
     * The block or report form, as on a profile, for the member with this id.
     */
    @Override
    public void blockReportUser(String roomID, String userID) {
        if (isActivityAlive() && !isBlockDialogShowing()) {
            // A full-screen theme, so the form covers the chat like a page.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            View view = getLayoutInflater().inflate(R.layout.view_block_report, null);
            blockReportDialog = dialogBuilder.setView(view).create();
            // Not cancelable, so touching outside does nothing. The key listener returns true for
            // every key, so the dialog consumes all keys, and Back closes it through
            // closeBlockReportDialog.
            blockReportDialog.setCancelable(false);
            blockReportDialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closeBlockReportDialog();
                }
                return true;
            });
            blockReportDialog.show();

            Spinner sp_report_reason = view.findViewById(R.id.sp_report_reason);
            EditText et_report_comment = view.findViewById(R.id.et_report_comment);
            ((TextView) view.findViewById(R.id.simpleToolbarTitle)).setText(getString(R.string.label_block_report));
            ((TextView) view.findViewById(R.id.tv_block_username)).setText(getString(R.string.label_block_username, mSelectedUserName));
            ((TextView) view.findViewById(R.id.tv_report_username)).setText(getString(R.string.label_report_username, mSelectedUserName));
            view.findViewById(R.id.iv_back_arrow).setOnClickListener(v -> closeBlockReportDialog());
            view.findViewById(R.id.btn_cancel).setOnClickListener(v -> closeBlockReportDialog());
            view.findViewById(R.id.btn_block_user).setOnClickListener(v -> blockUser(userID));
            view.findViewById(R.id.btn_report).setOnClickListener(v -> {
                // The value array runs in parallel with the spinner entries, so the spinner
                // position picks the reason code.
                int reportReason = getResources().getIntArray(R.array.report_reason_values)[sp_report_reason.getSelectedItemPosition()];
                // A null text becomes an empty comment, so the check below treats it as missing.
                String comment = et_report_comment.getText() != null ? et_report_comment.getText().toString() : "";
                // -1 means no reason was chosen, and reason 7 needs a comment.
                if (reportReason == -1) {
                    showToast(R.string.hint_provide_reason);
                } else if (reportReason == 7 && Utils.isNullOrEmpty(comment)) {
                    showToast(R.string.hint_provide_details);
                } else {
                    // The form stays open until onUserReported(true) closes it.
                    getPresenter().reportUser(userID, reportReason, comment);
                }
            });
        }
    }

    @Override
    public boolean isBlockDialogShowing() {
        return blockReportDialog != null && blockReportDialog.isShowing();
    }

    @Override
    public void closeBlockReportDialog() {
        Utils.dismissDialog(blockReportDialog);
    }

    @Override
    public void blockUser(String userID) {
        if (isActivityAlive()) {
            // Blocking needs a second confirmation. The form stays open until onUserBlocked closes
            // it.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.title_are_you_sure)
                    .setMessage(R.string.msg_block_user)
                    .setPositiveButton(R.string.action_block, (dialog, which) -> getPresenter().blockUser(userID))
                    .setNegativeButton(R.string.action_cancel, null)
                    .show();
        }
    }

    @Override
    public void onUserBlocked() {
        closeBlockReportDialog();
        showToast(R.string.block_success);
    }

    @Override
    public void onUserReported(boolean success) {
        if (success) {
            // On failure the form stays open, so the user can send again.
            closeBlockReportDialog();
            showToast(R.string.hint_report_sent);
        } else {
            showToast(R.string.hint_report_sending_failed);
        }
    }

    /**
     * Leaves the room on the server and closes the screen.
     */
    @Override
    public void leaveChatRoom() {
        // Retrofit calls onResponse for any HTTP reply, error statuses included, so every reply
        // closes the screen; only a failed call shows the toast.
        DrabenoApp.getChatterApiClientInterface().leaveChatRoom(getPresenter().getChattingRoom().getRoomName())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        autoCloseFragment();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        showErrorToast(R.string.error_unexpected);
                    }
                });
    }

    @Override
    public void autoCloseFragment() {
        // Finishes the whole activity, not just this fragment.
        if (isActivityAlive()) {
            getActivity().finish();
        }
    }

    // Paywall: recorded on the server first, then the offers are loaded and the dialog shows the
    // read receipts offer, or the membership page when there is none.

    @Override
    public void notifyPaywallShown() {
        // The flag is set before the request so that the UpdateMicroSku event that follows is
        // matched to this paywall.
        mPaywallPending = true;
        getPresenter().sendPaywallShown(READ_RECEIPTS_FEATURE_ID);
    }

    @Override
    public void getAvailableMicroPayments() {
        // The country code comes from the device's default locale and can be empty when the locale
        // has no country.
        getPresenter().getAvailableMicroPayments(Locale.getDefault().getCountry());
    }

    @Override
    public void startMicroPaymentView() {
        // With no offer loaded for the feature, the VIP dialog is shown instead; it does its own
        // alive check.
        MicroPaymentsHTTP microPayment = DrabenoApp.getMicroPayment(READ_RECEIPTS_FEATURE_ID);
        if (microPayment == null) {
            showVipDialog();
        } else if (isActivityAlive()) {
            MicroPaymentDialog dialog = new MicroPaymentDialog();
            dialog.withFeatureId(READ_RECEIPTS_FEATURE_ID);
            dialog.withMicroPayment(microPayment);
            // Attached through the child fragment manager, so it belongs to this fragment.
            dialog.show(getChildFragmentManager(), ChatRoomContract.DIALOG_TAG_ACTIVITY_UPGRADE);
        }
    }

    @Override
    public void startMembershipPurchaseView() {
        // Opens the membership page in whatever app handles web links.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.chatapp.example/membership")));
    }

    @Override
    public void showVipDialog() {
        if (isActivityAlive()) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.vip_only)
                    .setPositiveButton(R.string.action_become_vip, (dialog, which) -> startMembershipPurchaseView())
                    .setNegativeButton(R.string.action_no_thanks, null)
                    .show();
        }
    }

    @Override
    public void showErrorDialog(int titleID, int textID, int buttonID) {
        if (isActivityAlive()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(titleID)
                    .setMessage(textID)
                    .setPositiveButton(buttonID, null)
                    .show();
        }
    }

    @Override
    public void showToast(String message) {
        if (isActivityAlive()) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showToast(int stringId) {
        if (isActivityAlive()) {
            Toast.makeText(getActivity(), stringId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showErrorToast(int stringId) {
        // Error toasts look the same as ordinary ones.
        showToast(stringId);
    }

    @Override
    public void copyContent(String chatMessage) {
        // Has no alive check, so it needs an attached activity when called.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("message", chatMessage));
    }

    @Override
    public int getPrivatePhotoCount() {
        // Only stored here for callers of the contract; this class never reads it.
        return mPrivatePhotoCount;
    }

    @Override
    public void setPrivatePhotoCount(int photoCount) {
        mPrivatePhotoCount = photoCount;
    }

    @Override
    public void disableMediaSharing() {
        // GONE also removes the buttons from the layout, so the text field can take their space.
        btnTakePicture.setVisibility(View.GONE);
        btnGetPicture.setVisibility(View.GONE);
        btnShareLocation.setVisibility(View.GONE);
    }

    // Nothing below is reached in a room: media sharing is off (see disableMediaSharing), so the
    // picture and location entry points and the upload callbacks go unused, and rooms have no
    // typing, read receipts or message checker.

    @Override
    public void getPhotoFromGallery() {
    }

    @Override
    public void takePhoto() {
    }

    @Override
    public void pickPicture() {
    }

    @Override
    public void createPictureDialog() {
    }

    @Override
    public void startDrabenoGalleryView() {
    }

    @Override
    public void goToDrabenoGallery() {
    }

    @Override
    public void checkCameraStorageAccess(Activity activity) {
    }

    @Override
    public void checkStorageAccess(Activity activity) {
    }

    @Override
    public void sendLocation() {
    }

    /**
     * These upload callbacks take a row position and identifier but change nothing, so a call
     * leaves the list as it is.
     */
    @Override
    public void photoLimiteReached(int itemPosition, long itemIdentifier) {
    }

    @Override
    public void photoUploadFailed(int itemPosition, long itemIdentifier) {
    }

    @Override
    public void photoUploadFinished(int itemPosition, long itemIdentifier) {
    }

    @Override
    public void setPictureUploadPercent(int percentage, int itemPosition, long itemIdentifier) {
    }

    @Override
    public void enablePictureUploadProgress(boolean enabled, int itemPosition, long itemIdentifier) {
    }

    @Override
    public void sendTyping() {
    }

    @Override
    public void reportMessageSeen(String conversationID, String messageID, String reporter) {
    }

    @Override
    public void disableLastMessageSeen() {
    }

    /**
     * Empty, so any caller of the contract can call it without effect.
     */
    @Override
    public void cancelMessagesChecker() {
    }
}
