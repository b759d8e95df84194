// Stand-in for the Play Billing library's BillingClient: a small local catalog; a flow answers unpaid (user cancelled) unless a test called payNextFlow(true).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    // productId, type, formatted price
    private static final String[][] CATALOG = {
            {"translateme.premium2", ProductType.SUBS, "$4.99"},
            {"translateme.premium3", ProductType.SUBS, "$9.99"},
            {"translateme.premium4", ProductType.SUBS, "$19.99"},
            {"translateme.topup1", ProductType.INAPP, "$1.99"},
            {"tmnapi.premium1", ProductType.SUBS, "$4.99"},
            {"tmnapi.premium2", ProductType.SUBS, "$9.99"},
            {"tmnapi.premium3", ProductType.SUBS, "$19.99"},
            {"tmnapi.topup", ProductType.INAPP, "$1.99"},
            {"ai.premium1", ProductType.SUBS, "$4.99"},
            {"ai.premium2", ProductType.SUBS, "$9.99"},
            {"ai.premium3", ProductType.SUBS, "$19.99"},
            {"ai.topup", ProductType.INAPP, "$1.99"},
    };

    private static boolean payNextFlow = false;
    private static int orderCount = 0;

    /**
     * Test hook: with true, the next launchBillingFlow delivers a PURCHASED Purchase.
     */
    public static void payNextFlow(boolean pay) {
        payNextFlow = pay;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the library's builder needs it to reach the Google Play billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null || !pendingPurchases)
                throw new IllegalArgumentException("A purchases listener and pending purchases support are required.");
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always reports OK without reaching any store and never calls
        // onBillingServiceDisconnected, whereas the library's connection can fail or drop.
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> productDetailsList = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            // Answered from the fixed CATALOG, matching both id and type, instead of from Google
            // Play.
            for (String[] item : CATALOG) {
                if (item[0].equals(product.productId) && item[1].equals(product.productType))
                    productDetailsList.add(new ProductDetails(item[0], item[1], item[2]));
            }
        }
        handler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), productDetailsList));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        // No purchase screen appears and the activity is ignored. Unless payNextFlow(true) was
        // set, the listener gets USER_CANCELED, whereas in the library the user decides.
        if (!payNextFlow) {
            handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
            return new BillingResult(BillingResponseCode.OK);
        }
        payNextFlow = false;
        try {
            orderCount++;
            String orderId = "GPA.0000-" + orderCount;
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", orderId + "." + productId);
            Purchase purchase = new Purchase(json.toString());
            handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase)));
            return new BillingResult(BillingResponseCode.OK);
        } catch (Exception e) {
            return new BillingResult(BillingResponseCode.ERROR);
        }
    }
}
