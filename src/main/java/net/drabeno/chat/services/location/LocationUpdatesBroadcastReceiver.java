package net.drabeno.chat.services.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.utils.RxAppBus;

import timber.log.Timber;

/**
 * Receives the fused provider's location updates (LocationService's PendingIntent) and publishes
 * the last location on the app bus.
 */
public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {

    /**
     * Must equal the action on LocationService's PendingIntent; intents with any other action are
     * ignored.
     */
    public static final String ACTION_PROCESS_UPDATES =
            "net.drabeno.chat.services.location.LocationUpdatesBroadcastReceiver.action.PROCESS_UPDATES";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_PROCESS_UPDATES.equals(intent.getAction())) {
            // Null when the intent carries no location result.
            LocationResult result = LocationResult.extractResult(intent);
            if (result != null) {
                // Only the newest location of the batch is published.
                Location location = result.getLastLocation();
                Timber.e("LocationUpdatesBroadcastReceiver.onReceive: %s", location);
                if (location != null) {
                    DrabenoApp.getRxAppBus().send(new RxAppBus.UpdateLocation(location, true, true));
                }
            }
        }
    }
}
