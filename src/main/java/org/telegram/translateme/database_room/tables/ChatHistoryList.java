package org.telegram.translateme.database_room.tables;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One AI chat in the history list. Its id is the chatID of the chat's ChatHistoryMessages rows.
 */
@Entity
public class ChatHistoryList {

    /**
     * Leaves id at 0, so Room assigns a new key when this row is inserted.
     */
    public ChatHistoryList(String title) {
        this.title = title;
    }

    /**
     * With autoGenerate, an id of 0 counts as unset, so insert assigns the next key; a nonzero id
     * set before insert is used as given.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    private String title;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
