/*
 * Holds the CREATE TABLE statement for outGoingOriginals, built once when the class loads. Each
 * saved original gets an auto-incremented id, and local_or_temp_id and chat_id are TEXT columns
 * that hold ids as strings.
 */
package org.telegram.translateme.database;

/**
 * Schema of outGoingOriginals: the original text of a translated outgoing message, tied later to
 * its Telegram message id and chat.
 */
public class TBLOutGoingOriginals {

    public final static String CREATE_TABLE = createTable();

    private static String createTable() {
        String tableQuery = "CREATE TABLE outGoingOriginals(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "original_message TEXT," +
                "local_or_temp_id TEXT," +
                "chat_id TEXT" +
                ")";

        return tableQuery;
    }
}
