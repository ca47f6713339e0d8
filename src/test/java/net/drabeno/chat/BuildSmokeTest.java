package net.drabeno.chat;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Robolectric starts with the manifest and the resource APK that aapt made. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildSmokeTest {
    @Test
    public void resourcesLoad() {
        assertEquals(35, Build.VERSION.SDK_INT);
        assertEquals(0x7f090369, RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("view_tree_lifecycle_owner", "id", "net.drabeno.chat"));
    }
}
