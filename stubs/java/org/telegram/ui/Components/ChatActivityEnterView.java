// Stand-in for the host app's ChatActivityEnterView (message input): keeps the last translated draft it was asked to send.
package org.telegram.ui.Components;

public class ChatActivityEnterView {

    public String sentText;
    public boolean sentNotify;
    public int sentScheduleDate;
    public boolean sentGiveTmn;

    public void sendTranslatedMessage(String text, boolean notify, int scheduleDate, boolean is_give_tmn) {
        sentText = text;
        sentNotify = notify;
        sentScheduleDate = scheduleDate;
        sentGiveTmn = is_give_tmn;
    }
}
