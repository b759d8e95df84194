/*
 * Tests the TMN credits screen: the credit total, the claim and referral history tabs, and
 * claiming all credits to a NEO address. Credits are first earned on the server by sending
 * proposals with earnTmn, because a claim below the 50 TMN minimum is refused. claim then taps the
 * claim card and submits the address dialog. A pending claim is recorded in prefs under
 * IS_CLAIM_REQUEST_PENDING plus the user id. Both the claim itself and a later AsyncGetCredit
 * fetch set that flag, and while it is set a new claim is refused.
 */
package org.telegram.translateme.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.telegram.VicMacmessenger.R;
import org.telegram.translateme.AppTestCase;
import org.telegram.translateme.Constants;
import org.telegram.translateme.asynctasks.AsyncGetCredit;
import org.telegram.translateme.asynctasks.AsyncSendProposal;
import org.telegram.ui.LaunchActivity;

/** TMN credits, claim and referral history, and claims to a NEO address. */
public class ClaimTmnCreditsTest extends AppTestCase {

    @Test
    public void claimToNeoAddressIsListedAsPending() {
        LaunchActivity activity = launch();
        // 5 proposals at 10 TMN each earn 50, exactly the minimum a claim needs.
        earnTmn(activity, 5);
        activity.sideMenu.performItemClick(null, LaunchActivity.ITEM_TMN_CREDITS, 0);
        settle();
        View page = page(top(activity));
        assertEquals("50", ((TextView) page.findViewById(R.id.tv_tmn_credits)).getText().toString());
        assertTrue(showsText(page, "No claims yet."));
        // Each history button switches the list, and each tab shows its own empty-state text. The
        // transaction tab is selected again before claiming.
        click(page.findViewById(R.id.btn_refer_history));
        assertTrue(showsText(page, "No referrals yet."));
        click(page.findViewById(R.id.btn_trans_history));

        claim(page, "NEOaddr1");
        await(() -> "Claim request for 50 TMN sent".equals(ShadowToast.getTextOfLatestToast()));
        View list = page.findViewById(R.id.rv_credits_history);
        // Right after the claim the list shows the new entry as "Now", before any date has come
        // from the server.
        assertTrue(showsText(list, "50") && showsText(list, "Pending") && showsText(list, "Now"));
        assertTrue(prefs().getBoolValue(Constants.IS_CLAIM_REQUEST_PENDING + moduleUserId()));

        // the server lists the claim as pending with its date
        list = page(open(activity, new FragmentClaimTmnCredits())).findViewById(R.id.rv_credits_history);
        assertTrue(showsText(list, "50") && showsText(list, "Pending"));
        assertTrue(showsText(list, new SimpleDateFormat("dd, MMM yyyy", Locale.ENGLISH).format(new Date())));

        // the credit fetch keeps the claim pending as the server reports it
        prefs().setBoolValue(Constants.IS_CLAIM_REQUEST_PENDING + moduleUserId(), false);
        new AsyncGetCredit(activity, moduleUserId(), null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        await(() -> prefs().getBoolValue(Constants.IS_CLAIM_REQUEST_PENDING + moduleUserId()));
    }

    @Test
    public void claimIsRefusedBelowMinimumWithoutAddressAndWhilePending() {
        LaunchActivity activity = launch();
        // Wait until the minimum has been loaded, so the refusal toast quotes 50.
        await(() -> prefs().getMinTmnCredits() == 50);
        View page = page(open(activity, new FragmentClaimTmnCredits()));
        Dialog before = latestDialog();
        click(page.findViewById(R.id.cardview_claim_credit));
        assertEquals("A minimum of 50 TMN are required to redeem them.", ShadowToast.getTextOfLatestToast());
        // The dialog last shown is still the same one, so no address dialog was opened.
        assertSame(before, latestDialog());

        earnTmn(activity, 5);
        page = page(open(activity, new FragmentClaimTmnCredits()));
        // An address of only spaces is refused: a toast appears, the dialog stays open, and no
        // claim becomes pending.
        Dialog address = claim(page, "  ");
        assertEquals(activity.getString(R.string.enter_neo_address), ShadowToast.getTextOfLatestToast());
        assertTrue(address.isShowing());
        assertFalse(prefs().getBoolValue(Constants.IS_CLAIM_REQUEST_PENDING + moduleUserId()));

        ((EditText) address.findViewById(R.id.edt_neo_address)).setText("NEOaddr1");
        click(address.findViewById(R.id.cardview_dna_submit));
        await(() -> prefs().getBoolValue(Constants.IS_CLAIM_REQUEST_PENDING + moduleUserId()));
        before = latestDialog();
        // A second claim while one is pending is refused with a toast and opens no dialog.
        click(page.findViewById(R.id.cardview_claim_credit));
        assertEquals(activity.getString(R.string.claim_request_pending), ShadowToast.getTextOfLatestToast());
        assertSame(before, latestDialog());
    }

    /** Taps claim, fills the address dialog and submits; returns the dialog. */
    private static Dialog claim(View page, String address) {
        click(page.findViewById(R.id.cardview_claim_credit));
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edt_neo_address)).setText(address);
        click(dialog.findViewById(R.id.cardview_dna_submit));
        return dialog;
    }

    /** Earns TMN on the server with proposals (10 TMN each); each reply stores the new credit. */
    private void earnTmn(LaunchActivity activity, int proposals) {
        for (int i = 1; i <= proposals; i++) {
            // The running total expected after the i-th proposal: 10, 20 and so on, compared as
            // the string stored in prefs.
            String credit = "" + 10 * i;
            new AsyncSendProposal(activity, "Good morning", "[fr] morning Good", "Bonjour", i, 1, 0, user.id, 5, "fr", null, 0)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Each proposal is awaited before the next is sent, so every reply's credit is stored
            // in order.
            await(() -> credit.equals(prefs().getStringValue(Constants.TMN_CREDIT + moduleUserId())));
        }
    }
}
