/*
 * Runs DatabaseHelper against the app's own database. It checks the message-id bounds per
 * conversation and the translation upserts and lookups by md5. It also covers the links from
 * temporary and local message ids to original texts and the translateMe request log that credit
 * sync uploads.
 */
package org.telegram.translateme.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.telegram.VicMacmessenger.ApplicationLoader;
import org.telegram.translateme.AppTestCase;
import org.telegram.translateme.Constants;

/** The module's SQLite store, on the app's real database. */
public class DatabaseHelperTest extends AppTestCase {

    /**
     * Server id "0" is given server message id 0, and any other id is given 900. Every row uses
     * language id 1.
     */
    private static Translations row(String serverId, long chat, long enc, long in, long out, String original, String translated) {
        Translations t = new Translations();
        t.setServer_id(serverId);
        t.setServer_message_id(serverId.equals("0") ? 0 : 900);
        t.setChat_id(chat);
        t.setEnc_id(enc);
        t.setUser_id_in(in);
        t.setUser_id_out(out);
        t.setOriginal_message(original);
        t.setTranslated_message(translated);
        t.setLanguage_id(1);
        return t;
    }

    /** server_ids has no writer in the module (the host fills it), so the test arranges its rows. */
    private static void serverIds(DatabaseHelper db, long chat, long enc, long in, long out, long min, long max) {
        db.getWritableDatabase().execSQL("insert into server_ids(chat_id, enc_id, user_id_in, user_id_out, min_message_id, max_message_id) values (?,?,?,?,?,?)",
                new Object[]{chat, enc, in, out, min, max});
    }

    @Test
    public void storesServerIdsTranslationsOriginalsAndApiLog() throws Exception {
        DatabaseHelper db = ApplicationLoader.db;
        serverIds(db, 7, 0, 0, 0, 100, 200);
        // true returns the conversation's minimum message id and false its maximum.
        assertEquals(100, db.getMinMaxMessageId(7, 0, 0, 0, true));
        assertEquals(200, db.getMinMaxMessageId(7, 0, 0, 0, false));

        // Nothing awaits upload until a row is added with the upload flag set.
        assertFalse(db.checkIfNeedToUploadTranslationsData());
        db.addTranslations(row("s1", 7, 0, 0, 0, "Hello", "Bonjour"), false, 0);
        assertEquals("s1", db.getServerId(7, 0, 0, Constants.md5("Hello"), 0).getServer_id());
        assertEquals("Bonjour", db.getTranslatedTextForOutgoing(1, Constants.md5("Hello")).getString("translated_text"));
        // A second add for the same original replaces the cached outgoing translation, including
        // its type.
        db.addTranslations(row("0", 7, 0, 0, 0, "Hello", "Salut"), true, 1);
        assertTrue(db.checkIfNeedToUploadTranslationsData());
        JSONObject cached = db.getTranslatedTextForOutgoing(1, Constants.md5("Hello"));
        assertEquals("Salut 1", cached.getString("translated_text") + " " + cached.getInt("translation_type"));

        db.addOriginalMessage("first");
        db.updateTempTelegramMessageID("-5", "c9");
        db.addOriginalMessage("second");
        db.updateTempTelegramMessageID("-6", "c9");
        // Promotes temporary id -5 to local id 101 within chat c9, so the first text is then found
        // under 101.
        db.updateLocalTelegramMessageID("101", "-5", "c9");
        assertEquals("first", db.getOriginalTextForOutgoing("101", "c9"));
        assertEquals("second", db.getOriginalTextForOutgoing("-6", "c9"));
        // An unknown chat gives an empty string rather than null.
        assertEquals("", db.getOriginalTextForOutgoing("101", "c8"));

        db.addTranslateMeAPIData("Hi", "Salut", "English", "French");
        JSONObject logged = db.getTranslateMeAPIData().getJSONObject(0);
        assertEquals("Hi Salut English French", logged.getString("input_data") + " " + logged.getString("translated_text") + " "
                + logged.getString("source_lang") + " " + logged.getString("target_lang"));
        // The log date is stored as "yyyy-MM-dd HH:mm:ss".
        assertTrue(logged.getString("date").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        db.clearTable("translateMeTranslations");
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "translateMeTranslations"));
    }

    @Test
    public void picksConversationKeyInOrderAndUpsertsOnlyRealServerIds() {
        DatabaseHelper db = ApplicationLoader.db;
        serverIds(db, 1, 0, 0, 0, 5, 50);
        serverIds(db, 0, 2, 0, 0, 6, 60);
        serverIds(db, 0, 0, 11, 22, 7, 70);
        // Trace of the lookup order: a matching chat id wins first (50); then the enc id (6); then
        // the user pair, matched in either order (70). When none matches, the result is 0.
        assertEquals(50, db.getMinMaxMessageId(1, 11, 2, 22, false));
        assertEquals(6, db.getMinMaxMessageId(0, 11, 2, 22, true));
        assertEquals(70, db.getMinMaxMessageId(0, 22, 0, 11, false));
        assertEquals(0, db.getMinMaxMessageId(0, 11, 0, 0, false));

        String md5 = Constants.md5("Hello");
        // Both rows share server id "s1" in the same conversation, so the second updates the first
        // and keeps "v2". Rows with server id "0" are always inserted, which gives 3 rows.
        db.addTranslations(row("s1", 0, 0, 11, 22, " Hello ", "v1"), false, 0);
        db.addTranslations(row("s1", 0, 0, 11, 22, "Hello", "v2"), false, 0);
        db.addTranslations(row("0", 3, 0, 0, 0, "Hello", "a"), false, 0);
        db.addTranslations(row("0", 3, 0, 0, 0, "Hello", "b"), false, 0);
        assertEquals(3, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "translations"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "translations", "server_id=? and translated_message=?", new String[]{"s1", "v2"}));
        // The lookup matches the user pair with the ids swapped, as the bounds query does.
        assertEquals("s1", db.getServerId(0, 22, 11, md5, 0).getServer_id());
        assertEquals("0", db.getServerId(0, 0, 0, md5, 0).getServer_id());
        // When no row matches, the result is a row whose server id is "0", not null.
        assertEquals("0", db.getServerId(0, 11, 22, Constants.md5("other"), 0).getServer_id());
    }
}
