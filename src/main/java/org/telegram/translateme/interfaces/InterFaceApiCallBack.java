/*
 * Completion callback with no result, called once per finished request.
 */
package org.telegram.translateme.interfaces;

/**
 * Called by AsyncAutoRenew when its request has finished, whatever the outcome.
 */
public interface InterFaceApiCallBack {
    void onCompleted();
}
