package net.drabeno.chat.favorites;

import static net.drabeno.chat.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.ArrayList;
import java.util.List;

import net.drabeno.chat.R;
import net.drabeno.chat.TestLogin;
import net.drabeno.chat.favorites.adapters.FavoriteItem;
import net.drabeno.chat.profile.ProfileActivity;
import net.drabeno.chat.utils.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J19 against the backend stand-in: alex's seeded favourites are ben and carl. The main screen
 * hosts the grid; here a bare activity does.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void gridShowsSeededFavouritesAndTapOpensTheProfile() {
        TestLogin.as("alex", "alex-pass-1");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ActivityUtils.replaceFragmentToActivity(activity.getSupportFragmentManager(), FavoritesFragment.newInstance(), android.R.id.content);
        waitFor(() -> activity.findViewById(R.id.rv_FavsFragment) != null);
        RecyclerView grid = activity.findViewById(R.id.rv_FavsFragment);

        waitFor(() -> ids(grid).contains("1002") && ids(grid).contains("1003"));
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        int ben = ids(grid).indexOf("1002");
        android.view.View cell = grid.findViewHolderForAdapterPosition(ben).itemView;
        assertEquals("ben", ((TextView) cell.findViewById(R.id.lblUserName)).getText().toString());

        cell.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1002", profile.getStringExtra("userId"));
        assertEquals("ben", profile.getStringExtra("userName"));
    }

    private static List<String> ids(RecyclerView grid) {
        List<String> ids = new ArrayList<>();
        for (Object item : ((FastItemAdapter<?>) grid.getAdapter()).getAdapterItems()) {
            ids.add(((FavoriteItem) item).getProfile().getProfileId());
        }
        return ids;
    }
}
