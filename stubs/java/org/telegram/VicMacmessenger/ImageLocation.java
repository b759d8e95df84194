// Stand-in for the host app's ImageLocation: where a user's profile photo would be loaded from.
package org.telegram.VicMacmessenger;

import org.telegram.tgnet.TLRPC;

public class ImageLocation {

    /** Users here carry no profile photo, so there is no location and views show their placeholder. */
    public static ImageLocation getForUser(TLRPC.User user, int type) {
        return null;
    }
}
