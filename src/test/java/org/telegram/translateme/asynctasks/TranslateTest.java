/*
 * Drives GoogleTranslate and TranslateMe_Translate on outgoing drafts and incoming messages, using
 * one shared enter view and one shared chat. It checks the translated text, the balance charged,
 * the cached translation with its type, the request log, and the toast shown when the service
 * rejects a call. The replacement server answers with the target tag followed by the words in
 * reverse order.
 */
package org.telegram.translateme.asynctasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.telegram.VicMacmessenger.ApplicationLoader;
import org.telegram.VicMacmessenger.MessageObject;
import org.telegram.VicMacmessenger.UserConfig;
import org.telegram.translateme.AppTestCase;
import org.telegram.translateme.Constants;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.ChatActivityEnterView;
import org.telegram.ui.LaunchActivity;

/** GoogleTranslate and TranslateMe_Translate: drafts and incoming messages, charges, cache, errors. */
public class TranslateTest extends AppTestCase {
    private final int account = UserConfig.selectedAccount;
    /**
     * Shared between the calls of a test, so each helper clears the result field before starting a
     * task and then awaits a non-null value.
     */
    private final ChatActivityEnterView enterView = new ChatActivityEnterView();
    private final ChatActivity chat = new ChatActivity();
    private LaunchActivity activity;

    /** Launches and waits for the key and token of getURL1, so no late settings reply overwrites a test's own. */
    private void start() {
        activity = launch();
        // Waiting for the access token ensures the settings reply has already landed, so it cannot
        // later overwrite a key, token or balance the test sets.
        await(() -> prefs().getTranslateMeAccessToken().length() > 0);
    }

    private String draft(boolean google, String text) {
        enterView.sentText = null;
        if (google)
            new GoogleTranslate(activity, enterView, text, user.id, 0, 0, "fr", account, true, true, 0).execute();
        else
            new TranslateMe_Translate(activity, enterView, text, user.id, 0, 0, "", account, true, true, 0, "English", "French", "", 1).execute();
        await(() -> enterView.sentText != null);
        return enterView.sentText;
    }

    private MessageObject incoming(boolean google, String text) {
        MessageObject message = new MessageObject();
        message.messageText = text;
        chat.translatedText = null;
        if (google)
            new GoogleTranslate(activity, message, chat, "de", user.id, 0, 0, account).execute();
        else
            new TranslateMe_Translate(activity, message, chat, text, user.id, 0, 0, account, "English", "German", "", 5, text, text).execute();
        await(() -> chat.translatedText != null);
        return message;
    }

    /**
     * Reads the outgoing cache by language id and the md5 of the original. The type is 0 for
     * Google results and 1 for TranslateMe results in these tests.
     */
    private String cached(int languageId, String original) throws Exception {
        JSONObject row = ApplicationLoader.db.getTranslatedTextForOutgoing(languageId, Constants.md5(original));
        return row.getString("translated_text") + " " + row.getInt("translation_type");
    }

    private long googleCharged() {
        return prefs().getLongValue(Constants.TRANSLATION_LIMIT + moduleUserId());
    }

    @Test
    public void googleTranslatesDraftAndIncomingMessageChargingAndCaching() throws Exception {
        start();
        // Marked as shown beforehand, so the tutorial does not interrupt the Google draft flow.
        prefs().setBoolValue("IsTutorialDisplayed", true);
        assertEquals("[fr] world big Hello", draft(true, "Hello big world"));
        // "Hello big world" is 15 characters: 1000 - 15 = 985. The same 15 is added to the usage
        // counter.
        assertEquals(985, prefs().getRemainingGoogleChars());
        assertEquals(15, googleCharged());
        assertEquals(1, prefs().getTotalOutGoingGroupedMessages("" + moduleUserId()));
        assertEquals("[fr] world big Hello 0", cached(1, "Hello big world"));
        // Binds temporary message id -1 in chat c1 to the draft's original text, which can then be
        // looked up by that id.
        ApplicationLoader.db.updateTempTelegramMessageID("-1", "c1");
        assertEquals("Hello big world", ApplicationLoader.db.getOriginalTextForOutgoing("-1", "c1"));

        MessageObject message = incoming(true, "Good morning");
        // An incoming translation is shown as the original, a blank line, then the translation.
        assertEquals("Good morning\n\n[de] morning Good", chat.translatedText);
        assertTrue(chat.isTranslatedTextSet);
        assertEquals("Good morning", message.originalMessage.toString());
        // "Good morning" is 12 more characters: 985 - 12 = 973.
        assertEquals(973, prefs().getRemainingGoogleChars());
        // Cached under language id 5, the German target of the incoming call.
        assertEquals("[de] morning Good 0", cached(5, "Good morning"));
    }

    @Test
    public void googleCutsTextToBalanceAndShowsServiceErrors() {
        start();
        prefs().setBoolValue("IsTutorialDisplayed", true);
        prefs().setRemainingGoogleChars(5);
        // With only 5 characters left, just "Hello" is sent and charged, which drops the balance
        // to 0.
        assertEquals("[fr] Hello", draft(true, "Hello world"));
        assertEquals(0, prefs().getRemainingGoogleChars());
        assertEquals(5, googleCharged());
        // With nothing left, the draft comes back unchanged and the service's error is toasted.
        // Neither the balance nor the usage moves.
        assertEquals("Again", draft(true, "Again"));
        assertEquals("Required parameters q and target", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs().getRemainingGoogleChars());
        assertEquals(5, googleCharged());
        prefs().setRemainingGoogleChars(100);
        prefs().setAPIKey("wrong");
        incoming(true, "Good morning");
        // A failed incoming translation leaves the original text and does not set the translated
        // flag.
        assertEquals("Good morning", chat.translatedText);
        assertFalse(chat.isTranslatedTextSet);
        assertEquals("API key not valid. Please pass a valid API key.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void translateMeTranslatesDraftAndIncomingMessageChargingAndLogging() throws Exception {
        start();
        assertEquals("[fr] world big Hello", draft(false, "Hello big world"));
        // Same 15-character charge, but taken from the TranslateMe balance and recorded as type 1
        // in the cache.
        assertEquals(985, prefs().getTranslateMeRemainingChars());
        assertEquals(15, prefs().getTranslateMeTranslatedLength());
        assertEquals("[fr] world big Hello 1", cached(1, "Hello big world"));
        JSONArray logged = ApplicationLoader.db.getTranslateMeAPIData();
        // Every TranslateMe call is logged with its input and target language for the next credit
        // sync.
        assertEquals("Hello big world French", logged.getJSONObject(0).getString("input_data") + " " + logged.getJSONObject(0).getString("target_lang"));

        MessageObject message = incoming(false, "Good morning");
        assertEquals("Good morning\n\n[de] morning Good", chat.translatedText);
        assertTrue(chat.isTranslatedTextSet);
        assertEquals(1, message.translationType);
        assertEquals(973, prefs().getTranslateMeRemainingChars());
        // The incoming call adds a second log row.
        assertEquals(2, ApplicationLoader.db.getTranslateMeAPIData().length());
    }

    @Test
    public void translateMeCutsTextToBalanceAndShowsServiceErrors() {
        start();
        prefs().setTranslateMeRemainingChars(5);
        // The TranslateMe path cuts to the balance the same way: 5 characters, "Hello", leaving 0.
        assertEquals("[fr] Hello", draft(false, "Hello world"));
        assertEquals(0, prefs().getTranslateMeRemainingChars());
        assertEquals(5, prefs().getTranslateMeTranslatedLength());
        assertEquals("Again", draft(false, "Again"));
        assertEquals("input_text and output_language are required", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs().getTranslateMeRemainingChars());
        assertEquals(5, prefs().getTranslateMeTranslatedLength());
        // no translation (a JSON null) sends the text as typed
        prefs().setTranslateMeRemainingChars(100);
        assertEquals("2024", draft(false, "2024"));
        assertEquals("An error occurred. Please try again.", ShadowToast.getTextOfLatestToast());
        // The balance is topped up again so that the wrong token, rather than a lack of
        // characters, causes the failure that follows.
        prefs().setTranslateMeRemainingChars(100);
        prefs().setTranslateMeAccessToken("wrong");
        incoming(false, "Good morning");
        assertEquals("Good morning", chat.translatedText);
        assertFalse(chat.isTranslatedTextSet);
        assertEquals("Invalid access token", ShadowToast.getTextOfLatestToast());
    }
}
