/*
 * Builds image URLs for the server's cropped-media endpoint and picks the pixel size to request
 * from the device's screen width. init() must run with an Activity before the size-dependent
 * getters reflect the screen. Until then the grid size is 180, the staggered size is 270 and both
 * screen dimensions are 0. Every URL getter ends in getImageURL, which chooses the base URL by the
 * adult flag and appends the media id, the size and, optionally, the cropping scheme.
 */
package net.drabeno.chat.media_helpers;

import android.app.Activity;
import android.graphics.Point;

import net.drabeno.chat.http.APIClient;

public class MediaUtils {
    /**
     * Cropping scheme codes, sent as the croppingScheme query value.
     */
    public static final int MEDIA_SCALING_SCHEME_NORMAL = 0;
    public static final int MEDIA_SCALING_SCHEME_CROPPED = 1;
    public static final int MEDIA_SCALING_SCHEME_TOP_CROP = 2;
    public static final int MEDIA_SCALING_SCHEME_BOTTOM_CROP = 3;
    public static final int MEDIA_SCALING_SCHEME_STAGGERED = 4;
    private static final int PROFILE_PHOTO_SIZE = 640;
    private static final int MIN_GRID_THUMBNAIL_SIZE = 180;
    private static final int MAX_GRID_THUMBNAIL_SIZE = 212;
    private static final int MIN_STAGGERED_THUMBNAIL_SIZE = 270;
    private static final int MID_STAGGERED_THUMBNAIL_SIZE = 360;
    private static final int MAX_STAGGERED_THUMBNAIL_SIZE = 540;
    /**
     * Static state written only by init() and read by the getters below.
     */
    private static int screenHeight, screenWidth, gridThumbnailSize = MIN_GRID_THUMBNAIL_SIZE, staggeredThumbnailSize = MIN_STAGGERED_THUMBNAIL_SIZE;

    public static void init(Activity activity) {
        Point screenSize = MediaUtils.getScreenSize(activity);
        screenHeight = screenSize.y;
        screenWidth = screenSize.x;
        // The grid size comes out as one of two values. If a third of the width is above 212, or
        // is 0, the size is 212; anything else gives 180. For example, width 1080 → 360 → 212,
        // width 600 → 200 → 180, and width 540 → 180 → 180.
        gridThumbnailSize = screenWidth / 3;
        if (gridThumbnailSize > MAX_GRID_THUMBNAIL_SIZE || gridThumbnailSize == 0) {
            gridThumbnailSize = MAX_GRID_THUMBNAIL_SIZE;
        } else {
            gridThumbnailSize = MIN_GRID_THUMBNAIL_SIZE;
        }

        // The staggered size is half the width, put into one of three buckets: 270 or less gives
        // 270, 540 or more gives 540, and anything between gives 360. For example, 480 → 240 →
        // 270, 720 → 360 → 360, and 1440 → 720 → 540.
        staggeredThumbnailSize = screenWidth / 2;
        if (staggeredThumbnailSize <= MIN_STAGGERED_THUMBNAIL_SIZE) {
            staggeredThumbnailSize = MIN_STAGGERED_THUMBNAIL_SIZE;
        } else if (staggeredThumbnailSize >= MAX_STAGGERED_THUMBNAIL_SIZE) {
            staggeredThumbnailSize = MAX_STAGGERED_THUMBNAIL_SIZE;
        } else {
            staggeredThumbnailSize = MID_STAGGERED_THUMBNAIL_SIZE;
        }

    }

    /**
     * Fills a Point with the default display's size in pixels, taken through the Activity's
     * WindowManager; x is the width and y is the height.
     */
    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Adult media use API_MEDIA_URL and all other media use API_MEDIA_LOAD_URL, with the media id
     * appended as given. For example, id "abc", size 640, not adult → API_MEDIA_LOAD_URL +
     * "media/abc/cropped?size=640".
     */
    public static String getImageURL(String mediaId, int size, boolean isAdult) {
        return (isAdult ? APIClient.API_MEDIA_URL : APIClient.API_MEDIA_LOAD_URL) +
                "media/" + mediaId
                + "/cropped?size=" + size;
    }

    public static String getImageURL(String mediaId, int size, int scalingScheme, boolean isAdult) {
        // Adds the cropping scheme after the size and, for adult media only, unblurAdult=true. For
        // example, ("abc", 640, CROPPED, true) → API_MEDIA_URL +
        // "media/abc/cropped?size=640&croppingScheme=1&unblurAdult=true".
        return getImageURL(mediaId, size, isAdult) + "&croppingScheme=" + scalingScheme
                + (isAdult ? "&unblurAdult=true" : "");
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static String getProfilePhotoUrl(String mediaId) {
        return getImageURL(mediaId, PROFILE_PHOTO_SIZE, MEDIA_SCALING_SCHEME_CROPPED, false);
    }

    public static String getProfileAdultPhotoUrl(String mediaId) {
        return getImageURL(mediaId, PROFILE_PHOTO_SIZE, MEDIA_SCALING_SCHEME_CROPPED, true);
    }

    public static String getThumbnailUrl(String mediaId) {
        return getImageURL(mediaId, gridThumbnailSize, MEDIA_SCALING_SCHEME_CROPPED, false);
    }

    public static String getThumbnailAdultUrl(String mediaId) {
        return getImageURL(mediaId, gridThumbnailSize, MEDIA_SCALING_SCHEME_CROPPED, true);
    }

    public static String getSmallThumbnailUrl(String mediaId) {
        // Requests half the grid size (106 after init on a wide screen, 90 before init) and sends
        // no croppingScheme parameter.
        return getImageURL(mediaId, gridThumbnailSize / 2, false);
    }

    public static String getLargeThumbnailUrl(String mediaId) {
        // Fixed at the 212 maximum whatever init() found, with the bottom-crop scheme.
        return getImageURL(mediaId, MAX_GRID_THUMBNAIL_SIZE, MEDIA_SCALING_SCHEME_BOTTOM_CROP, false);
    }

    public static String getStaggeredListPhotoUrl(String mediaId) {
        return getImageURL(mediaId, staggeredThumbnailSize, MEDIA_SCALING_SCHEME_CROPPED, false);
    }

    public static String getStaggeredListAdultPhotoUrl(String mediaId) {
        return getImageURL(mediaId, staggeredThumbnailSize, MEDIA_SCALING_SCHEME_CROPPED, true);
    }

    public static String getMenuSmallThumbnailUrl(String mediaId) {
        // Same half grid size as getSmallThumbnailUrl, but with the bottom-crop scheme.
        return getImageURL(mediaId, gridThumbnailSize / 2, MEDIA_SCALING_SCHEME_BOTTOM_CROP, false);
    }
}
