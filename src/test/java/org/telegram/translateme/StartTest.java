/*
 * Starts the host activity as the manifest does and checks the whole start-up chain. This covers
 * sign-up, registration, the settings reply with its access token, the push token, and the drawer
 * items built from the stored balances.
 */
package org.telegram.translateme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.telegram.VicMacmessenger.ApplicationLoader;
import org.telegram.VicMacmessenger.R;
import org.telegram.ui.LaunchActivity;

/** The app starts from its manifest, signs up, fetches settings and credits and shows the drawer. */
public class StartTest extends AppTestCase {

    @Test
    public void startSignsUpFetchesSettingsAndShowsBalancesInDrawer() {
        LaunchActivity activity = launch();
        AppPreference prefs = prefs();
        assertNotNull(ApplicationLoader.db);
        assertTrue(prefs.getIsRegistered());
        assertTrue(prefs.getTranslateMeAccessToken().length() > 0);
        assertTrue(prefs.getFCMToken().length() > 0);
        // Rebuilds the drawer items so they reflect the balances stored after launch rather than
        // the values from the first layout.
        activity.drawerLayoutAdapter.resetItems();
        assertEquals(Constants.getRemainingChars(activity), activity.drawerLayoutAdapter.getItem(0));
        // The second item is the module balance label; a new user has 1000.
        assertTrue(activity.drawerLayoutAdapter.getItem(1).toString().endsWith(": 1000"));
        // Eight drawer entries in total, with the AI assistant at the index LaunchActivity exposes
        // for it.
        assertEquals(8, activity.drawerLayoutAdapter.getCount());
        assertEquals(activity.getString(R.string.ai_assistant), activity.drawerLayoutAdapter.getItem(LaunchActivity.ITEM_AI_ASSISTANT));
    }
}
