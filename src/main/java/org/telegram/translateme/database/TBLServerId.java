/*
 * Holds the CREATE TABLE statement for server_ids, built once at class load. All id columns are
 * INTEGER, and the schema has no unique constraint on a conversation key, so the code that writes
 * rows decides whether one conversation gets one row or several.
 */
package org.telegram.translateme.database;

/**
 * Schema of server_ids: the lowest and highest server message id seen per conversation. A
 * conversation is keyed by chat_id, enc_id or the user_id_in/user_id_out pair, as read by
 * getMinMaxMessageId.
 */
public class TBLServerId {

    public final static String CREATE_TABLE = createTable();

    private static String createTable() {
        String tableQuery = "CREATE TABLE server_ids(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "chat_id INTEGER," +
                "enc_id INTEGER," +
                "user_id_in INTEGER," +
                "user_id_out INTEGER," +
                "min_message_id INTEGER," +
                "max_message_id INTEGER" +
                ")";

        return tableQuery;
    }
}
