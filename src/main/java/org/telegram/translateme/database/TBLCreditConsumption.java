/*
 * Holds the CREATE TABLE statement for credit_consumption, which the database helper runs on
 * creation and on upgrade from version 22 or older.
 */
package org.telegram.translateme.database;

public class TBLCreditConsumption {

    /**
     * The statement is built once, when the class is loaded.
     */
    public final static String CREATE_CREDIT_CONSUMPTION = createTable();

    private static String createTable() {
        String tableQuery = "CREATE TABLE credit_consumption(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "translate_me_consumption INTEGER," +
                "from_language_id INTEGER," +
                "to_language_id INTEGER," +
                "from_to_lang_name TEXT," +
                "date TEXT" +
                ")";

        return tableQuery;
    }
}
