/*
 * Builds one column layout for two tables, translations and translations_temp, so that rows for
 * either table can be written with the same set of columns.
 */
package org.telegram.translateme.database;

public class TBLTranslations {

    public final static String CREATE_TABLE_TRANSLATIONS = createTable("translations");
    /**
     * Both tables get the same columns, so the database helper can point the same queries and
     * ContentValues at either one by changing only the table name.
     */
    public final static String CREATE_TABLE_TRANSLATIONS_TEMP = createTable("translations_temp");

    private static String createTable(String table_name) {
        String tableQuery = "CREATE TABLE " + table_name + "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "server_id TEXT," +
                "chat_id INTEGER," +
                "enc_id INTEGER," +
                "user_id_in INTEGER," +
                "user_id_out INTEGER," +
                "server_message_id INTEGER," +
                "original_message TEXT," +
                "translated_message TEXT," +
                "translation_type INTEGER," +
                "language_id INTEGER," +
                "md5 TEXT" +
                ")";

        return tableQuery;
    }
}
