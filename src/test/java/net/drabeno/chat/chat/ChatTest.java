package net.drabeno.chat.chat;

import static net.drabeno.chat.Waits.chooseDialogRow;
import static net.drabeno.chat.Waits.http;
import static net.drabeno.chat.Waits.idle;
import static net.drabeno.chat.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.TestLogin;
import net.drabeno.chat.chat.adapters.ChatItem;
import net.drabeno.chat.chat.http.ChatFragment;
import net.drabeno.chat.membership.micro.MicroPaymentDialog;
import net.drabeno.chat.models.UserInfo;
import net.drabeno.chat.models.UserMedia;
import net.drabeno.chat.socket.SocketManager;
import net.drabeno.chat.Waits;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 1:1 chat against the backend stand-in; ben, the other user, talks over plain HTTP. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static final String CHATTER = "https://chatter-live.backend.example/";
    private ActivityController<ChatActivity> chat;

    /** The screen goes away as it would on a device, so the next test's screen is the only one. */
    @After
    public void closeChat() {
        // Lifecycle order pause, stop, destroy. Skipped when the test opened no chat.
        if (chat != null) chat.pause().stop().destroy();
    }

    /**
     * The bytes served for the picked URI in the upload test.
     */
    private static final byte[] PHOTO = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};

    @Test
    public void socketAuthenticatesAndBensMessageArrivesLive() throws Exception {
        // ben logs in first so alex's login is the one the app keeps. Only ben's token is used
        // afterwards.
        String benToken = TestLogin.as("ben", "ben-pass-2");
        TestLogin.as("alex", "alex-pass-1");
        Activity activity = openChatWithBen();
        assertEquals("1001", DrabenoApp.getUserId_2());
        RecyclerView messages = activity.findViewById(R.id.rv_chat);
        // `? true : null` selects the Supplier form of waitFor, which leaves the looper clock
        // where it is.
        waitFor(() -> history(activity).contains("Hi Alex!") ? true : null);

        // 1001 is alex. The text goes in as ben over HTTP and has to reach alex through the
        // socket.
        http("POST", "messages/send/Text/1001", benToken, "Live from ben");
        // texts reads bound rows, so this checks the message is shown, not only held by the
        // adapter.
        waitFor(() -> texts(messages).contains("Live from ben") ? true : null);

        // a shared location shows the static map image, not the error icon
        http("POST", "messages/send/Location/1001", benToken, "51.5,-0.12");
        waitFor(() -> {
            for (int i = 0; i < messages.getChildCount(); i++) {
                View row = messages.getChildAt(i);
                // A row counts only when all three hold: location label shown, image drawable set,
                // error icon gone.
                if (row.findViewById(R.id.tv_last_ip_location).getVisibility() == View.VISIBLE
                        && ((ImageView) row.findViewById(R.id.imgMessaging)).getDrawable() != null
                        && row.findViewById(R.id.img_pic_error).getVisibility() == View.GONE) return true;
            }
            return null;
        });
    }

    /** ben's push comes in while a new chat session's socket still connects. */
    @Test
    public void pushWhileTheSocketConnectsLeavesTheSessionUp() throws Exception {
        TestLogin.as("alex", "alex-pass-1");
        Activity activity = openChatWithBen();
        waitFor(() -> history(activity).contains("Hi Alex!") ? true : null);

        // The socket drops and a new session starts once initChatSession takes calls again.
        DrabenoApp.disconnectSocket();
        // Counted after the disconnect, so only chat-token requests from the new session raise it.
        long chatTokens = Waits.stubLogCount("/auth/chat ");
        waitFor(() -> {
            // Repeated on every pass, since calls within 10 s of the last are ignored. A new
            // "/auth/chat " log line marks the call that went through.
            DrabenoApp.initChatSession();
            return Waits.stubLogCount("/auth/chat ") > chatTokens;
        });
        Thread.sleep(500); // the chat token now waits in the main looper's queue
        // ben's push comes right after it, while the socket still connects: the open chat reloads
        // and asks the socket to connect again.
        activity.sendBroadcast(new Intent("pushy.me").putExtra("otherProfileId", "1002")
                .putExtra("title", "ben").putExtra("body", "Still there?"));
        waitFor(SocketManager::isAuthenticated);
        // The single-use chat token goes out once, so no "unauthorized" answer ends the session.
        Thread.sleep(1000);
        idle();
        // Checked again after the pause, so a session that ended in the meantime fails here.
        assertTrue(SocketManager.isAuthenticated());
    }

    @Test
    public void historyShowsSentTextReachesBenReadStatusStaysHidden() throws Exception {
        String benToken = TestLogin.as("ben", "ben-pass-2");
        TestLogin.as("alex", "alex-pass-1");
        Activity activity = openChatWithBen();
        RecyclerView messages = activity.findViewById(R.id.rv_chat);
        waitFor(() -> history(activity).containsAll(List.of("Hi Alex!", "Hi Ben, how are you?", "Fine, see you later.")) ? true : null);

        // ben reads it: the read event arrives, but without the read-receipts feature nothing shows.
        sendAndLetBenRead(activity, benToken, "Coming tonight?");
        ChatFragment fragment = chatFragment(activity);
        // A non-empty dateRead on the adapter item shows the read event was handled. null or ""
        // means not yet.
        waitFor(() -> {
            for (ChatItem item : fragment.getItemAdapter().getAdapterItems()) {
                if ("Coming tonight?".equals(item.getChatMessage().getMessage()) && item.getChatMessage().getDateRead() != null
                        && !item.getChatMessage().getDateRead().isEmpty()) return true;
            }
            return null;
        });
        // One more looper pass before the rows' visibility is read.
        idle();
        // Only rows currently attached to the RecyclerView are checked.
        for (int i = 0; i < messages.getChildCount(); i++) {
            assertEquals(View.GONE, messages.getChildAt(i).findViewById(R.id.tv_read_status).getVisibility());
        }
    }

    @Test
    public void photoFromDeviceIsUploadedAndShownAsImage() {
        TestLogin.as("alex", "alex-pass-1");
        Activity activity = openChatWithBen();
        RecyclerView messages = activity.findViewById(R.id.rv_chat);
        waitFor(() -> history(activity).contains("Hi Alex!") ? true : null);

        activity.findViewById(R.id.btnGetPicture).performClick();
        // Granted before the from-device row is tapped. The test then expects a pick intent from
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chooseDialogRow(activity, R.string.from_device);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/78");
        // The app reads PHOTO when it opens the picked URI.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PHOTO));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        ChatItem image = waitFor(() -> {
            for (ChatItem item : chatFragment(activity).getItemAdapter().getAdapterItems()) {
                // Only alex's own image message counts (isMe), not one from ben's side.
                if (item.getChatMessage().isMe() && "Image".equals(item.getChatMessage().getMessageType())) return item;
            }
            return null;
        });
        List<String> privatePhotos = new ArrayList<>();
        for (UserMedia m : DrabenoApp.getMediaApiClientInterface().getPrivateGallery(100).blockingFirst().getMedia())
            privatePhotos.add(m.getDisplayId());
        // The sent image's seed must be the display id of a photo in alex's private gallery.
        assertTrue(privatePhotos.contains(image.getChatMessage().getSeed()));
        View row = waitFor(() -> {
            for (int i = 0; i < messages.getChildCount(); i++) {
                View r = messages.getChildAt(i);
                if (r.findViewById(R.id.lytImgMessaging).getVisibility() == View.VISIBLE) return r;
            }
            return null;
        });
        // An image row keeps its text layout hidden.
        assertEquals(View.GONE, row.findViewById(R.id.lytTxtMessage).getVisibility());
        // the history page and the upload are done, so the presenter reports no work in progress
        waitFor(() -> !chatFragment(activity).getPresenter().sendingMSGs());
    }

    /** A read mark the user can't see opens the paywall; the store is unpaid and a bad purchase goes nowhere. */
    @Test
    public void paywallShowsMicroPaymentAndUnverifiedPurchaseIsDropped() throws Exception {
        String benToken = TestLogin.as("ben", "ben-pass-2");
        TestLogin.as("alex", "alex-pass-1");
        Activity activity = openChatWithBen();
        waitFor(() -> history(activity).contains("Hi Alex!") ? true : null);

        sendAndLetBenRead(activity, benToken, "Read receipts?");
        // The lookup yields null until the dialog fragment is added, so the Supplier form keeps
        // waiting.
        MicroPaymentDialog dialog = waitFor(() -> (MicroPaymentDialog) chatFragment(activity)
                .getChildFragmentManager().findFragmentByTag("MicroPaymentDialog"));
        // The dialog's view exists only after the fragment has created it.
        waitFor(() -> dialog.getView() != null ? true : null);
        assertEquals("Read receipts", ((TextView) dialog.getView().findViewById(R.id.tv_micro_payment_title)).getText().toString());

        // A purchase built locally, whose signature the test expects to fail verification. It is
        // handed to onPurchasesUpdated as if billing had answered OK.
        Purchase forged = new Purchase("{\"orderId\":\"GPA.0001\",\"packageName\":\"net.drabeno.chat\","
                + "\"productId\":\"micro_read_receipts_7d\",\"purchaseToken\":\"forged-token\",\"purchaseState\":1}", "bm90IGEgc2lnbmF0dXJl");
        dialog.getBillingManager().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), List.of(forged));
        idle();
        // No Micropurchase POST in the log: the purchase never reached the billing server.
        assertEquals(0, Waits.stubLogCount("POST billing-live.backend.example/api/android/Micropurchase"));
        assertFalse(DrabenoApp.getUserFeatures().isReadReceipts());
    }

    // --- helpers -------------------------------------------------------------------------------

    /**
     * Brings the chat session up, as the main screen leaves it (a socket left by an earlier test is
     * dropped first), then opens the chat with ben the way his profile's message button does.
     */
    private Activity openChatWithBen() {
        // Runs before the activity is built, so the screen opens with the session already up.
        Waits.chatSessionUp();
        UserInfo ben = new UserInfo("1002", "ben");
        ben.setSeed("50021");
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", ben);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userBundle", bundle).putExtra("fromProfile", true);
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        Activity activity = chat.get();
        return activity;
    }

    /** alex sends a text from the chat screen; ben finds it in his own view and marks it read. */
    private static void sendAndLetBenRead(Activity activity, String benToken, String text) throws Exception {
        ((EditText) activity.findViewById(R.id.txtMessageToSend)).setText(text);
        activity.findViewById(R.id.btnSendMessage).performClick();
        waitFor(() -> history(activity).contains(text));

        String messageId = null;
        // ben's side of the conversation with alex (1001), fetched with ben's token.
        JSONArray bensView = new JSONObject(http("GET", "profiles/1001/messages?timestamp=0", benToken, null)).getJSONArray("Messages");
        for (int i = 0; i < bensView.length(); i++) {
            // If the text occurs more than once, the last match's id is kept.
            if (text.equals(bensView.getJSONObject(i).getString("Message")))
                messageId = bensView.getJSONObject(i).getString("MessageId");
        }
        assertNotNull("ben did not get the message", messageId);

        // An empty body rather than null, so http sends a real PUT instead of falling back to GET.
        http("PUT", "messages/read/" + messageId, benToken, "");
    }

    private static ChatFragment chatFragment(Activity activity) {
        // The chat fragment is the one in fl_MainFrame.
        return (ChatFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fl_MainFrame);
    }

    /** The texts of all rows, also those scrolled off the screen. */
    private static List<String> history(Activity activity) {
        List<String> out = new ArrayList<>();
        // Read from the adapter, so messages scrolled off screen are included.
        for (ChatItem item : chatFragment(activity).getItemAdapter().getAdapterItems()) out.add(item.getChatMessage().getMessage());
        return out;
    }

    private static List<String> texts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.txtMessage);
            // Rows without txtMessage, or with empty text, are skipped.
            if (text != null && text.getText().length() > 0) out.add(text.getText().toString());
        }
        return out;
    }
}
