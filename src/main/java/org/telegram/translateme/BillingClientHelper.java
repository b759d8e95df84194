/*
 * Wraps the Play Billing client for one Activity. The constructor connects, queries subscription
 * details and then in-app details, and stores each product's formatted price in AppPreference
 * before billingSetupFinished fires, so prices read in that callback are current.
 * launchPurchaseFlow re-queries a single product and opens the store sheet. The outcome returns
 * through onPurchasesUpdated, which forwards only completed purchases to handlePurchase.
 * productDetailsMap is the state these paths share, and every query refills it.
 */
package org.telegram.translateme;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Connects the store client, stores each product's price under the AppPreference key that
 * FragmentPremium reads, launches purchase flows and hands purchased items to IBillingClient.
 */
public class BillingClientHelper implements PurchasesUpdatedListener {

    /**
     * Implemented by the caller; this class only passes purchases on and neither acknowledges nor
     * consumes them.
     */
    public interface IBillingClient {
        void billingSetupFinished();

        void handlePurchase(Purchase purchase);
    }

    /**
     * Queried as SUBS, while TOPUPS are queried as INAPP. Every id needs its own case in
     * getPriceKey, since an unmatched id falls to the default and overwrites topup1_price_ai.
     */
    private static final List<String> SUBSCRIPTIONS = Arrays.asList("translateme.premium2", "translateme.premium3", "translateme.premium4",
            "tmnapi.premium1", "tmnapi.premium2", "tmnapi.premium3", "ai.premium1", "ai.premium2", "ai.premium3");
    private static final List<String> TOPUPS = Arrays.asList("translateme.topup1", "tmnapi.topup", "ai.topup");

    private final Activity activity;
    private final IBillingClient iBillingClient;
    private final AppPreference appPrefs;
    private final BillingClient billingClient;
    /**
     * Keyed by product id and overwritten by each query; launchPurchaseFlow reads the entry its
     * own query has just stored.
     */
    private final HashMap<String, ProductDetails> productDetailsMap = new HashMap<>();

    /**
     * billingSetupFinished() is reported once the connection is made and the prices are stored,
     * or right away when the store answers with an error.
     */
    public BillingClientHelper(Activity activity, IBillingClient iBillingClient) {
        this.activity = activity;
        this.iBillingClient = iBillingClient;
        appPrefs = new AppPreference(activity);
        // enablePendingPurchases lets pending purchases exist; they reach onPurchasesUpdated with
        // state PENDING and are not forwarded from there.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Nested so the in-app query starts only inside the subscription query's
                    // callback, and billingSetupFinished runs only after both have stored their
                    // prices.
                    queryProductDetails(SUBSCRIPTIONS, BillingClient.ProductType.SUBS,
                            () -> queryProductDetails(TOPUPS, BillingClient.ProductType.INAPP, iBillingClient::billingSetupFinished));
                } else {
                    iBillingClient.billingSetupFinished();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Looks the product up again and starts its purchase flow. The result arrives in
     * onPurchasesUpdated.
     */
    public void launchPurchaseFlow(String sku, boolean isSubscription) {
        queryProductDetails(Collections.singletonList(sku), isSubscription ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP, () -> {
            try {
                ProductDetails productDetails = productDetailsMap.get(sku);
                BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
                // A subscription flow needs an offer token; the first offer in the store's list is
                // used.
                if (isSubscription)
                    builder.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
                billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(builder.build())).build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed purchase, or a null list, forwards nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Only PURCHASED items pass; PENDING items are skipped here.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                    iBillingClient.handlePurchase(purchase);
            }
        }
    }

    /**
     * Keeps the details of each product found and stores its formatted price, then runs onDone.
     */
    private void queryProductDetails(List<String> skus, String productType, Runnable onDone) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String sku : skus) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(productType).build());
        }
        // The loop runs over whatever details list the store returns, then onDone runs once.
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(productList).build(), (billingResult, productDetailsList) -> {
            for (ProductDetails productDetails : productDetailsList) {
                productDetailsMap.put(productDetails.getProductId(), productDetails);
                // Products with a one-time offer are in-app top-ups. Otherwise the first pricing
                // phase of the first subscription offer is used, which for an offer with an
                // introductory phase is that introductory price rather than the recurring one.
                String price = productDetails.getOneTimePurchaseOfferDetails() != null
                        ? productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice()
                        : productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                appPrefs.setStringValue(getPriceKey(productDetails.getProductId()), price);
            }
            onDone.run();
        });
    }

    /**
     * The AppPreference key FragmentPremium reads the product's price from.
     */
    private static String getPriceKey(String sku) {
        // For example, "tmnapi.topup" maps to topup1_price_tmn, so that key holds the TMN top-up
        // price.
        switch (sku) {
            case "translateme.premium2":
                return AppPreference.premium2_price;
            case "translateme.premium3":
                return AppPreference.premium3_price;
            case "translateme.premium4":
                return AppPreference.premium4_price;
            case "translateme.topup1":
                return AppPreference.topup1_price;
            case "tmnapi.premium1":
                return AppPreference.premium1_price_tmn;
            case "tmnapi.premium2":
                return AppPreference.premium2_price_tmn;
            case "tmnapi.premium3":
                return AppPreference.premium3_price_tmn;
            case "tmnapi.topup":
                return AppPreference.topup1_price_tmn;
            case "ai.premium1":
                return AppPreference.premium1_price_ai;
            case "ai.premium2":
                return AppPreference.premium2_price_ai;
            case "ai.premium3":
                return AppPreference.premium3_price_ai;
            default: // ai.topup, the last product of the catalog
                return AppPreference.topup1_price_ai;
        }
    }
}
