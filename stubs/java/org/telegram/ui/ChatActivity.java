// Stand-in for the host app's ChatActivity (chat screen): shows a translated incoming message and keeps what it was given.
package org.telegram.ui;

import org.telegram.VicMacmessenger.MessageObject;

public class ChatActivity {

    public MessageObject translatedMessageObject;
    public String translatedText;
    public boolean isTranslatedTextSet;

    public void setTranslatedText(MessageObject messageObject, String text, boolean is_translated_text_set) {
        translatedMessageObject = messageObject;
        translatedText = text;
        isTranslatedTextSet = is_translated_text_set;
        messageObject.messageText = text;
    }
}
