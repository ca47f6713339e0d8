package net.drabeno.chat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test host setup (registered in META-INF/services): before each test the backend stand-in goes
 * back to its seed, so no test sees what another one changed, whatever order they run in.
 */
public class StandInReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://billing-live.backend.example/stub/reset").openConnection();
            connection.setRequestMethod("POST");
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException("stand-in reset: " + connection.getResponseCode());
            }
            connection.disconnect();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
