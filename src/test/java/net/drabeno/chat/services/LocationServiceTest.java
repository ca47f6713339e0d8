/*
 * Checks LocationService together with the main screen under Robolectric. The first test grants
 * location permissions, starts the main screen and drains the started-service queue until it finds
 * the LocationService intent. It runs the service with that intent, waits for a GPS request, feeds
 * a fix, and expects the coordinates in the request log and in the stored user location. The
 * second creates the service directly, waits until the main screen is the visible activity, shows
 * the app-settings dialog and checks that its positive button opens the app's details screen. Each
 * test destroys the service and the activity at the end.
 */
package net.drabeno.chat.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.MainActivity;
import net.drabeno.chat.TestLogin;
import net.drabeno.chat.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen starts LocationService; with no Play services here the service falls back
 * to LocationManager, and a fix from it reaches the main screen, which sends it to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Test
    public void locationManagerFixIsSavedByTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the main screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestLogin.as("alex", "alex-pass-1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("USER_NAME", "alex")).setup();

        // A one-element array, so that the lambda can store the intent it finds; the loop drains
        // every queued service start and keeps the last LocationService one.
        Intent[] started = new Intent[1];
        Waits.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (next.getComponent() != null && LocationService.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        // Robolectric does not run started services by itself, so the captured intent is used to
        // create the service and deliver onStartCommand with flags 0 and start id 1.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started[0])
                .create().startCommand(0, 1);

        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // The fix is simulated only after a GPS request is registered, since simulateLocation
        // reaches only registered listeners.
        Waits.waitFor(() -> !shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        shadowOf(locationManager).simulateLocation(fix);

        // The logged request shows the coordinates that the main screen sent.
        Waits.waitFor(() -> Waits.stubLogCount("location/current?latitude=52.52&longitude=13.405") >= 1);
        // Compared with a 1e-9 tolerance because latitude is a double.
        assertEquals(52.52, DrabenoApp.getUserLocation().getLatitude(), 1e-9);

        service.destroy();
        main.destroy();
    }

    @Test
    public void settingsButtonOfTheLocationDialogOpensTheAppDetails() {
        Application app = RuntimeEnvironment.getApplication();
        TestLogin.as("alex", "alex-pass-1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("USER_NAME", "alex")).setup();
        // Created but never started: only showApplicationSettings is exercised.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        // the main screen's lists resume, and so make it the visible activity, once its profile has loaded
        Waits.waitFor(() -> DrabenoApp.getVisibleActivity() == main.get());

        // the dialog shown when the location settings can't be changed from the app
        service.get().showApplicationSettings();
        // Starts queued during setup are dropped, so the next started activity read below comes
        // from the dialog button.
        shadowOf(app).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.idle();

        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names the app's own package.
        assertEquals("package:net.drabeno.chat", settings.getDataString());

        // Service and activity are torn down so their registrations do not carry into later tests.
        service.destroy();
        main.destroy();
    }
}
