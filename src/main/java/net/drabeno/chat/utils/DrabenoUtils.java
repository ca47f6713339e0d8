/*
 * Static helpers over Play Billing ProductDetails: pick a pricing phase or a subscription offer,
 * and map packages or products to their id strings. Two lookups search the app-wide micro product
 * list held by DrabenoApp, one by product id and one by display name. Offer selection depends on
 * offer tags: the exact tag count and the literal tag strings decide which offer is chosen.
 * bestPricedOfferToken is the one instance method, so it needs a DrabenoUtils object. None of the
 * helpers throws on null or empty input lists; they return null, an empty string or an empty list
 * instead.
 */
package net.drabeno.chat.utils;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.models.SubscriptionPackage;

import timber.log.Timber;

public class DrabenoUtils {

    /**
     * Returns the phase with the lowest non-zero priceAmountMicros, so a free phase is never
     * chosen. The strict comparison keeps the first of equal prices. Example: phases priced 0,
     * 4990000 and 2990000 return the 2990000 phase. The result is null for a null or empty list,
     * or when every phase is free.
     */
    public static ProductDetails.PricingPhase bestPricedPricingPhase(List<ProductDetails.PricingPhase> pricingPhases) {

        ProductDetails.PricingPhase best = null;
        if (Utils.isNullOrEmpty(pricingPhases)) return best;

        long bast_price = Long.MAX_VALUE;

        for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
             if (pricingPhase.getPriceAmountMicros() < bast_price && pricingPhase.getPriceAmountMicros() != 0) {
                bast_price = pricingPhase.getPriceAmountMicros();
                best = pricingPhase;
            }

        }


        return best;
    }

    /**
     * Walks every pricing phase of every offer and keeps the offer that owns the lowest single
     * phase price. Zero counts here, so an offer with a free phase beats every offer without one.
     * The method returns an empty string when the list is null or empty, or when no offer has any
     * phases.
     */
    public String bestPricedOfferToken(List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList) {

        String offerToken = "";

        if (!Utils.isNullOrEmpty(subscriptionOfferDetailsList)) {

            ProductDetails.SubscriptionOfferDetails best = null;
            long bast_price = Long.MAX_VALUE;

            for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : subscriptionOfferDetailsList) {

                List<ProductDetails.PricingPhase> priceList = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList();

                for (ProductDetails.PricingPhase pricingPhase : priceList) {
                    if (pricingPhase.getPriceAmountMicros() < bast_price) {
                        bast_price = pricingPhase.getPriceAmountMicros();
                        best = subscriptionOfferDetails;
                    }

                }

            }

            if (best != null) offerToken = best.getOfferToken();

        }

        return offerToken;
    }

    /**
     * An offer counts as base only when its tags are exactly the one tag "base", and as promo or
     * free trial only when it has exactly two tags that include that literal. Offers with null or
     * empty tags are skipped, and a later match of the same kind overwrites an earlier one. The
     * scan stops at the first promo, so offers after it are never seen. Any promo wins, then a
     * free trial, then base; if none matched, the result is null. Example: tags [base] and
     * [freetrial, x] return the free trial offer.
     */
    public static ProductDetails.SubscriptionOfferDetails bestSubscriptionOfferDetails(List<ProductDetails.SubscriptionOfferDetails> offerList) {

        ProductDetails.SubscriptionOfferDetails best = null;

        if (!Utils.isNullOrEmpty(offerList)) {

            ProductDetails.SubscriptionOfferDetails free_trial = null;
            ProductDetails.SubscriptionOfferDetails base = null;
            ProductDetails.SubscriptionOfferDetails promo = null;

            boolean has_free_trial = false;
            boolean has_promo = false;
            boolean has_base = false;

            for (ProductDetails.SubscriptionOfferDetails offerDetail : offerList) {

                if (Utils.isNullOrEmpty(offerDetail.getOfferTags())) continue;

                if (offerDetail.getOfferTags().size() == 1 && offerDetail.getOfferTags().contains("base")) {
                    base = offerDetail;
                    has_base = true;
                }
                if (offerDetail.getOfferTags().size() == 2 && offerDetail.getOfferTags().contains("promo")) {
                    promo = offerDetail;
                    has_promo = true;
                }
                if (offerDetail.getOfferTags().size() == 2 && offerDetail.getOfferTags().contains("freetrial")) {
                    free_trial = offerDetail;
                    has_free_trial = true;
                }

                if (has_promo) break;
            }

            // Logs which of the three kinds were found at error level on every call.
            Timber.e("bestSubscriptionOfferDetails: base: %s - promo: %s - trial: %s", has_base, has_promo, has_free_trial);

            // free trial and base
            if (has_free_trial && has_base) best = free_trial;
            else if (!has_free_trial && has_base) best = base;

            // free trial and promo
            if (has_free_trial && !has_promo) best = free_trial;
            else if (
                    (has_free_trial && has_promo) ||
                    (!has_free_trial && has_promo) ||
                    (has_base && has_promo)
            ) best = promo;


        }

        return best;
    }


    /**
     * Returns the first offer whose tags are exactly the single tag "base", because the loop
     * breaks right after that match. It returns null when the list is null or empty or when no
     * offer matches.
     */
    public static ProductDetails.SubscriptionOfferDetails baseSubscriptionOfferDetails(List<ProductDetails.SubscriptionOfferDetails> offerList) {

        ProductDetails.SubscriptionOfferDetails base = null;

        if (!Utils.isNullOrEmpty(offerList)) {

            boolean has_base = false;

            for (ProductDetails.SubscriptionOfferDetails offerDetail : offerList) {

                if (Utils.isNullOrEmpty(offerDetail.getOfferTags())) continue;

                if (offerDetail.getOfferTags().size() == 1 && offerDetail.getOfferTags().contains("base")) {
                    base = offerDetail;
                    has_base = true;
                }

                if (has_base) break;
            }

        }

        return base;
    }

    /**
     * Keeps the input order and any duplicate names. A null or empty input gives a new empty list,
     * never null.
     */
    public static List<String> getStringSkuList(List<SubscriptionPackage> subscriptionPackageList) {
        List<String> skuList = new ArrayList<>();
        if (!Utils.isNullOrEmpty(subscriptionPackageList))
            for (SubscriptionPackage subscriptionPackage : subscriptionPackageList)
                skuList.add(subscriptionPackage.getName());
        return skuList;
    }

    /**
     * Maps products to their product ids in order; a null or empty input gives an empty list.
     */
    public static List<String> getMicroSkuStringList(final List<ProductDetails> productDetails) {

        final List<String> skuList = new ArrayList<>();

        if (!Utils.isNullOrEmpty(productDetails))
            for (ProductDetails item : productDetails) {
                skuList.add(item.getProductId());
            }

        return skuList;
    }

    /**
     * Returns the first micro product whose product id equals skuName. It returns null when the
     * name is empty, the app list is empty, nothing matches, or any exception is thrown; the
     * exception is printed and swallowed.
     */
    public static ProductDetails getMicroSkuDetail(String skuName) {
        ProductDetails result = null;

        try {
            if (!Utils.isNullOrEmpty(skuName)) {
                List<ProductDetails> microProductDetailsList = DrabenoApp.getMicroProductDetailsList();
                if (!Utils.isNullOrEmpty(microProductDetailsList)) {
                    for (ProductDetails microSkuDetail : microProductDetailsList) {
                        if (microSkuDetail != null && skuName.equals(microSkuDetail.getProductId())) {
                            result = microSkuDetail;
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
    }

    /**
     * Returns false when either list is null or empty; otherwise the second list is scanned in
     * order until it finds a hit.
     */
    public static boolean containsSku(final List<String> skuDetails, List<String> subscriptionPackageList) {
        if (!Utils.isNullOrEmpty(skuDetails) && !Utils.isNullOrEmpty(subscriptionPackageList))
            for (String subscriptionPackage : subscriptionPackageList) {
                if (skuDetails.contains(subscriptionPackage)) // 1 sku match is enough
                    return true;
            }

        return false;
    }

    /**
     * Unlike getMicroSkuDetail, this matches each product's getName() rather than its product id.
     * It returns the first hit in the order of the app list, or null.
     */
    public static ProductDetails containsMicroSkuDetail(final List<String> skuNameList) {
        if (!Utils.isNullOrEmpty(skuNameList)) {
            List<ProductDetails> microProductDetailsList = DrabenoApp.getMicroProductDetailsList();
            if (!Utils.isNullOrEmpty(microProductDetailsList)) {
                for (ProductDetails microSkuDetail : microProductDetailsList) {
                    if (skuNameList.contains(microSkuDetail.getName())) {
                        return microSkuDetail;
                    }
                }
            }
        }

        return null;
    }

}
