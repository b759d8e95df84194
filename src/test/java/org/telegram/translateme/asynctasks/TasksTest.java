/*
 * Runs each background task the host starts directly against the replacement server, waiting on
 * its callback or on the preferences it writes. The tasks cover sign-up, credit sync, settings and
 * ad download, purchases, auto-renewal, proposals and translation counts. Each test checks the
 * balances, plan flags and database rows the task leaves behind.
 */
package org.telegram.translateme.asynctasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.telegram.VicMacmessenger.ApplicationLoader;
import org.telegram.VicMacmessenger.UserConfig;
import org.telegram.translateme.AppPreference;
import org.telegram.translateme.AppTestCase;
import org.telegram.translateme.Constants;
import org.telegram.translateme.DownloadService;
import org.telegram.ui.LaunchActivity;

/** The tasks the host starts, against the replacement server. */
public class TasksTest extends AppTestCase {
    private final int account = UserConfig.selectedAccount;

    @Test
    public void signUpRegistersNewThenExistingUserAndStoresBalances() {
        List<Boolean> isNew = new ArrayList<>();
        // Module id 0 asks for a new registration; the callback receives whether the server
        // treated the user as new.
        new AsyncSignUp(ApplicationLoader.applicationContext, 0, "" + user.id, "Ada Lovelace", "15550001", "ada", isNew::add).execute();
        await(() -> isNew.size() == 1);
        int id = moduleUserId();
        assertTrue(isNew.get(0) && id > 0 && prefs().getIsRegistered());
        assertEquals(100, prefs().getRemainingAIToken());
        // A new user starts with 100 AI tokens and a TMN credit of "0", stored under a key
        // suffixed with the module id.
        assertEquals("0", prefs().getStringValue(Constants.TMN_CREDIT + id));
        // The Google balance is changed to 1 so that the second sign-up proves the server's value
        // of 1000 overwrites the stored one.
        prefs().setRemainingGoogleChars(1);
        new AsyncSignUp(ApplicationLoader.applicationContext, id, "" + user.id, "Ada Lovelace", "15550001", "ada", isNew::add).execute();
        await(() -> isNew.size() == 2);
        assertFalse(isNew.get(1));
        assertEquals(id, moduleUserId());
        assertEquals(1000, prefs().getRemainingGoogleChars());
    }

    @Test
    public void getCreditReportsUsageClearsLogAndKeepsUsageCountedDuringRequest() {
        launch();
        int id = moduleUserId();
        AppPreference prefs = prefs();
        // Usage is set before the task is built and raised afterwards, which shows that the task
        // snapshots these counters when it is constructed.
        prefs.setLongValue(Constants.TRANSLATION_LIMIT + id, 100);
        prefs.setTranslateMeTranslatedLength(40);
        prefs.setTotalOutGoingGroupedMessages("" + id, 5);
        ApplicationLoader.db.addTranslateMeAPIData("Hello", "[fr] Hello", "English", "French");
        boolean[] done = {false};
        AsyncGetCredit task = new AsyncGetCredit(ApplicationLoader.applicationContext, id, (a, b, c, d, e, f, g, h, i, j) -> done[0] = true);
        prefs.setLongValue(Constants.TRANSLATION_LIMIT + id, 130);
        prefs.setTranslateMeTranslatedLength(45);
        prefs.setTotalOutGoingGroupedMessages("" + id, 7);
        task.execute();
        await(() -> done[0]);
        // Server balances minus the snapshot: 1000 - 100 = 900 and 1000 - 40 = 960.
        assertEquals(900, prefs.getRemainingGoogleChars());
        assertEquals(960, prefs.getTranslateMeRemainingChars());
        assertEquals("5", prefs.getStringValue(Constants.TMN_CREDIT + id));
        // Only the snapshot is subtracted locally, so usage counted while the request ran
        // survives: 130 - 100 = 30, 45 - 40 = 5 and 7 - 5 = 2.
        assertEquals(30, prefs.getLongValue(Constants.TRANSLATION_LIMIT + id));
        assertEquals(5, prefs.getTranslateMeTranslatedLength());
        assertEquals(2, prefs.getTotalOutGoingGroupedMessages("" + id));
        // The logged translation was sent with the request, and the log table is emptied
        // afterwards.
        assertEquals(0, DatabaseUtils.queryNumEntries(ApplicationLoader.db.getReadableDatabase(), "translateMeTranslations"));
    }

    @Test
    public void getUrlStoresSettingsAndDownloadsAdImages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new AsyncGetURL(app).execute();
        await(() -> prefs().getTranslateMeAccessToken().length() > 0);
        assertTrue(prefs().getAPIKey().length() > 0);
        assertEquals(50, prefs().getMinTmnCredits());
        assertEquals("50000", prefs().getPremium1_chars_tmn());
        assertEquals("200000", prefs().getPremium3_chars_ai());
        Intent intent;
        int started = 0;
        // Robolectric only records started services, so each recorded intent is run by hand
        // through the IntentService.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildIntentService(DownloadService.class, intent).create().handleIntent();
            started++;
        }
        assertEquals(2, started);
        for (int i = 1; i <= 2; i++) {
            byte[] image = Files.readAllBytes(new File(app.getFilesDir(), "translateme/image_" + i + ".png").toPath());
            // Each saved file must begin with the PNG signature bytes.
            assertArrayEquals(new byte[]{(byte) 137, 'P', 'N', 'G'}, Arrays.copyOf(image, 4));
            // The cache copies are gone once the images have been moved to the files directory.
            assertFalse(new File(app.getCacheDir(), "translateme/image_" + i + ".png").exists());
        }
    }

    private String purchase(LaunchActivity activity, String json, String chars, int type, String sku) {
        String[] reply = {null};
        // Flattens the callback into "ok remaining message" so a purchase can be checked with one
        // string comparison.
        new AsyncPurchase(activity, json, chars, type, account, sku, (ok, t, remaining, message) -> reply[0] = ok + " " + remaining + " " + message).execute();
        await(() -> reply[0] != null);
        return reply[0];
    }

    private String pending(String... purchases) throws Exception {
        // Builds the pending-purchase store in its stored shape: {"arr":[{"json_purchase":...}]}.
        JSONArray arr = new JSONArray();
        for (String p : purchases)
            arr.put(new JSONObject().put("json_purchase", p));
        return new JSONObject().put("arr", arr).toString();
    }

    @Test
    public void purchaseAddsCharactersSetsPlanAndClearsSinglePendingEntry() throws Exception {
        LaunchActivity activity = launch();
        String json = "{\"productId\":\"translateme.premium2\",\"purchaseToken\":\"p" + user.id + "\"}";
        prefs().setSubscription(pending(json));
        // A new user's 1000 characters plus the plan's 50000 gives 51000.
        assertEquals("true 51000 50000 characters added", purchase(activity, json, "50,000", 0, "translateme.premium2"));
        assertEquals(51000, prefs().getRemainingGoogleChars());
        assertTrue(prefs().isPremium2Active());
        assertEquals("", prefs().getSubscription());
    }

    @Test
    public void purchaseRemovesOnlyMatchingEntryOfSeveralPending() throws Exception {
        LaunchActivity activity = launch();
        String[] p = new String[3];
        for (int i = 0; i < 3; i++)
            p[i] = "{\"productId\":\"ai.topup\",\"purchaseToken\":\"t" + i + "-" + user.id + "\"}";
        prefs().setSubscription(pending(p));
        // 100 AI tokens plus 5000 gives 5100. Only the matching entry, p[1], leaves the pending
        // list, and the order of the others is kept.
        assertEquals("true 5100 5000 tokens added", purchase(activity, p[1], "5,000", 2, "ai.topup"));
        assertEquals(5100, prefs().getRemainingAIToken());
        assertEquals(pending(p[0], p[2]), prefs().getSubscription());
    }

    @Test
    public void autoRenewStoresCharactersAndPlan() {
        LaunchActivity activity = launch();
        boolean[] done = {false};
        String data = "[{\"productId\":\"translateme.premium3\",\"purchaseToken\":\"r" + user.id + "\"}]";
        new AsyncAutoRenew(activity, data, false, account, () -> done[0] = true).execute();
        await(() -> done[0]);
        // 1000 plus the renewed plan's 150000 gives 151000.
        assertEquals(151000, prefs().getRemainingGoogleChars());
        assertTrue(prefs().isPremium3Active());
    }

    /**
     * Waits for the TMN credit string because the task reports back only through preferences, a
     * toast and the UI.
     */
    private void propose(LaunchActivity activity, long chatId, int messageId, String creditAfter) {
        new AsyncSendProposal(activity, "Hello world", "[fr] world Hello", "Bonjour le monde", messageId, chatId, 0, user.id, 5, "fr", null, 0).execute();
        await(() -> creditAfter.equals(prefs().getStringValue(Constants.TMN_CREDIT + moduleUserId())));
    }

    @Test
    public void sendProposalEarnsTmnAndRefreshesDrawer() {
        LaunchActivity activity = launch();
        // Each accepted proposal adds 10 TMN, so the first one takes the credit from 0 to 10.
        propose(activity, user.id, 7, "10");
        assertEquals("Thank you for your proposal: +10 TMN", ShadowToast.getTextOfLatestToast());
        assertEquals("TMN : 10", activity.drawerLayoutAdapter.getItem(3));
        // The proposal dialog is closed once the reply arrives.
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void translationsFilterCountsServerTranslationsBetweenMessageIds() {
        LaunchActivity activity = launch();
        propose(activity, user.id, 10, "10");
        propose(activity, user.id, 20, "20");
        propose(activity, user.id, 30, "30");
        // The negated chat id is a different conversation, so this message is outside the count.
        propose(activity, -user.id, 20, "40");
        int[] count = {-1};
        new AsyncGetTranslationsFilter(0, 0, user.id, user.id, 25, 10, (n, cancelled) -> count[0] = n, -1, 1).execute();
        await(() -> count[0] >= 0);
        // In chat user.id, ids 10 and 20 fall between 10 and 25 and id 30 does not; the fourth
        // message is in another chat. That leaves a count of 2.
        assertEquals(2, count[0]);
    }
}
