package net.drabeno.chat.profile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the profile, favourites, notifications and muted-users tests: runs the paused
 * main looper until a condition holds, and counts requests in the stand-in's log.
 */
public final class Waits {

    private Waits() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lines of the stand-in's log (stubs/with-backend.sh) that contain the given text. */
    public static long stubLogCount(String text) {
        String path = System.getenv().getOrDefault("STUB_LOG", "/tmp/stub-backend-" + System.getenv("STUB_ADDR") + ".log");
        try {
            return Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8).stream().filter(l -> l.contains(text)).count();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
