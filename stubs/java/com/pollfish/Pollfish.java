// Stand-in for the Pollfish survey SDK: there is never a survey; initialisation reports "survey not available".
package com.pollfish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.builder.Params;

public class Pollfish {

    public static void initWith(Activity activity, Params params) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (params.pollfishSurveyNotAvailableListener != null) {
                params.pollfishSurveyNotAvailableListener.onPollfishSurveyNotAvailable();
            }
        });
    }

    public static boolean isPollfishPresent() {
        // Always false, as no survey panel is ever shown here.
        return false;
    }

    /** No survey is ever received, so there is nothing to show. */
    public static void show() {
    }
}
