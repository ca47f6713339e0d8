/*
 * Checks alex's favourites grid under Robolectric, hosting FavoritesFragment in a plain
 * AppCompatActivity through openGrid. openGrid logs in and waits until profiles 1002 and 1003 are
 * in the adapter. The tests cover the cell text and the profile intent a tap starts, the grid
 * being rebuilt after a back-stack pop, and the distance shown with imperial units. ids maps
 * adapter items to profile ids, and benCell lays the grid out so that profile 1002's view holder
 * exists.
 */
package net.drabeno.chat.favorites;

import static net.drabeno.chat.Waits.idle;
import static net.drabeno.chat.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.ArrayList;
import java.util.List;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.TestLogin;
import net.drabeno.chat.favorites.adapters.FavoriteItem;
import net.drabeno.chat.models.Profile;
import net.drabeno.chat.profile.ProfileActivity;
import net.drabeno.chat.utils.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Against the backend stand-in: alex's seeded favourites are ben and carl. The main screen
 * hosts the grid; here a bare activity does.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void gridShowsSeededFavouritesAndTapOpensTheProfile() {
        AppCompatActivity activity = openGrid();
        RecyclerView grid = activity.findViewById(R.id.rv_FavsFragment);
        android.view.View cell = benCell(grid);
        assertEquals("ben", ((TextView) cell.findViewById(R.id.lblUserName)).getText().toString());

        cell.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        // The tap starts ProfileActivity with ben's id and name as string extras.
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1002", profile.getStringExtra("userId"));
        assertEquals("ben", profile.getStringExtra("userName"));
    }

    @Test
    public void gridShowsTheFavouritesAgainWhenItComesBackFromTheBackStack() {
        AppCompatActivity activity = openGrid();
        // Replacing the grid's container with an empty fragment on the back stack takes the grid's
        // view down; popping the back stack brings the grid fragment back.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        idle();
        activity.getSupportFragmentManager().popBackStack();
        idle();
        RecyclerView grid = activity.findViewById(R.id.rv_FavsFragment);
        // The grid found after the pop must have an adapter again, and the wait checks that it
        // refills with both favourites.
        assertNotNull(grid.getAdapter());
        waitFor(() -> ids(grid).contains("1002") && ids(grid).contains("1003"));
    }

    @Test
    public void imperialUnitsShowTheDistanceInFeet() {
        // Set before the grid opens, so the cells bind with imperial units.
        DrabenoApp.setImperialMeasureSelected(true);
        RecyclerView grid = openGrid().findViewById(R.id.rv_FavsFragment);
        // the stand-in gives no distance; the server gives it in metres
        Profile ben = ((FavoriteItem) ((FastItemAdapter<?>) grid.getAdapter()).getAdapterItems().get(ids(grid).indexOf("1002"))).getProfile();
        // The text and numeric distance are both set on the adapter's own profile, then the item
        // rebinds. 500 m × 3.28084 ≈ 1640.4, which is shown as "1640 ft".
        ben.setDistance("500 m");
        ben.setNumericDistance(500);
        grid.getAdapter().notifyItemChanged(ids(grid).indexOf("1002"));
        assertEquals("1640 ft", ((TextView) benCell(grid).findViewById(R.id.lblDistance)).getText().toString());
    }

    /** alex's grid in a bare activity, once both favourites are in it. */
    private static AppCompatActivity openGrid() {
        TestLogin.as("alex", "alex-pass-1");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ActivityUtils.replaceFragmentToActivity(activity.getSupportFragmentManager(), FavoritesFragment.newInstance(), android.R.id.content);
        // The view is awaited because the fragment transaction may not have run by the time
        // replaceFragmentToActivity returns.
        waitFor(() -> activity.findViewById(R.id.rv_FavsFragment) != null);
        RecyclerView grid = activity.findViewById(R.id.rv_FavsFragment);
        waitFor(() -> ids(grid).contains("1002") && ids(grid).contains("1003"));
        return activity;
    }

    private static android.view.View benCell(RecyclerView grid) {
        grid.measure(0, 0);
        // Measuring and a fixed 1000 by 2000 layout make the RecyclerView bind view holders;
        // without them findViewHolderForAdapterPosition can return null.
        grid.layout(0, 0, 1000, 2000);
        return grid.findViewHolderForAdapterPosition(ids(grid).indexOf("1002")).itemView;
    }

    private static List<String> ids(RecyclerView grid) {
        List<String> ids = new ArrayList<>();
        // Walks the adapter items, so the ids come in adapter order and include cells that are not
        // laid out.
        for (Object item : ((FastItemAdapter<?>) grid.getAdapter()).getAdapterItems()) {
            ids.add(((FavoriteItem) item).getProfile().getProfileId());
        }
        return ids;
    }
}
