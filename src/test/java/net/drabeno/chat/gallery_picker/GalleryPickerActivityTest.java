package net.drabeno.chat.gallery_picker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;


import net.drabeno.chat.R;
import net.drabeno.chat.TestLogin;
import net.drabeno.chat.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Against the backend stand-in: a photo picked from the own gallery goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class GalleryPickerActivityTest {

    /**
     * Selecting the grid's first row and then pressing send should return that photo's media id
     * with RESULT_OK.
     */
    @Test
    public void pickedPhotoReturnsItsMediaId() {
        TestLogin.as("alex", "alex-pass-1");
        Activity activity = Robolectric.buildActivity(GalleryPickerActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_icons);

        // the private gallery opens first; alex has one private photo
        Waits.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        // The view holder exists only once the grid has bound its first row. The photo must be
        // selected before send is pressed.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.toolbarBtnSend).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The id comes back as a string extra named "mediaId", not as a number.
        assertEquals("50012", shadowOf(activity).getResultIntent().getStringExtra("mediaId"));
    }
}
