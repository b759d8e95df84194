/*
 * Room entity for one stored chat message: the speaker role, the text, whether the user sent it,
 * and the chatID of the chat it belongs to.
 */
package org.telegram.translateme.database_room.tables;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "chatHistoryMessagesTable")
public class ChatHistoryMessages {

    /**
     * Parameter names match the field names so Room can build rows through this constructor; id is
     * not passed and is filled in separately.
     */
    public ChatHistoryMessages(String role,String message, boolean isUserMessage, long chatID) {
        this.role = role;
        this.message = message;
        this.isUserMessage = isUserMessage;
        this.chatID = chatID;
    }

    private boolean isUserMessage;

    private long chatID;

    public long getChatID() {
        return chatID;
    }

    public boolean isUserMessage(){
        return isUserMessage;
    }
    /**
     * Left at 0 by the constructor so Room generates the key on insert; setId lets Room write it
     * back when reading rows.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    private String role;

    private String message;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRole() {
        return role;
    }

    public String getMessage() {
        return message;
    }



}
