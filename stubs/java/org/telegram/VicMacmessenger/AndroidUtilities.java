// Stand-in for the host app's AndroidUtilities: dp conversion, typeface loading, hiding the keyboard.
package org.telegram.VicMacmessenger;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AndroidUtilities {

    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(Resources.getSystem().getDisplayMetrics().density * value);
    }

    public static Typeface getTypeface(String assetPath) {
        try {
            // Loads a new Typeface on every call, whereas the host app's AndroidUtilities keeps
            // loaded typefaces in a cache.
            return Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), assetPath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
