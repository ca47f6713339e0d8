package net.drabeno.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.drabeno.chat.socket.SocketManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Test helper shared by the screen tests: runs the paused main looper until a condition holds,
 * brings the chat session up, counts requests in the stand-in's log, taps a DialogPlus menu row and calls the server as
 * another user.
 */
public final class Waits {

    private static final String CHATTER = "https://chatter-live.backend.example/";

    private Waits() {
    }

    public static void idle() {
        // Moves the looper's clock 50 ms ahead and runs what is due, so delayed posts fire too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** 600 tries of 50 ms: about 30 s of real time (the sandbox's own clock jumps when code sleeps). */
    private static final int TRIES = 600;

    public static void waitFor(BooleanSupplier condition) {
        // Up to 601 passes of idle plus sleep (tries 0 to 600) before the timeout.
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            if (tries > TRIES) fail("timed out");
            idle();
            try {
                // Real sleep gives io threads time to post their replies to the main looper.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper until the value shows up (network replies arrive from io threads) and
     * returns it. Unlike the form above it leaves the looper's clock where it is.
     */
    public static <T> T waitFor(Supplier<T> value) {
        for (int tries = 0; tries <= TRIES; tries++) {
            // Runs only what is already due, without moving the clock.
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            // null means not there yet. Any other value ends the wait, even Boolean false, which
            // is why callers write `cond ? true : null`.
            if (v != null) return v;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Brings the chat session up, as the main screen leaves it: a socket left by an earlier test is
     * dropped first, and initChatSession, which ignores calls for 10 s after the previous one, is
     * called again until the socket is authenticated.
     */
    public static void chatSessionUp() {
        // Dropping the old socket first means the wait sees only the new session's state.
        DrabenoApp.disconnectSocket();
        waitFor(() -> {
            // Called on every pass because calls within 10 s of the previous one are ignored.
            if (!SocketManager.isAuthenticated()) DrabenoApp.initChatSession();
            return SocketManager.isAuthenticated();
        });
    }

    /** Lines of the stand-in's log (stubs/with-backend.sh) that contain the given text. */
    public static long stubLogCount(String text) {
        // STUB_LOG wins. Otherwise the name is built from STUB_ADDR, and an unset STUB_ADDR gives
        // "stub-backend-null.log".
        String path = System.getenv().getOrDefault("STUB_LOG", "/tmp/stub-backend-" + System.getenv("STUB_ADDR") + ".log");
        try {
            // Rereads the whole file on each call and counts matching lines, not occurrences.
            return Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8).stream().filter(l -> l.contains(text)).count();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the row with the given text in the open DialogPlus menu. */
    public static void chooseDialogRow(Activity activity, int text) {
        idle();
        ListView list = lastListView(activity.getWindow().getDecorView());
        assertNotNull("no dialog open", list);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built from the adapter rather than read from the screen, so rows not laid
            // out still match. Each row must have a text_view.
            View row = list.getAdapter().getView(i, null, list);
            if (activity.getString(text).equals(((TextView) row.findViewById(R.id.text_view)).getText().toString())) {
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        fail("no row " + activity.getString(text));
    }

    private static ListView lastListView(View view) {
        // The children of a ListView are not searched.
        if (view instanceof ListView) return (ListView) view;
        ListView found = null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView inChild = lastListView(((ViewGroup) view).getChildAt(i));
                // A later child overwrites an earlier match, so the last ListView in child order
                // wins.
                if (inChild != null) found = inChild;
            }
        }
        return found;
    }

    /** A call to the chat server by the other user, with his own token. */
    public static String http(String method, String path, String token, String body) throws Exception {
        Request.Builder request = new Request.Builder().url(CHATTER + path).header("Authorization", "Bearer " + token);
        // Without a body the builder keeps its default GET, whatever method is passed. An empty ""
        // body still uses method.
        if (body != null) request.method(method, RequestBody.create(body, MediaType.parse("text/plain; charset=utf-8")));
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            // Any non-2xx status fails the test with method, path and code.
            assertTrue(method + " " + path + ": " + response.code(), response.isSuccessful());
            return response.body().string();
        }
    }
}
