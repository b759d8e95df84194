/*
 * Tests the premium screen: its plan tabs, the store prices, buying through BillingClient, sign-up
 * before buying, exchanging TMN for characters, and the survey card. BillingClient.payNextFlow
 * arms the store to answer the next purchase flow as paid. unarmStore disarms it after every test,
 * so an unused payment cannot carry over into the next test. Results are read both from prefs
 * balances and from the screen's labels. The sign-up test starts the activity with the server
 * unreachable, then restores the server property before buying.
 */
package org.telegram.translateme.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.telegram.VicMacmessenger.R;
import org.telegram.translateme.AppTestCase;
import org.telegram.translateme.Constants;
import org.telegram.translateme.HTTPURLConnection;
import org.telegram.translateme.asynctasks.AsyncGetURL;
import org.telegram.translateme.asynctasks.AsyncSendProposal;
import org.telegram.ui.LaunchActivity;

/** Subscription plans and top-ups through the store, sign-up first, TMN exchange and surveys. */
public class PremiumTest extends AppTestCase {

    @After
    public void unarmStore() {
        // Disarms the store after every test, including a test that failed before using its
        // payment.
        BillingClient.payNextFlow(false);
    }

    @Test
    public void tabsShowStorePricesAndOnlyAPaidPurchaseIsReported() {
        LaunchActivity activity = launch();
        activity.sideMenu.performItemClick(null, LaunchActivity.ITEM_SUBSCRIPTION, 0);
        settle();
        View page = page(top(activity));
        // The TranslateMe tab is the one shown first, and each tab button shows its panel and
        // hides the others.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_translateme).getVisibility());
        click(page.findViewById(R.id.btn_ai));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_ai).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_translateme).getVisibility());
        click(page.findViewById(R.id.btn_google));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_google).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_ai).getVisibility());

        // the store's prices, stored on the first visit, show on the next
        page = page(open(activity, new FragmentPremium()));
        assertEquals("$4.99", text(page, R.id.tv_premium_5_dollar));
        assertEquals("$1.99", text(page, R.id.tv_premium_topup_2_dollar));
        assertEquals("$9.99", text(page, R.id.tv_premium_10_dollar_tmn));
        assertEquals("$19.99", text(page, R.id.tv_premium_20_dollar_ai));
        // The top-up stays unclickable until a plan is active; after the purchase below it becomes
        // clickable.
        assertFalse(page.findViewById(R.id.ll_premium_topup_2_dollar).isClickable());

        // The store was not armed, so this purchase comes back unpaid and neither the balance nor
        // the plan changes.
        click(page.findViewById(R.id.ll_premium_10_dollar)); // the store answers unpaid
        assertEquals(1000, prefs().getRemainingGoogleChars());
        assertFalse(prefs().isPremium3Active());

        BillingClient.payNextFlow(true);
        click(page.findViewById(R.id.ll_premium_5_dollar));
        // Recording the paid purchase finishes asynchronously, so the test waits for the plan to
        // become active.
        await(() -> prefs().isPremium2Active());
        // The starting 1000 characters plus the 50000 the plan adds make 51000.
        assertEquals(51000, prefs().getRemainingGoogleChars());
        assertEquals("51000", text(page, R.id.tv_premium_avail_chars));
        assertEquals("", prefs().getSubscription());
        assertEquals("50000 characters added", text(latestDialog().getWindow().getDecorView(), android.R.id.message));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_5_dollar_active).getVisibility());
        assertFalse(page.findViewById(R.id.ll_premium_5_dollar).isEnabled());
        assertTrue(page.findViewById(R.id.ll_premium_topup_2_dollar).isClickable());
        assertFalse(prefs().isPremium3Active());
    }

    @Test
    public void unregisteredUserIsSignedUpBeforeBuying() {
        // The configured server URL is saved so it can be restored once the activity has started
        // without a registration.
        String serverUrl = System.getProperty(HTTPURLConnection.SERVER_PROPERTY);
        System.setProperty(HTTPURLConnection.SERVER_PROPERTY, "http://127.0.0.1:1"); // offline start
        // The activity is built directly while the server cannot be reached, so the user stays
        // unregistered, as asserted below.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        View page = page(open(activity, new FragmentPremium()));
        assertFalse(prefs().getIsRegistered());
        // without an id no survey can come, so the survey card's wait dialog closes at once
        click(page.findViewById(R.id.card_view_premium_survey));
        assertEquals(activity.getString(R.string.surveyNotAvailable), ShadowToast.getTextOfLatestToast());
        assertFalse(latestDialog().isShowing());

        // With the server reachable again, the price fetch loads the plan details the purchase
        // needs.
        System.setProperty(HTTPURLConnection.SERVER_PROPERTY, serverUrl);
        new AsyncGetURL(activity).execute();
        await(() -> prefs().getPremium2_chars().length() > 0);
        BillingClient.payNextFlow(true);
        click(page.findViewById(R.id.ll_premium_5_dollar));
        // The first tap on the plan signs the user up instead of buying: the wait ends once a user
        // id exists and the sign-up flag is cleared.
        await(() -> moduleUserId() > 0 && !Constants.is_signup_called);
        settle();
        // No purchase was made, and the balance shown is the one the sign-up returned.
        assertFalse(prefs().isPremium2Active());
        assertEquals("1000", text(page, R.id.tv_premium_avail_chars)); // the sign-up's balance

        // This second tap buys the plan without arming the store again, so the payment armed
        // before is still unused when this tap starts a purchase.
        click(page.findViewById(R.id.ll_premium_5_dollar));
        await(() -> prefs().isPremium2Active());
        assertEquals(51000, prefs().getRemainingGoogleChars());
    }

    @Test
    public void tmnExchangeNeedsEnoughCredit() {
        LaunchActivity activity = launch();
        for (int i = 1; i <= 2; i++) { // 10 TMN per proposal; the exchange costs 20
            String credit = "" + 10 * i;
            new AsyncSendProposal(activity, "Good morning", "[fr] morning Good", "Bonjour", i, 1, 0, user.id, 5, "fr", null, 0)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            await(() -> credit.equals(prefs().getStringValue(Constants.TMN_CREDIT + moduleUserId())));
        }
        View page = page(open(activity, new FragmentPremium()));
        // Two proposals at 10 TMN each give the 20 TMN shown.
        assertEquals("20", text(page, R.id.tv_premium_avail_tmn));
        click(page.findViewById(R.id.ll_premium_IAP));
        Dialog dialog = latestDialog();
        // The whole exchange cost of 20 TMN buys 2000 characters.
        assertEquals("Use 20 TMN to get 2000 characters?", text(dialog.getWindow().getDecorView(), android.R.id.message));
        click(dialog.findViewById(android.R.id.button1));
        // The server sets the credit to 0 after the exchange, and the test waits for that before
        // checking the totals.
        await(() -> "0".equals(prefs().getStringValue(Constants.TMN_CREDIT + moduleUserId())));
        assertEquals("2000 characters added for 20 TMN", ShadowToast.getTextOfLatestToast());
        // 1000 characters to start plus 2000 from the exchange give 3000.
        assertEquals(3000, prefs().getRemainingGoogleChars());
        assertEquals("3000", text(page, R.id.tv_premium_avail_chars));
        assertEquals("0", text(page, R.id.tv_premium_avail_tmn));

        // With 0 TMN left, below the cost of 20, the dialog offers earning TMN instead, and the
        // character balance does not change.
        click(page.findViewById(R.id.ll_premium_IAP));
        dialog = latestDialog();
        assertEquals(activity.getString(R.string.insufficient_tmn), text(dialog.getWindow().getDecorView(), android.R.id.message));
        click(dialog.findViewById(android.R.id.button1)); // earn TMN
        assertTrue(top(activity) instanceof FragmentEarnTMN);
        assertEquals(3000, prefs().getRemainingGoogleChars());
    }

    @Test
    public void surveyCardReportsThatNoSurveyIsAvailable() {
        LaunchActivity activity = launch();
        FragmentPremium fragment = new FragmentPremium();
        // The fragment is presented without settling, so the card is tapped before any survey can
        // be reported.
        activity.presentFragment(fragment);
        View page = page(fragment);
        assertEquals("+1000", text(page, R.id.tv_premium_survey_chars));
        click(page.findViewById(R.id.card_view_premium_survey)); // before the survey SDK answers
        assertEquals(activity.getString(R.string.surveyNotAvailable), ShadowToast.getTextOfLatestToast());
        assertFalse(latestDialog().isShowing());
    }

    private static String text(View parent, int id) {
        // Reads a TextView's current text as a String, for comparing labels.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
