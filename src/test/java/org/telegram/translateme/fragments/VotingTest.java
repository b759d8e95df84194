/*
 * Robolectric tests of FragmentVoting that seed the server first. openWithOthersSuggestions signs
 * up a second user, fetches the Spanish messages, posts that user's suggestions for the first few,
 * then opens the fragment and picks Spanish. A test then picks a row by its text with row(), taps
 * vote or skip, and checks the shown message, the toasts and the credit stored after
 * AsyncGetCredit.
 */
package org.telegram.translateme.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.telegram.VicMacmessenger.R;
import org.telegram.translateme.AppTestCase;
import org.telegram.translateme.Constants;
import org.telegram.translateme.HTTPURLConnection;
import org.telegram.translateme.asynctasks.AsyncGetCredit;
import org.telegram.ui.LaunchActivity;

/** Voting - language dialog, messages with other users' suggestions, vote, and the pick and skip rules. */
public class VotingTest extends AppTestCase {
    // the first two seed sentences (stubs/resources/stubserver/suggestion_seed.txt)
    private static final String FIRST = "Good morning, how are you today?", SECOND = "Thank you for your help.";

    @Test
    public void asksLanguageThenVotesForPickedSuggestionThatServerCounts() throws Exception {
        LaunchActivity activity = launch();
        String first = "Buenos dias " + user.id, second = "Gracias " + user.id;
        View page = openWithOthersSuggestions(activity, first, second);
        // Dialog position 2 is stored as language id 10, the category the suggestions were posted
        // under.
        assertEquals(10, prefs().getSuggestionVotingLanguageId());

        click(row(page, first));
        click(page.findViewById(R.id.cardview_v_next_question));
        await(() -> showsText(page, SECOND));
        assertEquals("Vote saved: +5 TMN", ShadowToast.getTextOfLatestToast());
        assertTrue(showsText(page, second));

        new AsyncGetCredit(activity, moduleUserId(), null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The votes count reaching 1 shows the task has stored its results, so the credit of 5
        // read next is current.
        await(() -> "1".equals(prefs().getVotesCount()));
        assertEquals("5", prefs().getStringValue(Constants.TMN_CREDIT + moduleUserId()));
    }

    @Test
    public void refusesVoteWithoutPickAndSkipMovesOnAndClearsPick() throws Exception {
        String first = "Buenos dias " + user.id, second = "Gracias " + user.id;
        View page = openWithOthersSuggestions(launch(), first, second);
        View next = page.findViewById(R.id.cardview_v_next_question), skip = page.findViewById(R.id.cardview_v_skip);

        assertEquals("Please pick a suggestion first.", toastOf(next));
        click(row(page, first));
        click(skip);
        assertTrue(showsText(page, SECOND) && showsText(page, second));
        // the pick made on the skipped message does not carry over
        assertEquals("Please pick a suggestion first.", toastOf(next));
        assertTrue(showsText(page, SECOND));

        // Only two messages got suggestions, so skipping the second leaves none to vote on: the
        // empty view appears and both buttons hide.
        click(skip);
        await(() -> page.findViewById(R.id.tv_v_no_suggestion_found).isShown());
        assertTrue(!next.isShown() && !skip.isShown());
    }

    /** Another user suggests the texts for the first Spanish sentences; then Voting is opened and Spanish chosen. */
    private View openWithOthersSuggestions(LaunchActivity activity, String... texts) throws Exception {
        // The second user signs up under a Telegram id built from this test's user, and the
        // user_id the server returns becomes the author of the suggestions.
        String other = new JSONObject(post("action", "appUserSignUp", "telegram_user_id", "other" + user.id)).getString("user_id");
        // Category 10 is Spanish; the checks below on FIRST and texts[0] expect the items from
        // offset 0 to be the ones the fragment shows first.
        JSONArray items = new JSONObject(post("action", "getSuggestionListByCategoryId", "user_id", other,
                "category_id", "10", "offset", "0")).getJSONArray("suggestion");
        // texts[i] goes to the i-th message; if fewer messages come back than there are texts,
        // getJSONObject throws JSONException.
        for (int i = 0; i < texts.length; i++) {
            post("action", "addAppUserSuggestion", "user_id", other, "message_id", items.getJSONObject(i).getString("id"),
                    "original_message", items.getJSONObject(i).getString("original_message"), "translation_message", texts[i], "category_id", "10");
        }
        View page = openChoosingLanguage(activity, new FragmentVoting(), 2); // Spanish, id 10
        await(() -> showsText(page, FIRST));
        assertTrue(showsText(page, texts[0]));
        return page;
    }

    /**
     * Takes keys and values in turn; an odd count throws ArrayIndexOutOfBoundsException, and a
     * repeated key keeps its last value. Callers parse the returned String as JSON.
     */
    private static String post(String... keysAndValues) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new HTTPURLConnection().ServerData("https://translate.example", params, "POST");
    }

    /** The suggestion row that shows this text. */
    private static View row(View page, String text) {
        ViewGroup rows = page.findViewById(R.id.ll_v_suggestions);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_v_suggestion)).getText())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no suggestion row " + text);
    }
}
