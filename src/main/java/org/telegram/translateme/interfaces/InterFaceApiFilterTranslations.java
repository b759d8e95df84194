/*
 * Callback carrying a result count and whether the request was cancelled.
 */
package org.telegram.translateme.interfaces;

/**
 * Called by AsyncGetTranslationsFilter with the number of translations the server returned.
 */
public interface InterFaceApiFilterTranslations {
    void onCompleted(int count, boolean isCancelled);
}
