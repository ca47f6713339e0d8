/*
 * Sends app analytics events to Firebase Analytics and the Facebook App Events logger through
 * static helpers. Both clients are created on first use from the context held by ContextData, kept
 * in static fields and reached only through getFirebaseAnalytics and getFacebookLogger. Each event
 * method fills one or two Bundles with library-defined or local parameter keys before logging;
 * most send to both services, while purchaseComplete sends only to Firebase. The checkout methods
 * build a transaction ID from the user ID and the current time, log a begin-checkout event priced
 * from Play Billing ProductDetails, and return the ID, which purchaseComplete accepts for its
 * purchase event.
 */
package net.drabeno.chat.appdata;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.utils.DrabenoUtils;
import net.drabeno.chat.utils.Utils;

public class DrabenoAnalyitics {

    /**
     * Event name and parameter keys used only by sendActionFilterEvent; Firebase and Facebook both
     * receive these same keys, since one Bundle goes to both loggers.
     */
    private static final String EVENT_FILTER_USAGE = "filter_usage";
    private static final String PARAM_FILTER_PC = "profile_created";
    private static final String PARAM_FILTER_OL = "online_now";
    private static final String PARAM_FILTER_AGE_RANGE = "age_range";
    private static final String PARAM_FILTER_LIKE_TO_MEET_USED = "like_to_meet_used";
    private static final String PARAM_FILTER_LOOKING_FOR_USED = "looking_for_used";
    private static final String PARAM_FILTER_IN_BEDROOM_USED = "in_bedroom_used";
    private static final String PARAM_FILTER_TRIBES_USED = "tribes_used";
    private static final String PARAM_FILTER_INTERESTS_USED = "interests_used";

    /**
     * Action name strings offered to callers; the send methods take the action as a plain String
     * and do not check it against these values.
     */
    public static final String ACTION_FACEBOOK_REGISTER = "facebook_register";
    public static final String ACTION_DRABENO_REGISTER = "drabeno_register";
    public static final String ACTION_FACEBOOK_LOGIN = "facebook_login";
    public static final String ACTION_DRABENO_LOGIN = "drabeno_login";
    public static final String ACTION_DRABENO_MESSAGE_READ = "action_drabeno_message_read";
    public static final String ACTION_TRAVEL_NEW_LOCATION = "action_travel_new_location";
    public static final String ACTION_START_CONVERSATION = "action_start_conversation";
    public static final String ACTION_PROFILE_VIEW = "action_profile_view";
    public static final String ACTION_SEND_LOCATION = "action_send_location";
    public static final String ACTION_SEND_PICTURE = "action_send_picture";
    public static final String ACTION_MARK_ALL_READ = "action_mark_all_as_read";
    public static final String ACTION_CHAT_SWIPE_DELETE = "action_chat_swipe_delete";
    public static final String ACTION_CHAT_ICON_DELETE = "action_chat_icon_delete";
    public static final String ACTION_RATED_GREAT = "rated_great";
    public static final String ACTION_RATED_POOR = "rated_poor";
    public static final String ACTION_RATED_NEUTRAL = "rated_neutral";

    public static final String ACTION_AD_BANNER_TAPPED = "ad_banner_tapped";
    public static final String ACTION_AD_BANNER_APPEARED = "ad_banner_appeared";

    public static final String ACTION_AD_ALT_BANNER_APPEARED = "ad_addapptr_banner_appeared";
    public static final String ACTION_AD_ALT_INTERSTITIAL_APPEARED = "ad_addapptr_interstitial_appeared";

    public static final String ACTION_AD_INTERSTITIAL_TAPPED = "ad_interstitial_tapped";
    public static final String ACTION_AD_INTERSTITIAL_APPEARED = "ad_interstitial_appeared";

    public static final String ACTION_EDIT_PROFILE = "action_edit_profile";
    public static final String ACTION_MENU_LOGOUT = "action_menu_logout";


    /**
     * Screen and page names for callers to pass as a screen name or action; nothing in this class
     * reads them.
     */
    public static final String VIEW_CHAT_PAGE = "view_chat_page";
    public static final String VIEW_MY_FAVS_PAGE = "view_my_favs_page";
    public static final String VIEW_FAVED_ME_PAGE = "view_faved_me_page";
    public static final String VIEW_MEMBERSHIP_PAGE = "view_membership_page";
    public static final String VIEW_TRAVEL_PAGE = "view_travel_page";

    public static final String VIEW_MENU_BLOG_PAGE = "view_menu_blog_page";
    public static final String VIEW_MENU_GALLERY_PAGE = "view_menu_gallery_page";
    public static final String VIEW_MENU_HOTSPOTS_PAGE = "view_menu_hotspots_page";
    public static final String VIEW_MENU_SETTINGS_PAGE = "view_menu_settings_page";
    public static final String VIEW_MENU_SUPPORT_PAGE = "view_menu_support_page";
    public static final String VIEW_MENU_VIEWS_PAGE = "view_menu_views_page";
    public static final String VIEW_MENU_WINKS_PAGE = "view_menu_winks_page";

    public static final String VIEW_EDIT_GALLERY_PAGE = "view_edit_gallery_page";
    public static final String VIEW_AD_GALLERY_PAGE = "view_ad_gallery_page";
    public static final String VIEW_EDIT_UPGRADE = "view_edit_upgrade";



    /**
     * Content-type values; only TYPE_GRID is used inside this class, as the fixed content type of
     * the filter event.
     */
    public static final String TYPE_MENU = "type_menu";
    public static final String TYPE_GRID = "type_grid";
    public static final String TYPE_AD = "type_ad";
    public static final String TYPE_CHAT = "type_chat";
    public static final String TYPE_FAVOURITES = "type_favourites";
    public static final String TYPE_AD_METRIC = "type_ad_metric";
    public static final String TYPE_PERSONAL_PROFILE = "type_personal_profile";
    public static final String TYPE_TRAVEL = "type_travel";
    public static final String TYPE_RATING = "rating";

    /**
     * Cached clients, null until the matching getter first runs and then reused for every later
     * call.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static AppEventsLogger mFacebookLogger;


    /**
     * Item categories written to ITEM_CATEGORY by the checkout and purchase events.
     */
    private static final String ITEM_INAPP = "Inapp";
    private static final String ITEM_SUBSCRIPTIONS = "Subscriptions";

    /**
     * Creates the Firebase instance on the first call using ContextData's context, so ContextData
     * must already hold a context by then; later calls return the cached instance.
     */
    public static FirebaseAnalytics getFirebaseAnalytics() {
        if(mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(ContextData.getContext());
        }
        return mFirebaseAnalytics;
    }

    /**
     * Same lazy pattern as the Firebase getter, building a new Facebook logger once from
     * ContextData's context.
     */
    public static AppEventsLogger getFacebookLogger() {
        if(mFacebookLogger == null) {
            mFacebookLogger = AppEventsLogger.newLogger(ContextData.getContext());
        }
        return mFacebookLogger;
    }


    public static void sendLoginEvent(String method) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method);
    }

    /**
     * Logs Firebase SIGN_UP and Facebook COMPLETED_REGISTRATION, each with the method string under
     * its own library's registration-method key.
     */
    public static void sendRegisterEvent(String method) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method);
        getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);

        Bundle bundle2 = new Bundle();
        bundle2.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, method);
        getFacebookLogger().logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, bundle2);

    }

    /**
     * Sets the Firebase current screen for the activity with no screen class, then logs a Facebook
     * viewed-content event whose content is the screen name.
     */
    public static void sendScreenView(Activity activity, String screenName) {
        getFirebaseAnalytics().setCurrentScreen(activity, screenName, null);

        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, screenName);
        getFacebookLogger().logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, bundle);
    }

    public static void sendActionEvent(String action, String type) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, action);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);

        // Facebook receives the action as a viewed-content event, the same event name
        // sendScreenView uses, so actions and screen views differ there only by content and
        // content type.
        Bundle bundle2 = new Bundle();
        bundle2.putString(AppEventsConstants.EVENT_PARAM_CONTENT, action);
        bundle2.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, type);
        getFacebookLogger().logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, bundle2);
    }

    /**
     * Counts go in as ints and the age bounds are joined as text, so fromAge 18 and toAge 35 give
     * "18-35"; the five flags record which optional filters were set.
     */
    public static void sendActionFilterEvent(int profileCreated, int onlineNow, int fromAge, int toAge,
                                             boolean likeToMeetUsed, boolean lookingForUsed, boolean inBedroomUsed, boolean tribesUsed, boolean interestsUsed) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_FILTER_PC, profileCreated);
        bundle.putInt(PARAM_FILTER_OL, onlineNow);
        bundle.putString(PARAM_FILTER_AGE_RANGE, fromAge + "-" + toAge);
        bundle.putBoolean(PARAM_FILTER_LIKE_TO_MEET_USED, likeToMeetUsed);
        bundle.putBoolean(PARAM_FILTER_LOOKING_FOR_USED, lookingForUsed);
        bundle.putBoolean(PARAM_FILTER_IN_BEDROOM_USED, inBedroomUsed);
        bundle.putBoolean(PARAM_FILTER_TRIBES_USED, tribesUsed);
        bundle.putBoolean(PARAM_FILTER_INTERESTS_USED, interestsUsed);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, TYPE_GRID);

        getFirebaseAnalytics().logEvent(EVENT_FILTER_USAGE, bundle);
        // The Bundle already sent to Firebase is reused for Facebook, so both services get
        // identical parameter names and values.
        getFacebookLogger().logEvent(EVENT_FILTER_USAGE, bundle);
    }

    /**
     * Logs Firebase SEARCH and Facebook SEARCHED with the type as content type and no search term.
     */
    public static void sendActionSearchEvent(String type) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SEARCH, bundle);


        Bundle bundle2 = new Bundle();
        bundle2.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, type);
        getFacebookLogger().logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, bundle2);

    }


    public static String initCheckout(ProductDetails productDetails, String offerToken) {


        // User ID, a dot and the current epoch milliseconds, so user 42 at 1000 ms gives
        // "42.1000"; two calls in the same millisecond for one user give the same ID.
        String transactionID = DrabenoApp.getUserId_2() + "." + System.currentTimeMillis();
        if(productDetails != null) {
            String productID = productDetails.getProductId();
            String productName = productDetails.getTitle();
            // Price Details
            ProductDetails.PricingPhase bestPricedOffer = getPurchasedOfferDetails(productDetails, offerToken);
            // Nothing is logged when no subscription offer carries offerToken, yet the transaction
            // ID is still returned.
            if(bestPricedOffer != null) {
                String currency = bestPricedOffer.getPriceCurrencyCode();

                // Play Billing reports prices in micros, so 4990000 micros becomes 4.99; dividing
                // by a double literal keeps the fraction.
                double price = bestPricedOffer.getPriceAmountMicros() / 1000000d;

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionID);
                bundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
                bundle.putDouble(FirebaseAnalytics.Param.PRICE, price);
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productName);
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, ITEM_SUBSCRIPTIONS);
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productID);

                getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);

                Bundle fbBundle = new Bundle();
                fbBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productID);
                fbBundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);

                // Facebook takes the price as the event's value to sum, separately from the
                // parameter bundle, which carries only product ID and currency.
                getFacebookLogger().logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, price, fbBundle);
            }

        }
        return transactionID;
    }

    /**
     * Returns the best-priced phase, as chosen by DrabenoUtils, of the offer whose token equals
     * offerToken. Returns null when the product has no subscription offers or none match. If
     * several offers share the token, the last one wins.
     */
    @Nullable
    public static ProductDetails.PricingPhase getPurchasedOfferDetails(ProductDetails productDetails, String offerToken) {
        ProductDetails.PricingPhase bestPricedOffer = null;
        List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
        if(!Utils.isNullOrEmpty(offerDetails)) {
            for(ProductDetails.SubscriptionOfferDetails offerDetail : offerDetails) {
                // offerToken must not be null, because equals is called on it; offers whose token
                // is null never match.
                if(offerToken.equals(offerDetail.getOfferToken())) {
                    bestPricedOffer = DrabenoUtils.bestPricedPricingPhase(offerDetail.getPricingPhases().getPricingPhaseList());
                }
            }
        }
        return bestPricedOffer;
    }

    /**
     * One-time-product counterpart of initCheckout, priced from the single one-time offer instead
     * of a subscription pricing phase.
     */
    public static String initMicroCheckout(ProductDetails productDetails) {


        String transactionID = DrabenoApp.getUserId_2() + "." +  System.currentTimeMillis();
        // Both checks are needed because a subscription product has no one-time offer details;
        // without one, nothing is logged but an ID is still returned.
        if(productDetails != null && productDetails.getOneTimePurchaseOfferDetails() != null) {
            String productID = productDetails.getProductId();
            String currency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            String productName = productDetails.getTitle();

            // Price Details
            double price = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000d;

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionID);
            bundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
            bundle.putDouble(FirebaseAnalytics.Param.PRICE, price);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productName);
            // One-time products count as Inapp, as in purchaseComplete.
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, ITEM_INAPP);
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productID);

            getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);

            Bundle fbBundle = new Bundle();
            fbBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productID);
            fbBundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);

            // As in initCheckout, the price goes to Facebook as the value to sum and the bundle
            // holds only product ID and currency.
            getFacebookLogger().logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, price, fbBundle);
        }

        return transactionID;
    }

    /**
     * Logs a Firebase PURCHASE for the given transaction ID; nothing is sent to Facebook here, and
     * nothing at all when productDetails is null.
     */
    public static void purchaseComplete(ProductDetails productDetails, String transactionID, boolean isSubscription) {

        if(productDetails != null) {
            String productID = productDetails.getProductId();

            double price = 0d;
            String currency = "";
            // isSubscription == true takes the subscription offer path
            if(isSubscription) {
                // The offer is chosen by DrabenoUtils from all subscription offers, not by offer
                // token as initCheckout does, so the logged price can come from a different offer
                // than the checkout event.
                ProductDetails.SubscriptionOfferDetails offerDetails = DrabenoUtils.bestSubscriptionOfferDetails(productDetails.getSubscriptionOfferDetails());
                if(offerDetails != null) {
                    ProductDetails.PricingPhase phase = DrabenoUtils.bestPricedPricingPhase(offerDetails.getPricingPhases().getPricingPhaseList());
                    if(phase != null) {
                        currency = phase.getPriceCurrencyCode();
                        price = phase.getPriceAmountMicros() / 1000000d;
                    }
                }
            } else {
                // If no offer or phase is found on either branch, price stays 0 and currency keeps
                // its initial value, and the event is still logged.
                if(productDetails.getOneTimePurchaseOfferDetails() != null) {
                    currency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                    price = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000d;

                }
            }

            String productName = productDetails.getTitle();

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionID);
            bundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
            bundle.putDouble(FirebaseAnalytics.Param.PRICE, price);
            // PRICE and VALUE carry the same amount, since quantity is fixed at 1.
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productName);
            // The category follows the flag: true gives Subscriptions and false
            // gives Inapp, matching the branches above.
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, isSubscription ?ITEM_SUBSCRIPTIONS : ITEM_INAPP);
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productID);

            getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
        }
    }
}
