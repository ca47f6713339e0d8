/*
 * Plain holder for location-tracking preferences: whether to ask for GPS, whether to run it in the
 * background, whether to use high accuracy, and which polling interval to use. The interval is
 * stored twice, as a value and as its position in a list of choices, and nothing here links the
 * two, so a caller changing one must also update the other.
 */
package net.drabeno.chat.models;

import net.drabeno.chat.utils.Utils;

public class LocationSetting {
    private boolean askForGPS = true;
    private boolean gpsInBackground = false;
    private boolean gpsHighAccuracy = false;
    private int gpsInterval = 5;
    private int gpsIntervalIndex = 1;// index in array of intervals

    public boolean isAskForGPS() {
        return askForGPS;
    }

    public void setAskForGPS(boolean askForGPS) {
        this.askForGPS = askForGPS;
    }

    public boolean isGpsInBackground() {
        return gpsInBackground;
    }

    public void setGpsInBackground(boolean gpsInBackground) {
        this.gpsInBackground = gpsInBackground;
    }

    public boolean isGpsHighAccuracy() {
        return gpsHighAccuracy;
    }

    public void setGpsHighAccuracy(boolean gpsHighAccuracy) {
        this.gpsHighAccuracy = gpsHighAccuracy;
    }

    public int getGpsInterval() {
        return gpsInterval;
    }

    public void setGpsInterval(int gpsInterval) {
        this.gpsInterval = gpsInterval;
    }

    public int getGpsIntervalIndex() {
        return gpsIntervalIndex;
    }

    public void setGpsIntervalIndex(int gpsIntervalIndex) {
        this.gpsIntervalIndex = gpsIntervalIndex;
    }


    /**
     * resets these settings to their defaults and returns them
     */
    public LocationSetting getDefault() {
        setAskForGPS(true);
        setGpsHighAccuracy(false);
        setGpsInBackground(false);
        // Both interval values come from Utils constants rather than the literal field
        // initialisers, so a fresh object and one passed through getDefault can differ if those
        // constants are not 5 and 1.
        setGpsInterval(Utils.SERVICE_DEFAULT_GPS_INTERVAL);
        setGpsIntervalIndex(Utils.SERVICE_DEFAULT_GPS_INTERVAL_INDEX);
        return this;
    }
}
