package net.drabeno.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start runner (a host, not a test; README "Start"): Robolectric creates the Application from
 * the manifest; this starts the content providers the manifest declares (Robolectric doesn't), then
 * the launcher activity, follows the activities it starts, saves a PNG of the screen into
 * target/screens/ and prints which activity shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startProviders();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        // Each started activity is built in turn until settle sees no further start within 5 s.
        // The last one built is the screen captured.
        while (intent != null) {
            shown = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = settle(app);
        }
        // shown stays null when the package has no launch intent.
        View screen = shown.getWindow().getDecorView();
        // At w360dp-h720dp-xhdpi (density 2) the decor view is 720x1440 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // -Dscreens.dir overrides the folder. The file is named after the activity, so a later run
        // overwrites it.
        File png = new File(System.getProperty("screens.dir", "target/screens"), shown.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing: " + shown.getClass().getName() + " (screen saved to " + png.getPath() + ")");
    }

    /** Creates the manifest's content providers as the platform does at process start. */
    public static void startProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_META_DATA makes each ProviderInfo carry its meta-data into create(provider).
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        // info.providers is null when the manifest declares no provider.
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /** Runs the main looper for a few seconds (network replies, images); returns the next started activity, if any. */
    private static Intent settle(Application app) throws InterruptedException {
        // 5000 ms of wall clock in 100 ms sleeps: at most about 50 passes.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents without a component are not followed, since building the next activity needs
            // a class name.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }
}
