/*
 * Tests the Earn TMN screen. On a first visit it asks for a NEO address, then for a suggestion and
 * voting language. It stores both in prefs and on the server, then fills the profile with the
 * user's name, address, counts and referral code. The dialogs are reached through latestDialog in
 * the order the screen opens them. A blank address keeps the first dialog open, and closing it
 * leaves the screen. When the address and language are already in prefs no dialog appears, and a
 * banned user tapping suggest or vote gets a ban dialog and stays on the screen.
 */
package org.telegram.translateme.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.telegram.VicMacmessenger.R;
import org.telegram.translateme.AppTestCase;
import org.telegram.translateme.asynctasks.AsyncGetCredit;
import org.telegram.ui.LaunchActivity;

/** Earn TMN - first-time address and language, profile, and the way to suggesting and voting. */
public class EarnTmnTest extends AppTestCase {

    @Test
    public void firstVisitStoresAddressAndLanguageThenShowsProfileAndOpensSuggestAndVote() {
        LaunchActivity activity = launch();
        activity.sideMenu.performItemClick(null, LaunchActivity.ITEM_EARN_TMN, 0);
        settle();
        View page = page(top(activity));
        Dialog address = latestDialog();
        ((EditText) address.findViewById(R.id.edt_neo_address)).setText(" NEOaddr1 ");
        click(address.findViewById(R.id.cardview_dna_submit));
        // Saving the address finishes asynchronously, so the test waits for prefs to change before
        // checking the dialog.
        await(() -> "NEOaddr1".equals(prefs().getNeoAddress()));
        assertFalse(address.isShowing());

        // Once the address is accepted, the latest dialog is the language picker.
        Dialog language = latestDialog();
        ((Spinner) language.findViewById(R.id.spinner_languages)).setSelection(2);
        // settle lets the spinner's selection reach its listener before confirming.
        settle();
        click(language.findViewById(R.id.cardview_dslfs_yes));
        await(() -> prefs().getSuggestionVotingLanguageId() == 10); // Spanish, the third language
        assertEquals(activity.getString(R.string.lang_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(showsText(page, "Ada Lovelace") && showsText(page, "NEOaddr1"));
        assertEquals("0", ((TextView) page.findViewById(R.id.tv_suggestions_count)).getText().toString());
        assertEquals("0", ((TextView) page.findViewById(R.id.tv_votes_count)).getText().toString());
        assertTrue(showsText(page, "My referral code: " + prefs().getReferralCode() + " (tap to share)"));
        // confirming the language again sets the screen up once more, still with one avatar
        click(page.findViewById(R.id.tv_languages));
        ShadowToast.reset();
        click(latestDialog().findViewById(R.id.cardview_dslfs_yes));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // A single child means setting the screen up again did not add a second profile picture.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.ll_profile_pic)).getChildCount());

        // both are stored on the server: a credit fetch brings them back
        prefs().setNeoAddress("");
        prefs().setSuggestionVotingLanguageId(0);
        new AsyncGetCredit(activity, moduleUserId(), null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        await(() -> "NEOaddr1".equals(prefs().getNeoAddress()) && prefs().getSuggestionVotingLanguageId() == 10);

        click(page.findViewById(R.id.tv_suggest_translation));
        assertTrue(top(activity) instanceof FragmentSuggest);
        // The suggest screen is closed to return to the Earn TMN page before trying voting.
        top(activity).finishFragment();
        click(page.findViewById(R.id.tv_vote_translations));
        assertTrue(top(activity) instanceof FragmentVoting);
    }

    @Test
    public void blankAddressIsRefusedAndClosingTheFirstDialogLeaves() {
        LaunchActivity activity = launch();
        FragmentEarnTMN fragment = open(activity, new FragmentEarnTMN());
        Dialog address = latestDialog();
        ((EditText) address.findViewById(R.id.edt_neo_address)).setText("   ");
        click(address.findViewById(R.id.cardview_dna_submit));
        assertEquals(activity.getString(R.string.enter_neo_address), ShadowToast.getTextOfLatestToast());
        assertTrue(address.isShowing());
        assertEquals("", prefs().getNeoAddress());

        // Closing the first dialog without an address removes the fragment from the stack.
        click(address.findViewById(R.id.cardview_dna_close));
        assertFalse(address.isShowing());
        assertFalse(activity.fragmentsStack.contains(fragment));
    }

    @Test
    public void bannedUserGetsBanDialogInsteadOfSuggestOrVote() {
        LaunchActivity activity = launch();
        // as the server's credit reply stores them
        prefs().setNeoAddress("NEOaddr1");
        prefs().setSuggestionVotingLanguageId(1);
        prefs().setIsBannedForSuggestion(true);
        FragmentEarnTMN fragment = open(activity, new FragmentEarnTMN());
        View page = page(fragment);
        // Suggesting and voting are each refused with the same ban dialog.
        for (int id : new int[]{R.id.tv_suggest_translation, R.id.tv_vote_translations}) {
            click(page.findViewById(id));
            Dialog ban = latestDialog();
            assertTrue(ban.isShowing() && showsText(ban.getWindow().getDecorView(), activity.getString(R.string.banned)));
            assertTrue(showsText(ban.getWindow().getDecorView(), activity.getString(R.string.ban_suggestion_message)));
            // The ban dialog does not navigate; the Earn TMN screen stays on top.
            assertEquals(fragment, top(activity));
            click(ban.findViewById(R.id.cardview_d_yes));
            assertFalse(ban.isShowing());
        }
    }
}
