package net.drabeno.chat.gallery_picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import net.drabeno.chat.R;
import net.drabeno.chat.TestLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J22 against the backend stand-in: a photo picked from the own gallery goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class GalleryPickerActivityTest {

    @Test
    public void pickedPhotoReturnsItsMediaId() throws InterruptedException {
        TestLogin.as("alex", "alex-pass-1");
        Activity activity = Robolectric.buildActivity(GalleryPickerActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_icons);

        // the private gallery opens first; alex has one private photo
        long end = System.currentTimeMillis() + 30000;
        while (grid.findViewHolderForAdapterPosition(0) == null) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.toolbarBtnSend).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("50012", shadowOf(activity).getResultIntent().getStringExtra("mediaId"));
    }
}
