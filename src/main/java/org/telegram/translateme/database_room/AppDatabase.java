/*
 * Room database for the AI assistant's chat list and messages, kept in the file
 * "translateme_ai_db" and reached through getInstance and its two DAOs.
 */
package org.telegram.translateme.database_room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import org.telegram.translateme.database_room.dao.ChatHistoryListDao;
import org.telegram.translateme.database_room.dao.ChatHistoryMessagesDao;
import org.telegram.translateme.database_room.tables.ChatHistoryList;
import org.telegram.translateme.database_room.tables.ChatHistoryMessages;

/**
 * The AI assistant's chat list and messages. One instance per process.
 */
@Database(entities = {ChatHistoryList.class, ChatHistoryMessages.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // Built on the first call and kept for the life of the process.
    private static AppDatabase instance;

    public abstract ChatHistoryListDao chatHistoryListDao();

    public abstract ChatHistoryMessagesDao chatHistoryMessagesDao();

    // synchronized keeps two threads from building two databases. The application context is used
    // so the instance holds no Activity. Room rejects queries on the main thread unless the
    // builder allows them, and this builder does not.
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "translateme_ai_db").build();
        }
        return instance;
    }
}
