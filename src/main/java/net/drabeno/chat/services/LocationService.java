/*
 * Keeps the device's location current for the app and publishes changes on the app bus, using the
 * fused provider first and LocationHandler as a fallback. On creation it builds the fused location
 * request and the settings request, then asks at once for the last known location; if none comes
 * back, or the lookup fails, it starts LocationHandler unless the settings dialog was already
 * shown. Each start command checks permissions and location settings, then registers fused updates
 * both to an in-process callback and to a broadcast PendingIntent. Every path feeds
 * setCurrentLocation, which filters by distance before saveNewLocation posts to RxAppBus and, for
 * a pending share, to RxChatBus. Static flags record which path has delivered and whether the
 * resolution dialog was shown, so they outlive a single service instance.
 */
package net.drabeno.chat.services;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;

import java.util.concurrent.TimeUnit;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.MainActivity;
import net.drabeno.chat.R;
import net.drabeno.chat.appdata.ContextData;
import net.drabeno.chat.services.location.LocationUpdatesBroadcastReceiver;
import net.drabeno.chat.services.utils.LocationHandler;
import net.drabeno.chat.utils.RxAppBus;
import net.drabeno.chat.utils.RxChatBus;
import net.drabeno.chat.utils.Utils;

import timber.log.Timber;

public class LocationService extends Service {

    /**
     * Request code passed to startResolutionForResult, so the outcome of the location settings
     * dialog reaches MainActivity's activity result under this code.
     */
    public static final int REQUEST_CHECK_GPS_SETTINGS = 18;

    /**
     * Default of 300000 ms (1000 * 60 * 5). It is static and mutable: createLocationRequest
     * overwrites it from the GPS interval setting, so a later instance starts from the last value
     * written.
     */
    public static long UPDATE_INTERVAL_IN_MILLISECONDS = 1000 * 60 * 5L;

    /**
     * Half of the update interval, 150000 ms by default, and recomputed together with it.
     */
    public static long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * Thresholds in metres: setCurrentLocation uses 50 m to decide on a remote save and 5 m in its
     * local check, and createLocationRequest uses 500 m as the smallest displacement.
     */
    private static final float FIFTY_METERS = 50.0f;
    private static final float FIVE_HUNDRED_METERS = 500.0f;
    private static final float FIVE_METERS = 5f;

    /**
     * One flag per delivery path: the first is set by the fused callback or a cached last
     * location, the second by LocationHandler. isLocationUpdatesStarted ORs the two.
     */
    private static boolean mLocationUpdatesStarted = false;
    private static boolean mLocationManagerUpdatesStarted = false;

    /**
     * Set once a resolution dialog has been launched. While it is true, the LocationHandler
     * fallback and the delayed GPS prompt are skipped. It is cleared in onCreate, onDestroy and
     * resetSettingsResolutionShown.
     */
    private static boolean mSettingsResolutionShown = false;

    /**
     * Assigned in onCreate and cleared in onDestroy, so isReady reports whether a service instance
     * is alive.
     */
    private static LocationService mInstance;

    private FusedLocationProviderClient mFusedLocationClient;

    private LocationCallback mLocationCallback;

    private LocationRequest mLocationRequest;

    private LocationSettingsRequest mLocationSettingsRequest;

    private SettingsClient mSettingsClient;

    private LocationHandler mLocationHandler;

    private LocationHandler.LocationResult mLocationResult;

    private Context mContext;

    private PendingIntent mkeepAlivePendingIntent;

    /**
     * A fresh Location has latitude and longitude 0, so the first real fix is measured from that
     * point, and a far-off fix gets a remote save.
     */
    private Location mCurrentLocation = new Location("");

    /**
     * GPS interval in minutes. The value -1 is handled specially: the request intervals keep their
     * previous values, and saveNewLocation never asks for a remote update.
     */
    private Integer mGPSInterval = Utils.SERVICE_DEFAULT_GPS_INTERVAL;

    private boolean mSharingCurrentLocation = false;

    /**
     * Built on the thread that creates the service, so posted work runs there. mHandler carries
     * the delayed GPS prompt and mGPSDisabledHandler the LocationHandler retry;
     * stopLocationManagerUpdates cancels both.
     */
    private Handler mHandler = new Handler();
    private Handler mGPSDisabledHandler = new Handler();

    public boolean isSharingCurrentLocation() {
        return mSharingCurrentLocation;
    }

    public void setSharingCurrentLocation(boolean sharingCurrentLocation) {
        this.mSharingCurrentLocation = sharingCurrentLocation;
    }

    public static boolean isReady() {
        return mInstance != null;
    }

    /**
     * Resets GPS updates started - enabling fallback to locationManager updates
     */
    public static void resetGpsUpdateStarted() {
        mLocationUpdatesStarted = false;
        mLocationManagerUpdatesStarted = false;
    }

    /**
     * Resets Settings Intent so it can be fired again (once)
     */
    public static void resetSettingsResolutionShown() {
        mSettingsResolutionShown = false;
    }

    /**
     * True once either path has delivered a location; onTaskRemoved uses it to decide whether to
     * schedule a restart.
     */
    public static boolean isLocationUpdatesStarted() {
        return mLocationUpdatesStarted || mLocationManagerUpdatesStarted;
    }
    public static boolean isSettingsResolutionShown() {
        return mSettingsResolutionShown;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Timber.e("onCreate");

        mContext = getApplicationContext();

        // A new instance may show the settings dialog once more.
        mSettingsResolutionShown = false;
        mInstance = this;
        // Read before initLocationHandler and initLocationService because both convert it to
        // milliseconds.
        mGPSInterval = DrabenoApp.getDefaultLocationSetting().getGpsInterval();
        mCurrentLocation = new Location("");
        initLocationHandler(mContext);
        initLocationService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Re-read on each start, but the request is rebuilt only when the intent action is
        // UPDATE_GPS_SETTING, inside checkLocationSettings.
        mGPSInterval = DrabenoApp.getDefaultLocationSetting().getGpsInterval();
        Timber.e("onStartCommand: GPSInterval %s", mGPSInterval);

        checkLocationSettings(intent);

        // With START_STICKY the system may recreate the service and call this with a null intent;
        // checkLocationSettings then treats it like any non-GPS-status action and resets the
        // current location.
        return START_STICKY;
    }

    /**
     * Initialises the handler lazily when it is missing. The flag takes whatever getLocation
     * reports, so a failed start leaves it false.
     */
    public void startLocationManagerUpdates() {

        if (mLocationHandler == null || mLocationResult == null) {
            initLocationHandler(mContext);
        }

        mLocationManagerUpdatesStarted = mLocationHandler.getLocation(mContext, mLocationResult, isSharingCurrentLocation());

    }

    /**
     * Stops LocationHandler only if its flag says it started, then cancels every pending prompt
     * and retry callback. Because the fused callback calls this on each result, the first fused
     * fix shuts down the fallback path.
     */
    public void stopLocationManagerUpdates() {
        // stop references to GPS
        if (mLocationHandler != null && mLocationManagerUpdatesStarted) {
            mLocationHandler.stopLocationUpdates();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mGPSDisabledHandler != null) {
            mGPSDisabledHandler.removeCallbacksAndMessages(null);
        }
        mLocationManagerUpdatesStarted = false;
    }

    /**
     * Initializing the location services.
     */
    protected void initLocationService() {
        Timber.e("initLocationService");

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        mSettingsClient = LocationServices.getSettingsClient(this);

        // Kick off the process of building the LocationCallback, LocationRequest, and
        // LocationSettingsRequest objects.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Location updates have been started, we can stop location manager instance.
                stopLocationManagerUpdates();

                // Marks the fused path as live, which keeps isLocationUpdatesStarted true for
                // onTaskRemoved.
                if (!mLocationUpdatesStarted) {
                    mLocationUpdatesStarted = true;
                }
                // Only the last location of a batched result is used.
                setCurrentLocation(locationResult.getLastLocation());
            }
        };
        createLocationRequest();
    }

    /**
     * Creates the {@link LocationRequest} object to be used for current instance
     * location updates. Sets the desired interval for active location updates,
     * the fastest rate for active location updates, and the priority.
     */
    protected void createLocationRequest() {

        // Example: an interval of 10 minutes gives 600000 ms for updates and 300000 ms as the
        // fastest rate. With -1, both statics keep whatever they held before.
        if (mGPSInterval != -1) {
            // convert minutes into milliseconds
            UPDATE_INTERVAL_IN_MILLISECONDS = TimeUnit.MINUTES.toMillis(mGPSInterval);
            FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
        }

        mLocationRequest = new LocationRequest();
        Timber.e("LocationRequest:GPS Interval 1: " + UPDATE_INTERVAL_IN_MILLISECONDS +
                " Interval 2: " + FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        // Sets the fastest rate for active location updates. This interval is exact, and your
        // app will never receive updates more frequently than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        // Minimum distance to trigger location updates change for LocationRequest.
        mLocationRequest.setSmallestDisplacement(FIVE_HUNDRED_METERS);

        // Sets the priority of the request, which gives a hint to the FusedLocationProviderClient about
        // which location sources to use.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Chains on: building the settings request also triggers a last-location lookup, so
        // rebuilding the request for a settings change does both.
        buildLocationSettingsRequest();
    }

    /**
     * Uses a {@link LocationSettingsRequest.Builder} to build
     * a {@link LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    protected void buildLocationSettingsRequest() {
        // !!! need to recreate on settings change
        if (mLocationRequest == null) {
            // Reached only when no request exists. createLocationRequest assigns the request
            // before it calls back here, so the mutual calls end after one round.
            createLocationRequest();
        }

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();

        getLastLocation();
    }

    /**
     * Some devices may have their location cached, so we need to check the last
     * location as soon as possible.
     */
    private void getLastLocation() {
        try {
            // Either permission is enough. Only when both are missing does it ask MainActivity, if
            // that is running, and return without a lookup.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (MainActivity.isStarted()) {
                    MainActivity.instance().checkPermissionAndRequestLocation(isSharingCurrentLocation());
                }
                return;
            }
            if (mFusedLocationClient == null) {
                mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            }
            // Completes asynchronously with three outcomes: success with a location, success with
            // null (nothing cached), or failure.
            mFusedLocationClient.getLastLocation().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Location location = task.getResult();
                    if (location == null) {
                        // fallback to locationManager
                        if (!mSettingsResolutionShown) {
                            startLocationManagerUpdates();
                        }
                    } else {
                        Timber.e("getLastLocation: %s", location.toString());
                        // A cached location passes through the same distance filter as live fixes
                        // and counts as the fused path having started.
                        setCurrentLocation(location);

                        if (!mLocationUpdatesStarted) {
                            mLocationUpdatesStarted = true;
                        }
                    }
                } else {
                    Timber.w("getLastLocation: Failed to get location.");
                    // no fused provider (e.g. no Play services): fallback to locationManager too
                    if (!mSettingsResolutionShown) {
                        startLocationManagerUpdates();
                    }
                }
            });
        } catch (SecurityException unlikely) {
            // Thrown if the permission is revoked between the check above and the request.
            Timber.e(unlikely, "getLastLocation: Lost location permission.");
        }
    }

    /**
     * Check if the device's location settings are adequate for the app's needs using the
     * {@link SettingsClient#checkLocationSettings(LocationSettingsRequest)} method, with the results provided through success and failure listeners.
     */
    protected void checkLocationSettings(@Nullable Intent intent) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // ask permissions
            if (MainActivity.isStarted()) {
                MainActivity.instance().checkPermissionAndRequestLocation(isSharingCurrentLocation());
            }
            return;
        }

        // Any other action, including a null intent, discards the stored location, so the next fix
        // is measured from the empty point and saved.
        if (intent != null && "net.drabeno.chat.GPS_STATUS_CHANGED".equals(intent.getAction())) {
            // ignore
        } else {
            mCurrentLocation = new Location("");
        }

        // Marks that the next saved location should also trigger ShareLocationReady once.
        if (intent != null && "net.drabeno.chat.SHARE_LOCATION".equals(intent.getAction())) {
            mSharingCurrentLocation = true;
        }

        if (intent != null && "net.drabeno.chat.UPDATE_GPS_SETTING".equals(intent.getAction())) {
            // Rebuilds the request with the interval just read in onStartCommand; this also
            // rebuilds the settings request and repeats the last-location lookup.
            createLocationRequest();
        }

        if (mLocationSettingsRequest == null) {
            buildLocationSettingsRequest();
        }

        // Asynchronous check. On success, fused updates are registered; on failure, the status
        // code chooses between the resolution dialog and the app settings prompt, and other codes
        // are ignored.
        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(response -> {
                    Timber.i("All location settings are satisfied.");
                    startLocationUpdates();
                })
                .addOnFailureListener(e -> {
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            {
                                Timber.i("Location settings are not satisfied. " +
                                        "Attempting to upgrade location settings ");
                                try {
                                    // The dialog is launched only while MainActivity runs. The
                                    // flag is set only after a successful launch, so a later check
                                    // may try again.
                                    if (MainActivity.isStarted()) {
                                        // Show the dialog by calling startResolutionForResult:
                                        ((ResolvableApiException) e).startResolutionForResult(
                                                MainActivity.instance(),
                                                REQUEST_CHECK_GPS_SETTINGS);
                                        mSettingsResolutionShown = true;
                                    }
                                } catch (IntentSender.SendIntentException sie) {
                                    Timber.i("PendingIntent unable to execute request.");
                                }
                                break;
                            }
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            {
                                // The dialog cannot fix this case, so the user is offered the app
                                // details screen instead.
                                showApplicationSettings();
                                String errorMessage = "Location settings are inadequate, and cannot be " +
                        "fixed here. Fix in Settings.";
                                Timber.e(errorMessage);
                            }
                        }

                });
    }

    public void showApplicationSettings() {

        // Without a live visible activity there is nothing to attach the dialog to, and no prompt
        // is shown.
        if (!DrabenoApp.isVisibleActivityAlive()) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(DrabenoApp.getVisibleActivity());

        // Setting Dialog Message
        alert.setMessage(R.string.gps_permission_explanation_2);

        // On pressing Settings button
        alert.setPositiveButton(R.string.action_settings, (dialog, which) -> {
            // Pressing Settings records that GPS should not be asked for again, even if the
            // activity lookup below then fails.
            ContextData.setDontAskForGPS(true);

            // Re-fetched because the visible activity may have changed while the dialog was open.
            Activity activity = DrabenoApp.getVisibleActivity();
            if (activity == null) {
                return;
            }

            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Targets this app's own entry in the system app details screen.
            Uri uri = Uri.fromParts("package", "net.drabeno.chat", null);
            intent.setData(uri);
            activity.startActivity(intent);
        });

        // on pressing cancel button
        alert.setNegativeButton(getText(R.string.action_cancel), (dialog, which) -> dialog.cancel());

        AlertDialog alertDialog = alert.create();

        // Showing Alert Message
        alertDialog.show();
    }

    private PendingIntent getBroadcastPendingIntent() {
        Intent intent = new Intent(getApplicationContext(), LocationUpdatesBroadcastReceiver.class);
        intent.setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES);
        // Request code 0 with FLAG_UPDATE_CURRENT yields a matching PendingIntent on every call,
        // so the one passed to removeLocationUpdates matches the one registered. FLAG_MUTABLE lets
        // the provider add location results to the intent.
        return PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Requests location updates from the FusedLocationApi. Note: we don't call this unless location
     * runtime permission has been granted.
     */
    protected void startLocationUpdates() {
        try {
            Timber.e("startLocationUpdates: starting...checkSelfPermission");

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // ask permissions
                if (MainActivity.isStarted()) {
                    MainActivity.instance().checkPermissionAndRequestLocation(isSharingCurrentLocation());
                }
                return;
            }

            Timber.e("startLocationUpdates: permission granted, starting...");

            // Request updates delivered to the location callback.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback, Looper.myLooper());

            // Create the pending intent and add it to the request.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, getBroadcastPendingIntent());
        } catch (Exception e) {
            // Any failure is only printed, and the started flags stay as they were.
            e.printStackTrace();
        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        try {
            // The flag is cleared when removal completes, whether it succeeded or failed.
            mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                    .addOnCompleteListener(task -> mLocationUpdatesStarted = false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopBroadcastLocationUpdates() {
        try {
            // Clears the same fused-path flag as stopLocationUpdates once this removal completes.
            mFusedLocationClient.removeLocationUpdates(getBroadcastPendingIntent())
                    .addOnCompleteListener(task -> mLocationUpdatesStarted = false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Fallbacks to old LocationManager to get accurate and updated geolocation updates
     * @param context service context;
     */
    private void initLocationHandler(Context context) {
        // gotLocation marks the fallback path as live and feeds setCurrentLocation. gpsDisabled
        // clears that flag and, unless the dialog was shown and while MainActivity runs, schedules
        // a delayed prompt and a retry.
        mLocationResult = new LocationHandler.LocationResult(){
            @Override
            public void gotLocation(Location location){
                if (!mLocationManagerUpdatesStarted) {
                    mLocationManagerUpdatesStarted = true;
                }

                Timber.e("LocationHandler.gotLocation: %s", location.toString());

                setCurrentLocation(location);
            }

            @Override
            public void gpsDisabled() {
                mLocationManagerUpdatesStarted = false;
                // ask again for GPS
                if (!mSettingsResolutionShown) {
                    Timber.e("LocationHandler.gpsDisabled: Enable GPS Please!");
                    if (MainActivity.isStarted()) {
                        // dont ask straight away for GPS - add a delay
                        if (mHandler == null) {
                            mHandler = new Handler();
                        }

                        // After 5000 ms every condition is checked again, because login,
                        // visibility, the prompt state or the flag may have changed during the
                        // delay.
                        mHandler.postDelayed(() -> {
                            boolean canAskForGPS = DrabenoApp.getDefaultLocationSetting().isAskForGPS();
                            Timber.i("canAskForGPS: %s", canAskForGPS);
                            if (canAskForGPS && !mSettingsResolutionShown && MainActivity.isStarted() && !MainActivity.instance().isGpsPromptVisible() && DrabenoApp.isLoggedIn() && DrabenoApp.isActivityVisible()) {
                                MainActivity.instance().promptUserToEnableGPS();
                            }
                        }, 5000L);

                        if (mLocationHandler != null && mLocationResult != null) {
                            if (mGPSDisabledHandler == null) {
                                mGPSDisabledHandler = new Handler();
                            }
                            // Retries LocationHandler after LOCATION_INTERVAL and stores its
                            // result in the flag. If GPS is still off, gpsDisabled fires again and
                            // schedules another retry.
                            mGPSDisabledHandler.postDelayed(() -> mLocationManagerUpdatesStarted = mLocationHandler.getLocation(context, mLocationResult, isSharingCurrentLocation()),
                                    LocationHandler.LOCATION_INTERVAL);
                        }
                    }
                }

            }
        };
        mLocationHandler = new LocationHandler();

        // Example: an interval of 15 minutes sets LocationHandler's interval to 900000 ms. With
        // -1, its own interval is left unchanged.
        if (mGPSInterval != -1) {
            LocationHandler.setLocationInterval(TimeUnit.MINUTES.toMillis(mGPSInterval));
        }
    }

    /**
     * Publishes the new location on the app bus
     * @param updateRemote @true to send location remotely (DB / Server)
     */
    private void saveNewLocation(Location location, boolean updateRemote) {

        Timber.e("saveNewLocation: %s - updateRemote: %s", location.toString(), updateRemote);

        // With -1, a remote update is never requested, even for moves of 50 m or more.
        if (mGPSInterval == -1) {
            DrabenoApp.getRxAppBus().send(new RxAppBus.UpdateLocation(location, true, false));
        } else {
            DrabenoApp.getRxAppBus().send(new RxAppBus.UpdateLocation(location, true, updateRemote));
        }

        // The share request is used up by the first saved location after it was set.
        if (mSharingCurrentLocation) {
            Timber.e("saveNewLocation.SharingCurrentLocation: %s", mSharingCurrentLocation);
            mSharingCurrentLocation = false;
            DrabenoApp.getRxChatBus().send(new RxChatBus.ShareLocationReady());
        }
    }

    /**
     * Updates current location with latest (re)assigned value (only save new position is it's differes from the old one)
     * @param location @Location instance
     */
    public void setCurrentLocation(Location location) {
        if (location != null) {
            Timber.e("setCurrentLocation: %s", location.toString());

            if (mCurrentLocation != null) {
                // Distance in metres from the last stored location to the new one.
                float location_dif = mCurrentLocation.distanceTo(location); // in meters

                Timber.e("setCurrentLocation: %s , %s - location_dif: %s",
                        location.getLatitude(), location.getLongitude(), location_dif);

                // A zero distance saves nothing and keeps the old location. Example: a 120 m move
                // saves remotely, and a 3 m move saves only locally, since any non-zero distance
                // passes the check below.
                if (location_dif != 0.0f) {
                    if (location_dif >= FIFTY_METERS) {
                        Timber.e("setCurrentLocation: saving new location...");
                        saveNewLocation(location, true);
                    } else {
                        if (location_dif >= FIVE_METERS || location_dif != 0.0f) {
                            // received position: save only locally - no update to DB
                            saveNewLocation(location, false);
                        }
                    }
                    // Replaced after every non-zero move, so each distance is measured from the
                    // last saved fix, not the last remote one.
                    mCurrentLocation = location;
                }
            } else {
                saveNewLocation(location, true);
            }

        }
    }

    private void stopLocationServiceUpdates() {
        stopLocationManagerUpdates();
        stopLocationUpdates();
        stopBroadcastLocationUpdates();

        // Stops the LocationHandler path, both fused registrations and then the service itself;
        // called from onTaskRemoved and onDestroy.
        stopSelf();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // A restart is scheduled only when background GPS is enabled and one of the paths has
        // delivered; otherwise all updates stop.
        if (DrabenoApp.getDefaultLocationSetting().isGpsInBackground() && isLocationUpdatesStarted()) {
            Timber.d("onTaskRemoved: GPS In Background Enabled!");
            Intent restartService = new Intent(getApplicationContext(),
                    this.getClass());
            restartService.setPackage(getPackageName());
            // Request code 1 and FLAG_ONE_SHOT make the restart intent usable once.
            PendingIntent restartServicePI = PendingIntent.getService(
                    getApplicationContext(), 1, restartService,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            //Restart the service once it has been killed android
            AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME does not wake the device; the alarm is due 100 ms after now.
            alarmService.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 100,
                    restartServicePI);
        } else {
            Timber.d("onTaskRemoved: stopping service");
            stopLocationServiceUpdates();
        }

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        Timber.e("onDestroy!");

        stopLocationServiceUpdates();

        // Clears the dialog flag and the static instance. The fused-path flag is cleared later by
        // the removal listeners, while the LocationHandler flag has already been cleared
        // synchronously.
        mSettingsResolutionShown = false;
        mInstance = null;

        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start
        // commands.
        return null;
    }

}
