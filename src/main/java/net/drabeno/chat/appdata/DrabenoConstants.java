/*
 * Holds fixed keys and codes for the app: string keys for preferences and profile features, int
 * codes for account types, and numeric IDs for a few features.
 */
package net.drabeno.chat.appdata;

public class DrabenoConstants {

    /**
     * Preference key strings; the terms key carries a V2 suffix in its value, so it is distinct
     * from any key spelled without that suffix.
     */
    public static final String PREFERENCE_DONT_ASK_FOR_GPS = "DONT_ASK_FOR_GPS";
    public static final String PREFERENCE_ACCEPTED_TERMS_AND_CONDITIONS = "PREFERENCE_ACCEPTED_TERMS_AND_CONDITIONS_V2";
    public static final String DRABENO_PREFERENCES = "DRABENO_PREFERENCES";

    public static final String PREFERENCE_USER_LANG = "PREFERENCE_USER_LANG";
    public static final String PREFERENCE_USER_LOCATION = "PREFERENCE_USER_LOCATION";

    /**
     * Account type codes from 0 to 5, each distinct, with DefaultType as 0.
     */
    public static final int CommunityType = 1;
    public static final int BusinessType = 2;
    public static final int CommercialType = 3;
    public static final int GirlType = 4;
    public static final int CustomerServicesType = 5;
    public static final int DefaultType = 0;

    /**
     * Profile feature keys, each value spelled exactly as its constant name, so a key and its name
     * can be matched by text.
     */
    public static final String PROFILE_FEATURE_MEMBER_PRIVATE_PHOTOS_LIMIT = "PROFILE_FEATURE_MEMBER_PRIVATE_PHOTOS_LIMIT";
    public static final String PROFILE_FEATURE_MEMBER_PUBLIC_PHOTOS_LIMIT = "PROFILE_FEATURE_MEMBER_PUBLIC_PHOTOS_LIMIT";
    public static final String PROFILE_FEATURE_VIP_PUBLIC_PHOTOS_LIMIT= "PROFILE_FEATURE_VIP_PUBLIC_PHOTOS_LIMIT";
    public static final String PROFILE_FEATURE_VIP_PRIVATE_PHOTOS_LIMIT="PROFILE_FEATURE_VIP_PRIVATE_PHOTOS_LIMIT";
    public static final String PROFILE_FEATURE_UNLIMITED_GRID_PAGES="PROFILE_FEATURE_UNLIMITED_GRID_PAGES";
    public static final String PROFILE_FEATURE_LIMITED_GRID_PAGES = "PROFILE_FEATURE_LIMITED_GRID_PAGES";
    public static final String PROFILE_FEATURE_VIDEO_LIMIT="PROFILE_FEATURE_VIDEO_LIMIT";
    public static final String PROFILE_FEATURE_HIDE_UPGRADES = "PROFILE_FEATURE_HIDE_UPGRADES";
    public static final String PROFILE_FEATURE_HIDE_ADVERTS="PROFILE_FEATURE_HIDE_ADVERTS";
    public static final String PROFILE_FEATURE_FILTER_BY_CATEGORIES="PROFILE_FEATURE_FILTER_BY_CATEGORIES";
    public static final String PROFILE_FEATURE_FILTER_BY_ONLINE="PROFILE_FEATURE_FILTER_BY_ONLINE";
    public static final String PROFILE_FEATURE_APPEAR_GRID="PROFILE_FEATURE_APPEAR_GRID";
    public static final String PROFILE_FEATURE_CHAT_PAGE="PROFILE_FEATURE_CHAT_PAGE";
    public static final String PROFILE_FEATURE_TRACKS_PAGE="PROFILE_FEATURE_TRACKS_PAGE";
    public static final String PROFILE_FEATURE_FAVOURITED_PAGE="PROFILE_FEATURE_FAVOURITED_PAGE";
    public static final String PROFILE_FEATURE_TRACKED_PAGE="PROFILE_FEATURE_TRACKED_PAGE";
    public static final String PROFILE_FEATURE_POWER_SEARCH="PROFILE_FEATURE_POWER_SEARCH";
    public static final String PROFILE_FEATURE_WINKED_PAGE = "PROFILE_FEATURE_WINKED_PAGE";
    public static final String PROFILE_FEATURE_INCOGNITO_MODE = "PROFILE_FEATURE_INCOGNITO_MODE";
    public static final String PROFILE_FEATURE_READ_RECEIPTS = "PROFILE_FEATURE_READ_RECEIPTS";
    public static final String PROFILE_FEATURE_ADULT_PICTURES = "PROFILE_FEATURE_ADULT_PICTURES";

    public static final String PROFILE_FEATURE_LOGIN_WEBSITE = "PROFILE_FEATURE_LOGIN_WEBSITE";

    /**
     * Numeric feature IDs, not contiguous: 12, 17, 20, 24, 25, 30 and 31. Only seven features have
     * one, and nothing here links an ID to its string key except the shared name.
     */
    public static final int FEATURE_ID_UNLIMITED_GRID=17;
    public static final int FEATURE_ID_POWER_SEARCH=20;
    public static final int FEATURE_ID_FAVOURITED_PAGE=24;
    public static final int FEATURE_ID_TRACKED_PAGE=25;
    public static final int FEATURE_ID_INCOGNITO_MODE=12;
    public static final int FEATURE_ID_READ_RECEIPTS=30;
    public static final int FEATURE_ID_ADULT_PICTURES=31;

}
