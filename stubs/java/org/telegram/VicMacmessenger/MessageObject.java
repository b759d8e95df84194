// Stand-in for the host app's MessageObject: the text of a chat message and its kept original.
package org.telegram.VicMacmessenger;

public class MessageObject {

    public CharSequence messageText;
    public CharSequence originalMessage;
    public int translationType;
}
