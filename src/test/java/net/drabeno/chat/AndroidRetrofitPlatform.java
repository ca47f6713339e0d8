package net.drabeno.chat;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test host setup (registered in META-INF/services): on a device Retrofit hands Call.enqueue
 * results to the main thread, choosing that platform by the VM name "Dalvik"; on the JVM it would
 * run them on OkHttp's threads. Before the application builds its API clients, this makes Retrofit
 * pick its Android platform in each Robolectric sandbox (only Retrofit: the VM name is put back
 * at once).
 */
public class AndroidRetrofitPlatform implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Loading the class with initialisation now makes it read the VM name while that name
            // is "Dalvik". The class loader is the sandbox's, so each sandbox gets its own copy.
            Class.forName("retrofit2.Platform", true, android.os.Build.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            // This runs even when loading fails, so other code never sees the changed VM name.
            System.setProperty("java.vm.name", vm);
        }
    }
}
