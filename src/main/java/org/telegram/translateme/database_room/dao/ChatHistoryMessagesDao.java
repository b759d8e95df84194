/*
 * Room DAO for the AI chat's messages. getLast8Chats returns at most eight rows in descending id
 * order, so reversing the list puts them in ascending id order. deleteMultiMessages binds each id
 * into the IN list and returns how many rows it removed, 0 for an empty or unmatched list.
 */
package org.telegram.translateme.database_room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

import org.telegram.translateme.database_room.tables.ChatHistoryMessages;

@Dao
public interface ChatHistoryMessagesDao {

    /**
     * Returns the new row id.
     */
    @Insert
    long insert(ChatHistoryMessages chatHistoryMessages);

    /**
     * The newest 8 messages of the chat, newest first.
     */
    @Query("SELECT * FROM chatHistoryMessagesTable WHERE chatID = :chatID ORDER BY id DESC LIMIT 8")
    List<ChatHistoryMessages> getLast8Chats(long chatID);

    /**
     * The caller writes the whole SQL. Its result columns must match ChatHistoryMessages fields,
     * because Room maps rows to that entity by column name.
     */
    @RawQuery
    List<ChatHistoryMessages> getAllChatsByChatID(SupportSQLiteQuery query);

    /**
     * Returns the number of deleted rows.
     */
    @Query("DELETE FROM chatHistoryMessagesTable WHERE id IN (:ids)")
    int deleteMultiMessages(List<String> ids);
}
