/*
 * Callback with the outcome, the purchase type it concerns, the remaining characters and the
 * server's message.
 */
package org.telegram.translateme.interfaces;

/**
 * Called by AsyncPurchase once the server has answered a purchase report.
 */
public interface InterfacePurchase {
    void onPostSuccess(boolean isSuccess, int selectedPurchaseType, long remaining_chars, String message);
}
