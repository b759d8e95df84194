/*
 * Robolectric tests of FragmentSuggest built on the AppTestCase helpers. openAndChooseLanguage
 * opens the fragment, picks a language in its dialog and waits for the first sentence. Each test
 * then types into edt_suggestion, taps next or skip, and checks the shown sentence and the latest
 * toast. The first test also runs AsyncGetCredit so the server's count and credit can be read back
 * from preferences.
 */
package org.telegram.translateme.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.telegram.VicMacmessenger.R;
import org.telegram.translateme.AppTestCase;
import org.telegram.translateme.Constants;
import org.telegram.translateme.asynctasks.AsyncGetCredit;
import org.telegram.ui.LaunchActivity;

/** Suggest - language dialog, items of the chosen language, submit, and the refusal and skip rules. */
public class SuggestTest extends AppTestCase {
    // the first, second and sixth seed sentences (stubs/resources/stubserver/suggestion_seed.txt)
    private static final String FIRST = "Good morning, how are you today?", SECOND = "Thank you for your help.",
            SIXTH = "Can you send me the photos from yesterday?";

    @Test
    public void asksLanguageThenSubmitsSuggestionThatServerCounts() {
        LaunchActivity activity = launch();
        View page = openAndChooseLanguage(activity, 1); // German, id 5
        assertEquals(5, prefs().getSuggestionVotingLanguageId());
        assertTrue(showsText(page, "German Translation (Computer Generated)"));
        // The machine text is the first sentence's words in reverse order after the language code:
        // "Good morning, how are you today?" becomes "[de] today? you are how morning, Good".
        assertTrue(showsText(page, "[de] today? you are how morning, Good"));

        ((EditText) page.findViewById(R.id.edt_suggestion)).setText("Guten Morgen, wie geht es dir heute?");
        click(page.findViewById(R.id.cardview_next_question));
        await(() -> showsText(page, SECOND));
        assertEquals("Suggestion saved: +10 TMN", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) page.findViewById(R.id.edt_suggestion)).getText().toString());

        new AsyncGetCredit(activity, moduleUserId(), null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Waiting for a suggestion count of 1 shows the task has stored its results, so the credit
        // read next is current; 10 matches the +10 in the toast.
        await(() -> "1".equals(prefs().getSuggestionCount()));
        assertEquals("10", prefs().getStringValue(Constants.TMN_CREDIT + moduleUserId()));
    }

    @Test
    public void refusesBlankAndCopiedTextAndSkipMovesOnPastTheBatch() {
        View page = openAndChooseLanguage(launch(), 0); // French
        EditText edit = page.findViewById(R.id.edt_suggestion);
        View next = page.findViewById(R.id.cardview_next_question), skip = page.findViewById(R.id.cardview_skip);

        edit.setText("   ");
        assertEquals("Please enter your translation.", toastOf(next));
        // This differs from the first sentence only in letter case and outer spaces, so the copy
        // check has to ignore both.
        edit.setText("  good MORNING, how are you today? ");
        assertEquals("Please do not copy the original sentence.", toastOf(next));
        assertTrue(showsText(page, FIRST));

        click(skip);
        // Inside a batch a skip shows the next item at once, without an await, and it also empties
        // the field.
        assertTrue(showsText(page, SECOND));
        assertEquals("", edit.getText().toString());
        // the batch holds five items; skipping the last fetches the next batch past all five skipped
        for (int i = 0; i < 4; i++) {
            click(skip);
        }
        await(() -> showsText(page, SIXTH));
    }

    private View openAndChooseLanguage(LaunchActivity activity, int position) {
        View page = openChoosingLanguage(activity, new FragmentSuggest(), position);
        await(() -> showsText(page, FIRST));
        assertEquals("Language saved.", ShadowToast.getTextOfLatestToast());
        return page;
    }
}
