/*
 * Room DAO for the chat list: it inserts rows, reads them all, and deletes or renames a row by id.
 */
package org.telegram.translateme.database_room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import org.telegram.translateme.database_room.tables.ChatHistoryList;

@Dao
public interface ChatHistoryListDao {

    /**
     * Returns the new row id.
     */
    @Insert
    long insert(ChatHistoryList chatHistoryList);

    @Query("SELECT * FROM ChatHistoryList")
    List<ChatHistoryList> getAllChats();

    /**
     * An id with no matching row deletes nothing and raises no error.
     */
    @Query("DELETE FROM ChatHistoryList WHERE id = :id")
    void deleteById(long id);

    /**
     * Changes only the title column; an unknown id updates nothing.
     */
    @Query("UPDATE ChatHistoryList SET title = :title WHERE id = :id")
    void updateTitle(long id, String title);
}
