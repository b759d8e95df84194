/*
 * Holds the CREATE TABLE statement for translateMeTranslations, the log of translation API calls
 * that the database helper fills and reads back for upload.
 */
package org.telegram.translateme.database;

public class TBLTranslateMeTranslations {

    public final static String CREATE_TABLE_TRANSLATIONS = createTable("translateMeTranslations");

    private static String createTable(String table_name) {
        String tableQuery = "CREATE TABLE " + table_name + "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "input_data TEXT," +
                "translated_text TEXT," +
                "source_lang_name TEXT," +
                "target_lang_name TEXT," +
                "created_date TEXT" +
                ")";

        return tableQuery;
    }
}
