/*
 * Answers feature-limit questions from one lazily created static LimitModel. The model holds
 * counters that decide when an interstitial is due, plus member and VIP limits read from the
 * preferences that ContextData returns. Each limit query takes the larger of the member and VIP
 * values, so whichever tier grants more wins. The interstitial, decrement and age methods use the
 * model without creating it, so initialise() must run before them. The other model-based methods
 * call initialise() themselves.
 */
package net.drabeno.chat.appdata;

import java.util.Objects;

public class LimitController {

    /**
     * Mutable state shared by every static method; the limit fields start at 0 and are filled from
     * preferences when queried.
     */
    private static class LimitModel{
        /**
         * With a limit of 4, a counter must reach 5 before an interstitial is reported, so one is
         * due on every fifth call.
         */
        public final int interstitialLimit = 4;
        public int profileViewInterstitialCount = 0;
        public int messageViewInterstitialCount = 0;

        public int maxApiAgeLimit = 99;
        public int minApiAgeLimit = 18;
        public int nearbyMemberLimit = 0;
        public int nearbyVipLimit = 0;

        public int publicPhotoMemberLimit = 0;
        public int publicPhotoVipLimit = 0;
        public int privatePhotoMemberLimit = 0;
        public int privatePhotoVipLimit = 0;

        public int moreProfilesMemberLimit = 0;
        public int moreProfilesPhotoVipLimit = 0;
    }

    private static LimitModel limitModel;

    public static void initialise() {
        // A repeated call keeps the existing model, so counters and cached limits survive.
        if (limitModel == null) limitModel = new LimitModel();
    }

    public static boolean showMessageViewInterstitial() {
        limitModel.messageViewInterstitialCount++;
        // The counter runs 1, 2, 3, 4 and returns false each time; then 5 exceeds 4, so it resets
        // to 0 and returns true. The message and profile counters advance independently.
        if (limitModel.messageViewInterstitialCount > limitModel.interstitialLimit){
            limitModel.messageViewInterstitialCount = 0;
            return true;
        }
        return false;
    }

    public static boolean showProfileViewInterstitial() {
        limitModel.profileViewInterstitialCount++;
        if (limitModel.profileViewInterstitialCount > limitModel.interstitialLimit){
            limitModel.profileViewInterstitialCount = 0;
            return true;
        }
        return false;
    }

    /**
     * Undoing one count pushes the next true result one call later. There is no lower bound, so
     * repeated calls can take the counter below zero, and more calls are then needed to reach 5.
     */
    public static void decrementProfileViewInterstitialCount() {
        limitModel.profileViewInterstitialCount--;
    }

    /**
     * @param count requested number of nearby users
     * @return count, capped at the larger of the member and VIP nearby limits
     */
    public static int getNearbyUserCount(int count) {
        initialise();
        int nearbyLimits = 0;
        try{
            // A cached value is re-read only while it is 0. A nonzero limit therefore stays for
            // the life of the model, while a stored 0 is fetched again on each call.
            if (limitModel.nearbyMemberLimit == 0)
                limitModel.nearbyMemberLimit = ContextData.getSharedPreferences().getInt("PROFILE_FEATURE_LIMITED_GRID_PAGES", 0);

            if (limitModel.nearbyVipLimit == 0)
                limitModel.nearbyVipLimit = ContextData.getSharedPreferences().getInt("PROFILE_FEATURE_UNLIMITED_GRID_PAGES", 0);

            // Example: member 2 and VIP 5 give 5.
            nearbyLimits = limitModel.nearbyVipLimit > limitModel.nearbyMemberLimit ? limitModel.nearbyVipLimit : limitModel.nearbyMemberLimit;
        }catch(Exception e){
            e.printStackTrace();
        }

        // Returns the smaller of count and the limit: count 8 with limit 5 gives 5, and count 3
        // gives 3.
        if (count <= nearbyLimits) return count; else return nearbyLimits;
    }





    public static int allowedPublicPhotosCount(Integer freeRoom) {
        if (freeRoom == null) freeRoom = 0;
        initialise();
        // Unlike getNearbyUserCount, the limits are re-read on every call, so preference changes
        // take effect at once.
        limitModel.publicPhotoMemberLimit = ContextData.getSharedPreferences().getInt("PROFILE_FEATURE_MEMBER_PUBLIC_PHOTOS_LIMIT", 0);
        limitModel.publicPhotoVipLimit = ContextData.getSharedPreferences().getInt("PROFILE_FEATURE_VIP_PUBLIC_PHOTOS_LIMIT", 0);

        int totalPublicPhotoLimit = limitModel.publicPhotoVipLimit > limitModel.publicPhotoMemberLimit ? limitModel.publicPhotoVipLimit : limitModel.publicPhotoMemberLimit;
        // Subtracts one more than freeRoom: limit 6 with freeRoom 2 gives 3. A null freeRoom gives
        // the limit minus 1, and the result goes negative once freeRoom reaches the limit.
        return totalPublicPhotoLimit - (freeRoom + 1);
    }

    public static int allowedPrivatePhotosCount(Integer freeRoom) {
        if (freeRoom == null) freeRoom = 0;
        initialise();
        limitModel.privatePhotoMemberLimit = ContextData.getSharedPreferences().getInt("PROFILE_FEATURE_MEMBER_PRIVATE_PHOTOS_LIMIT", 0);
        limitModel.privatePhotoVipLimit = ContextData.getSharedPreferences().getInt("PROFILE_FEATURE_VIP_PRIVATE_PHOTOS_LIMIT", 0);

        int totalPublicPhotoLimit = limitModel.privatePhotoVipLimit > limitModel.privatePhotoMemberLimit ? limitModel.privatePhotoVipLimit : limitModel.privatePhotoMemberLimit;
        // Unlike the public variant, there is no extra 1 here: limit 6 with freeRoom 2 gives 4.
        return totalPublicPhotoLimit - freeRoom;
    }

    public static Boolean allowedMorePublicPhotos(Integer freeRoom, int newPhotoCount) {
        if (freeRoom == null) freeRoom = 0;
        initialise();
        limitModel.publicPhotoMemberLimit = ContextData.getSharedPreferences().getInt("PROFILE_FEATURE_MEMBER_PUBLIC_PHOTOS_LIMIT", 0);
        limitModel.publicPhotoVipLimit = ContextData.getSharedPreferences().getInt("PROFILE_FEATURE_VIP_PUBLIC_PHOTOS_LIMIT", 0);

        int allowedPhotoLimit = limitModel.publicPhotoVipLimit > limitModel.publicPhotoMemberLimit? limitModel.publicPhotoVipLimit : limitModel.publicPhotoMemberLimit;
        // The check is inclusive: limit 6 with freeRoom 4 allows 2 new photos but not 3.
        if (freeRoom+newPhotoCount <= allowedPhotoLimit) return true; else return false;
    }

    public static Boolean allowedMorePrivatePhotos(Integer freeRoom, int newPhotoCount) {
        if (freeRoom == null) freeRoom = 0;
        initialise();
        limitModel.privatePhotoMemberLimit = ContextData.getSharedPreferences().getInt("PROFILE_FEATURE_MEMBER_PRIVATE_PHOTOS_LIMIT", 0);
        limitModel.privatePhotoVipLimit = ContextData.getSharedPreferences().getInt("PROFILE_FEATURE_VIP_PRIVATE_PHOTOS_LIMIT", 0);

        int allowedPhotoLimit = limitModel.privatePhotoVipLimit > limitModel.privatePhotoMemberLimit? limitModel.privatePhotoVipLimit : limitModel.privatePhotoMemberLimit;
        if (freeRoom+newPhotoCount <= allowedPhotoLimit) return true; else return false;
    }

    public static boolean isAllowedToViewMoreProfiles(int ownProfilesCount) {
        initialise();
        // Reads the same two keys as getNearbyUserCount, but into separate fields and on every
        // call, so the two methods can see different values.
        limitModel.moreProfilesMemberLimit = ContextData.getSharedPreferences().getInt("PROFILE_FEATURE_LIMITED_GRID_PAGES", 0);
        limitModel.moreProfilesPhotoVipLimit = ContextData.getSharedPreferences().getInt("PROFILE_FEATURE_UNLIMITED_GRID_PAGES", 0);

        int nearbyLimits = limitModel.moreProfilesPhotoVipLimit > limitModel.moreProfilesMemberLimit ? limitModel.moreProfilesPhotoVipLimit : limitModel.moreProfilesMemberLimit;
        // The comparison is strict: with a limit of 5, counts 0 to 4 return true and 5 returns
        // false. A limit of 0 returns false for any non-negative count.
        return ownProfilesCount < nearbyLimits;
    }

    public static boolean canSetOnlineOnlyInFilters() {
        // Uses no model, so it can be called before initialise(); false is the default.
        return ContextData.getSharedPreferences().getBoolean("PROFILE_FEATURE_FILTER_BY_ONLINE", false);
    }

    /**
     * Stays 99, as does the minimum at 18, since no method assigns the age limits.
     */
    public static int getApiMaxAgeLimit() {
        return limitModel.maxApiAgeLimit;
    }

    public static int getApiMinAgeLimit() {
        return limitModel.minApiAgeLimit;
    }

    public static boolean canMultiSelectPhotosToSend() {
        // Always true; no preference controls it.
        return true;
    }
}
