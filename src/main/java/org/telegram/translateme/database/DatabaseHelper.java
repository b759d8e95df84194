/*
 * Keeps a local SQLite store of message translations, outgoing original texts, server message-id
 * ranges and logged translation API calls, all behind one SQLiteOpenHelper. Lookups for a
 * conversation pick their filter in the same order: a group chat id, else an encrypted chat id,
 * else a pair of user ids matched in either direction. Translations are written to
 * translations_temp or translations, and reads of outgoing text check the temp table first. An
 * outgoing original is stored first, then tied to a temporary id and later to its local id. Apart
 * from clearTable, each method that runs SQL catches and prints the error, so lookups return
 * defaults such as 0, "" or an empty JSON value.
 */
package org.telegram.translateme.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.translateme.Constants;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Version 25 is the schema version; opening a database stored with a lower number makes
        // SQLiteOpenHelper call onUpgrade with both numbers.
        super(context, "translateme_db", null, 25);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The statements run in order, so if one throws, the tables after it are not created and
        // the error is only printed.
        try {
            sqLiteDatabase.execSQL(TBLTranslations.CREATE_TABLE_TRANSLATIONS);
            sqLiteDatabase.execSQL(TBLTranslations.CREATE_TABLE_TRANSLATIONS_TEMP);
            sqLiteDatabase.execSQL(TBLServerId.CREATE_TABLE);
            sqLiteDatabase.execSQL(TBLOutGoingOriginals.CREATE_TABLE);
            sqLiteDatabase.execSQL(TBLCreditConsumption.CREATE_CREDIT_CONSUMPTION);
            sqLiteDatabase.execSQL(TBLTranslateMeTranslations.CREATE_TABLE_TRANSLATIONS);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Each check uses <= and none returns, so an old database passes every branch that
        // applies: at version 23 only the API-log table is added, at 22 the credit table is added
        // as well, and at 24 nothing runs.
        try {
            if (oldVersion <= 23) {
                sqLiteDatabase.execSQL(TBLTranslateMeTranslations.CREATE_TABLE_TRANSLATIONS);
            }
            if (oldVersion <= 22) {
                sqLiteDatabase.execSQL(TBLCreditConsumption.CREATE_CREDIT_CONSUMPTION);
            }
            if (oldVersion <= 21) {
                // Very old schemas are dropped and rebuilt from scratch
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS translations");
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS translations_temp");
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS server_ids");
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS outGoingOriginals");
                onCreate(sqLiteDatabase);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the min_message_id or max_message_id stored in server_ids for one conversation,
     * chosen by isFindMin. It returns 0 when no id is given, no row matches or the query fails.
     * Only the first matching row is read.
     */
    public long getMinMaxMessageId(long chat_id, long user_id_in, long enc_id, long user_id, boolean isFindMin) {
        long minMaxMessageId = 0;

        try {
            String where = "";
            String[] whereValues = null;

            // A non-zero chat_id wins over enc_id, and both win over the user pair, so passing
            // several ids filters by the first non-zero one only.
            if (chat_id != 0) {
                where = " where chat_id=? ";
                whereValues = new String[]{chat_id + ""};
            } else if (enc_id != 0) {
                where = " where enc_id=? ";
                whereValues = new String[]{enc_id + ""};
            } else if (user_id_in != 0 && user_id != 0) {
                // The pair is matched in both directions: with user_id_in 5 and user_id 7, rows
                // stored as (5, 7) or as (7, 5) both match.
                whereValues = new String[]{user_id_in + "", user_id + "", user_id + "", user_id_in + ""};
                where = " where " +
                        " ((user_id_in=? AND user_id_out = ?) " +
                        "OR (user_id_in=? AND user_id_out = ? ))";
            } else {
                // No usable id is given, so no query runs and the result is 0.
                return minMaxMessageId;
            }

            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            Cursor cursor;
            if (isFindMin) {
                cursor = sqLiteDatabase.rawQuery("select min_message_id" +
                                " from server_ids" + where
                        , whereValues);

                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        minMaxMessageId = cursor.getLong(cursor.getColumnIndex("min_message_id"));
                    }
                }
            } else {
                cursor = sqLiteDatabase.rawQuery("select max_message_id" +
                                " from server_ids" + where
                        , whereValues);

                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        minMaxMessageId = cursor.getLong(cursor.getColumnIndex("max_message_id"));
                    }
                }
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return minMaxMessageId;
    }

    public void languageChanges(long chat_id, long user_id_in, long enc_id, long user_id, int currentLanguageId) {
    }

    /**
     * Looks up the server id and server message id of a translations row by message hash within
     * one conversation, using the same filter order as getMinMaxMessageId. The result defaults to
     * server_id "0" and server_message_id 0.
     */
    public Translations getServerId(long chat_id, long user_id_in, long user_id, String md5, long enc_id) {
        Translations translations = new Translations();

        translations.setServer_message_id(0);
        translations.setServer_id("0");

        try {

            String where = "";
            String[] whereValues = null;

            if (chat_id != 0) {
                where = " where md5 = ? AND chat_id=? ";
                whereValues = new String[]{md5, "" + chat_id};
            } else if (enc_id != 0) {
                where = " where md5 = ? AND enc_id=? ";
                whereValues = new String[]{md5, "" + enc_id};
            } else if (user_id_in != 0 && user_id != 0) {
                whereValues = new String[]{md5, user_id_in + "", user_id + "", user_id + "", user_id_in + ""};
                where = " where md5 = ? AND " +
                        "((user_id_in=? AND user_id_out = ?) " +
                        "OR (user_id_in=? AND user_id_out = ? ))";
            } else {
                // The returned object still holds the defaults "0" and 0.
                return translations;
            }

            SQLiteDatabase sqLiteDatabase = getWritableDatabase();

            // Only the translations table is searched, not translations_temp.
            Cursor cursor = sqLiteDatabase.rawQuery("select * from translations" + where
                    , whereValues);

            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    translations.setServer_id(cursor.getString(cursor.getColumnIndex("server_id")));
                    translations.setServer_message_id(cursor.getInt(cursor.getColumnIndex("server_message_id")));
                }
            }

            cursor.close();
        } catch (Exception e) {
            // The defaults are set again because the fields may already have been set from the row
            // before the failure.
            translations.setServer_message_id(0);
            translations.setServer_id("0");
            e.printStackTrace();
        }

        return translations;
    }

    @SuppressLint("Range")
    public JSONObject getTranslatedTextForOutgoing(int languageId, String md5) {
        String translatedText = "";
        JSONObject outputData = new JSONObject();
        try {

            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("select translated_message,translation_type" +
                    " from translations_temp where md5=? AND language_id=?"
                    , new String[]{md5.trim(), languageId + ""});

            boolean dataFound = false;
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        translatedText = cursor.getString(cursor.getColumnIndex("translated_message"));
                        int translation_type = cursor.getInt(cursor.getColumnIndex("translation_type"));
                        if (translatedText != null && translatedText.length() > 0) {
                            dataFound = true;

                            outputData.put("translated_text", translatedText);
                            outputData.put("translation_type", translation_type);

                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }

            // Fall back to the uploaded translations when the temp table has nothing usable
            if (!dataFound) {
                // The temp-table cursor is closed here because the variable is about to point to a
                // new cursor; the close after the block handles whichever cursor is current.
                cursor.close();
                cursor = sqLiteDatabase.rawQuery("select translated_message,translation_type" +
                        " from translations where md5=? AND language_id=?"
                        , new String[]{md5.trim(), languageId + ""});

                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            translatedText = cursor.getString(cursor.getColumnIndex("translated_message"));
                            int translation_type = cursor.getInt(cursor.getColumnIndex("translation_type"));

                            if (translatedText != null && translatedText.length() > 0) {

                                if (!dataFound) {
                                    outputData.put("translated_text", translatedText);
                                    outputData.put("translation_type", translation_type);
                                }

                                break;
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputData;
    }

    /**
     * Returns true when translations_temp holds at least one row, and false when it is empty or
     * the query fails.
     */
    public boolean checkIfNeedToUploadTranslationsData() {
        try {

            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("select * from translations_temp",
                    null);
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes one translation into translations_temp when isTemp is set, otherwise into
     * translations; translation_status is stored as translation_type. An existing row with the
     * same server_id and language_id is updated, otherwise a new row is inserted.
     */
    public void addTranslations(Translations translations, boolean isTemp, int translation_status) {
        try {


            ContentValues contentValues = new ContentValues();
            String tableName = "translations_temp";

            if (!isTemp) tableName = "translations";

            String where = " where server_id=? AND language_id=?";
            String[] whereValues = new String[]{translations.getServer_id(), translations.getLanguage_id() + ""};

            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            Cursor cursor;
            if (isTemp) {
                cursor = sqLiteDatabase.rawQuery("select * from translations_temp" + where, whereValues);
            } else {
                cursor = sqLiteDatabase.rawQuery("select * from translations" + where, whereValues);
            }

            contentValues.put("server_message_id", translations.getServer_message_id());
            contentValues.put("server_id", translations.getServer_id());
            contentValues.put("chat_id", translations.getChat_id());
            contentValues.put("enc_id", translations.getEnc_id());
            contentValues.put("user_id_in", translations.getUser_id_in());
            contentValues.put("user_id_out", translations.getUser_id_out());
            contentValues.put("original_message", translations.getOriginal_message());
            contentValues.put("translated_message", translations.getTranslated_message());
            contentValues.put("language_id", translations.getLanguage_id());
            contentValues.put("translation_type", translation_status);
            // When no hash is given, it is computed from the trimmed original text and also stored
            // back into the passed object, so the caller sees it afterwards.
            if (translations.getMd5() == null || translations.getMd5().length() == 0) {
                translations.setMd5(Constants.md5(translations.getOriginal_message().trim()));
            }
            contentValues.put("md5", translations.getMd5());

            // Update an existing row only when it carries a real server id
            if (cursor.getCount() > 0 && (translations.getServer_id() != null && !translations.getServer_id().equals("null") && !translations.getServer_id().equals("0"))) {

                // SQLiteDatabase.update takes the WHERE clause without the keyword, so "where" is
                // stripped from the text used by the select query.
                String whereUpdate = where.replace("where", "");

                cursor.close();

                sqLiteDatabase.update(tableName, contentValues, whereUpdate
                        , whereValues);
            } else {
                cursor.close();
                sqLiteDatabase.insert(tableName, null, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores an outgoing original text with no ids attached yet; updateTempTelegramMessageID later
     * fills in chat_id and local_or_temp_id.
     */
    public void addOriginalMessage(String original_message) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("original_message", original_message);

            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            sqLiteDatabase.insert("outGoingOriginals", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches a chat id and a message id to the newest outGoingOriginals row. A temporary id
     * (starting with "-") goes to the newest row that has no id yet; any other id goes to the
     * newest row of all.
     */
    public void updateTempTelegramMessageID(String temp_local_id, String chat_id) {
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();

            Cursor cursor;

            // Temporary ids start with "-" and go to the latest row that has no id yet
            if (temp_local_id.startsWith("-")) {
                cursor = sqLiteDatabase.rawQuery("select id from " +
                                "outGoingOriginals WHERE local_or_temp_id IS NULL ORDER BY id DESC LIMIT 1 "
                        , null);
            } else {
                cursor = sqLiteDatabase.rawQuery("select id from " +
                                "outGoingOriginals ORDER BY id DESC LIMIT 1 "
                        , null);
            }

            long id = 0;

            // With LIMIT 1 the loop runs at most once; when there is no row, id stays 0 and the
            // update targets id 0.
            if (cursor.moveToFirst()) {
                do {
                    id = cursor.getLong(cursor.getColumnIndex("id"));
                } while (cursor.moveToNext());
            }

            cursor.close();

            String where = "id = ? ";
            String[] whereValues = new String[]{id + ""};

            ContentValues contentValues = new ContentValues();
            contentValues.put("chat_id", chat_id);
            contentValues.put("local_or_temp_id", temp_local_id);

            sqLiteDatabase.update("outGoingOriginals", contentValues, where
                    , whereValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces a temporary id with the local id on the rows that carry that temporary id in the
     * given chat, so later lookups by local id can find the original text.
     */
    public void updateLocalTelegramMessageID(String local_id, String tmp_id, String chat_id) {
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();

            String where = "local_or_temp_id = ? AND chat_id=?";
            String[] whereValues = new String[]{tmp_id, chat_id};

            ContentValues contentValues = new ContentValues();
            contentValues.put("local_or_temp_id", local_id);

            sqLiteDatabase.update("outGoingOriginals", contentValues, where
                    , whereValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first non-empty original text stored for a message id in a chat, or "" when
     * there is none or the query fails.
     */
    public String getOriginalTextForOutgoing(String local_or_tmp_id, String chat_id) {
        String originalText = "";
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("select original_message" +
                            " from outGoingOriginals where local_or_temp_id=? " +
                            " AND chat_id=?"
                    , new String[]{local_or_tmp_id, chat_id});

            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String original_message = cursor.getString(cursor.getColumnIndex("original_message"));
                        if (original_message != null && original_message.length() > 0) {
                            originalText = original_message;

                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return originalText;
    }

    /**
     * Logs one translation API call with its input, output and language names, stamped with the
     * current time.
     */
    public void addTranslateMeAPIData(String inputText, String outputText, String inputLanguage, String outputLanguage) {
        try {
            Calendar currentDate = Calendar.getInstance();
            Date currentDateTime = currentDate.getTime();
            // Locale.US keeps the digits and layout of "yyyy-MM-dd HH:mm:ss" the same whatever the
            // device locale is.
            SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String createdDate = mdformat.format(currentDateTime);

            SQLiteDatabase sqLiteDatabase = getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put("input_data", inputText);
            contentValues.put("translated_text", outputText);
            contentValues.put("source_lang_name", inputLanguage);
            contentValues.put("target_lang_name", outputLanguage);
            contentValues.put("created_date", createdDate);

            sqLiteDatabase.insert("translateMeTranslations", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a JSON array of logged API calls for upload, with at most Constants.serverUploadLimit
     * entries. Column names are mapped to the keys source_lang, target_lang and date.
     */
    public JSONArray getTranslateMeAPIData() {
        JSONArray jsonArray = new JSONArray();

        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            // "limit 0,N" means offset 0 and at most N rows. There is no ORDER BY, so SQLite does
            // not guarantee which rows come back.
            Cursor cursor = sqLiteDatabase.rawQuery("select * from translateMeTranslations limit 0," + Constants.serverUploadLimit
                    , null);

            if (cursor.moveToFirst()) {
                do {
                    String input_data = cursor.getString(cursor.getColumnIndex("input_data"));
                    String translated_text = cursor.getString(cursor.getColumnIndex("translated_text"));
                    String source_lang = cursor.getString(cursor.getColumnIndex("source_lang_name"));
                    String target_lang = cursor.getString(cursor.getColumnIndex("target_lang_name"));
                    String created_date = cursor.getString(cursor.getColumnIndex("created_date"));

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("input_data", input_data);
                    jsonObject.put("source_lang", source_lang);
                    jsonObject.put("target_lang", target_lang);
                    jsonObject.put("translated_text", translated_text);
                    jsonObject.put("date", created_date);

                    jsonArray.put(jsonObject);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    /**
     * Deletes every row of the named table. Unlike the other methods, it does not catch SQL
     * errors, so they reach the caller.
     */
    public void clearTable(String table) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        if (sqLiteDatabase != null) {
            sqLiteDatabase.execSQL("delete from " + table);
            // After the database is closed, the next getWritableDatabase or getReadableDatabase
            // call on this helper opens it again.
            sqLiteDatabase.close();
        }
    }
}
