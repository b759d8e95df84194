// Stand-in for the host app's Browser: opens a link with an ACTION_VIEW intent.
package org.telegram.VicMacmessenger.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Browser {

    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
