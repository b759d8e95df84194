/*
 * Drives the AI assistant screen end to end, from the side-menu entry through the real Room
 * database and the server's replies. Each test opens the assistant, types a prompt and sends it,
 * then checks both what the page shows and which rows Room stored. All tests share the db field,
 * which emptyRoom clears before every test. Every Room call goes through room(), which blocks the
 * test thread until the query finishes on another thread. send waits for the reply before
 * settling, so later checks see both the stored rows and the redrawn list. The history screen is
 * reached only through the assistant's action bar, and tapping a history row returns to the same
 * assistant instance.
 */
package org.telegram.translateme.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SimpleSQLiteQuery;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.telegram.VicMacmessenger.ApplicationLoader;
import org.telegram.VicMacmessenger.R;
import org.telegram.translateme.AppTestCase;
import org.telegram.translateme.database_room.AppDatabase;
import org.telegram.translateme.database_room.tables.ChatHistoryList;
import org.telegram.translateme.database_room.tables.ChatHistoryMessages;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;

/** The AI assistant and its chat history, through the drawer entry, the real Room database and the server. */
public class AIAssistantTest extends AppTestCase {

    /**
     * Set afresh by emptyRoom before each test; titles(), messages() and the tests read the chat
     * and message tables through it.
     */
    private AppDatabase db;

    @Before
    public void emptyRoom() throws Exception {
        // Room's database is one per process, so chats of earlier tests would still be listed.
        db = AppDatabase.getInstance(ApplicationLoader.applicationContext);
        // This also runs through room(), because Room refuses main-thread queries; returning null
        // makes the lambda a Callable.
        room(() -> {
            db.clearAllTables();
            return null;
        });
    }

    @Test
    public void promptIsStoredSentWithHistoryAndReplyShownWithTokenLabels() throws Exception {
        LaunchActivity activity = launch();
        View page = page(openAssistant(activity));
        // A fresh user starts with 100 tokens, and the token label is on the page before anything
        // is sent.
        assertTrue(showsText(page, "Remaining AI tokens : 100"));
        // The surrounding spaces check that the prompt is trimmed before it becomes the stored
        // message and the chat title.
        send(page, "  Hello there ");
        send(page, "What next");

        List<ChatHistoryList> chats = room(() -> db.chatHistoryListDao().getAllChats());
        // Both prompts went into one chat: only the first prompt creates a chat, and its trimmed
        // text becomes the title.
        assertEquals(1, chats.size());
        assertEquals("Hello there", chats.get(0).getTitle());
        // The server's reply quotes the last user message and counts the messages it was sent.
        String reply1 = "You said \"Hello there\" (2 words, 1 messages in context).";
        // The second request carried the first prompt, its reply and the new prompt, so the server
        // counts 1 + 1 + 1 = 3.
        String reply2 = "You said \"What next\" (2 words, 3 messages in context).";
        assertEquals(Arrays.asList("user:Hello there", "assistant:" + reply1, "user:What next", "assistant:" + reply2),
                messages(chats.get(0).getId()));
        for (String text : new String[]{"Hello there", reply1, "What next", reply2}) {
            assertTrue(text, showsText(page, text));
        }
        // Sending clears the input field.
        assertEquals("", ((EditText) page.findViewById(R.id.edt_chat_message)).getText().toString());
        // Words sent plus words replied: 2 + 10, then 2 + 10 + 2 + 10.
        assertEquals(64, prefs().getRemainingAIToken());
        assertTrue(showsText(page, "Remaining AI tokens : 64"));
        // The used count is the difference from the starting 100: 100 - 64 = 36.
        assertTrue(showsText(page, "Used AI tokens : 36"));
    }

    @Test
    public void openedChatIsSentAsItsLast8MessagesOldestFirst() throws Exception {
        LaunchActivity activity = launch();
        // insert returns the new row id, which every seeded message below uses as its chatID.
        long chat = room(() -> db.chatHistoryListDao().insert(new ChatHistoryList("m1")));
        for (int i = 1; i <= 9; i++) {
            // Odd i gives user messages and even i gives assistant messages, so m1 to m9 alternate
            // and begin and end with a user message.
            ChatHistoryMessages message = new ChatHistoryMessages(i % 2 == 1 ? "user" : "assistant", "m" + i, i % 2 == 1, chat);
            room(() -> db.chatHistoryMessagesDao().insert(message));
        }
        FragmentAIAssistant assistant = openAssistant(activity);
        View page = page(assistant);
        // Tapping the first history row loads that chat into the assistant already open and closes
        // the history.
        click(row(page(openHistory(activity, assistant)), R.id.rv_ai_chat_history, 0));
        assertSame(assistant, top(activity));
        assertTrue(showsText(page, "m9"));

        // The chat now holds 9 messages plus this prompt, yet the server counts only 8 in context,
        // so the older messages are left out of the request.
        send(page, "newest prompt");
        List<String> stored = messages(chat);
        // 9 seeded messages, the new prompt and its reply make 11.
        assertEquals(11, stored.size());
        // Sent oldest first, the newest user message is the one the server answers.
        assertEquals("assistant:You said \"newest prompt\" (2 words, 8 messages in context).", stored.get(10));
    }

    @Test
    public void emptyPromptToastsAndNoTokensLeadsToPremiumAiTab() throws Exception {
        LaunchActivity activity = launch();
        View page = page(openAssistant(activity));
        EditText edit = page.findViewById(R.id.edt_chat_message);
        // A prompt of only spaces counts as empty, so nothing is sent.
        edit.setText("   ");
        click(page.findViewById(R.id.img_chat_ai_send));
        assertEquals("Please enter a message.", ShadowToast.getTextOfLatestToast());

        // With no tokens left, send opens a dialog instead of a request, and no chat is created.
        prefs().setRemainingAIToken(0);
        edit.setText("Hello");
        click(page.findViewById(R.id.img_chat_ai_send));
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(room(() -> db.chatHistoryListDao().getAllChats()).isEmpty());

        // The upgrade button closes the dialog and opens the premium screen showing only its AI
        // tab.
        click(dialog.findViewById(R.id.ll_upgrade2));
        assertFalse(dialog.isShowing());
        BaseFragment premium = top(activity);
        assertTrue(premium instanceof FragmentPremium);
        assertEquals(View.VISIBLE, page(premium).findViewById(R.id.ll_ai).getVisibility());
        assertEquals(View.GONE, page(premium).findViewById(R.id.ll_google).getVisibility());
        assertEquals(View.GONE, page(premium).findViewById(R.id.ll_translateme).getVisibility());
    }

    @Test
    public void longPressSelectsThenCopiesAndDeletesMessages() throws Exception {
        LaunchActivity activity = launch();
        FragmentAIAssistant assistant = openAssistant(activity);
        View page = page(assistant);
        ActionBar bar = assistant.getActionBar();
        send(page, "Copy me");
        long chat = room(() -> db.chatHistoryListDao().getAllChats()).get(0).getId();
        String reply = "You said \"Copy me\" (2 words, 1 messages in context).";

        // A long press on row 1 (the reply) starts selection mode. The tap on row 0 then adds the
        // prompt to the selection instead of opening anything, and the action bar item tagged 1
        // copies the selection.
        longPress(row(page, R.id.rv_ai_chat, 1));
        assertTrue(bar.isActionModeShowed());
        click(row(page, R.id.rv_ai_chat, 0));
        click(bar.findViewWithTag(1));
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // List order, not the order of selection.
        assertEquals("Copy me\n" + reply, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying ends selection mode.
        assertFalse(bar.isActionModeShowed());

        // Back in selection mode only leaves it.
        longPress(row(page, R.id.rv_ai_chat, 0));
        activity.onBackPressed();
        settle();
        assertFalse(bar.isActionModeShowed());
        assertSame(assistant, top(activity));

        // Only the prompt row is selected this time. Item 2 asks for deletion, and button1 (the
        // positive button) confirms it.
        longPress(row(page, R.id.rv_ai_chat, 0));
        click(bar.findViewWithTag(2));
        click(latestDialog().findViewById(android.R.id.button1));
        assertEquals("1 Messages deleted", ShadowToast.getTextOfLatestToast());
        // The delete is applied to Room and to the adapter, so only the reply is left in both.
        assertEquals(Arrays.asList("assistant:" + reply), messages(chat));
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.rv_ai_chat)).getAdapter().getItemCount());
        assertFalse(showsText(page, "Copy me"));
        assertFalse(bar.isActionModeShowed());
    }

    @Test
    public void historyListsRenamesDeletesAndOpensChats() throws Exception {
        LaunchActivity activity = launch();
        // The first chat is made in the first assistant. Going back closes it, so the assistant
        // opened next starts a second chat.
        send(page(openAssistant(activity)), "Plan a trip");
        activity.onBackPressed();
        settle();
        FragmentAIAssistant assistant = openAssistant(activity);
        View assistantPage = page(assistant);
        send(assistantPage, "Bake bread");
        View page = page(openHistory(activity, assistant));
        assertTrue(showsText(page, "Plan a trip"));
        assertTrue(showsText(page, "Bake bread"));

        // Row 0 is "Plan a trip": history rows follow getAllChats order, which titles() also uses.
        click(row(page, R.id.rv_ai_chat_history, 0).findViewById(R.id.imgAIChatEditTitle));
        Dialog edit = latestDialog();
        EditText title = edit.findViewById(R.id.edt_title_chat);
        assertEquals("Plan a trip", title.getText().toString());
        // A blank title is refused. The dialog stays open and the stored titles do not change.
        title.setText("  ");
        click(edit.findViewById(R.id.cardview_dna_submit));
        assertEquals("Please enter a title.", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
        assertEquals(Arrays.asList("Plan a trip", "Bake bread"), titles());
        // The new title is trimmed before it is stored.
        title.setText(" Trip ");
        click(edit.findViewById(R.id.cardview_dna_submit));
        assertFalse(edit.isShowing());
        assertEquals(Arrays.asList("Trip", "Bake bread"), titles());
        assertTrue(showsText(page, "Trip"));

        // Deleting the chat open in the assistant empties it, and its next prompt starts a new chat.
        click(row(page, R.id.rv_ai_chat_history, 1).findViewById(R.id.imgDeleteAIChat));
        click(latestDialog().findViewById(android.R.id.button1));
        assertEquals("Chat deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Trip"), titles());
        assertFalse(showsText(page, "Bake bread"));
        // Going back closes the history and returns to the assistant, whose page must no longer
        // show the deleted chat.
        activity.onBackPressed();
        settle();
        assertFalse(showsText(assistantPage, "Bake bread"));
        send(assistantPage, "Fresh start");
        // The new chat is appended after the remaining one.
        assertEquals(Arrays.asList("Trip", "Fresh start"), titles());

        // Row 0 is now the renamed chat. Renaming changed only its title, so its original prompt
        // and reply come back.
        click(row(page(openHistory(activity, assistant)), R.id.rv_ai_chat_history, 0));
        assertSame(assistant, top(activity));
        assertTrue(showsText(assistantPage, "Plan a trip"));
        assertTrue(showsText(assistantPage, "You said \"Plan a trip\" (3 words, 1 messages in context)."));
        assertFalse(showsText(assistantPage, "Fresh start"));
    }

    @Test
    public void replyStaysWithItsChatAndAnEmptyChatShowsOnlyItsOwnMessages() throws Exception {
        LaunchActivity activity = launch();
        FragmentAIAssistant assistant = openAssistant(activity);
        View page = page(assistant);
        send(page, "First chat");
        long first = room(() -> db.chatHistoryListDao().getAllChats()).get(0).getId();
        long empty = room(() -> db.chatHistoryListDao().insert(new ChatHistoryList("Empty chat")));
        View history = page(openHistory(activity, assistant));

        // the empty chat is opened while the first chat's prompt is still unanswered
        ((EditText) page.findViewById(R.id.edt_chat_message)).setText("Still first");
        // performClick is called with no settling in between, so the history row is tapped while
        // the request is still out.
        page.findViewById(R.id.img_chat_ai_send).performClick();
        row(history, R.id.rv_ai_chat_history, 1).performClick();
        // Wait until the late reply has been handled before checking where it was stored.
        await(() -> page.findViewById(R.id.spin_kit).getVisibility() == View.GONE);
        settle();
        List<String> stored = messages(first);
        // The late reply went to the chat it was asked in: "First chat", its reply and "Still
        // first" make the 3 in context.
        assertEquals("assistant:You said \"Still first\" (2 words, 3 messages in context).", stored.get(stored.size() - 1));
        assertTrue(messages(empty).isEmpty());
        // The page now shows the empty chat, so the first chat's messages are gone from it.
        assertFalse(showsText(page, "First chat"));

        send(page, "Hello empty");
        // A prompt and its reply: the new prompt went to the chat that is open.
        assertEquals(2, messages(empty).size());
        assertTrue(showsText(page, "Hello empty"));
        assertFalse(showsText(page, "First chat"));
    }

    private FragmentAIAssistant openAssistant(LaunchActivity activity) {
        // The AI assistant's item constant is passed as both position and id; the fragment on top
        // after settling is the assistant.
        activity.sideMenu.performItemClick(null, LaunchActivity.ITEM_AI_ASSISTANT, LaunchActivity.ITEM_AI_ASSISTANT);
        settle();
        return (FragmentAIAssistant) top(activity);
    }

    /** The assistant's menu item (id 0) presents the history. */
    private FragmentAIChatHistory openHistory(LaunchActivity activity, FragmentAIAssistant assistant) {
        // The action bar menu item tagged 0 presents the history on top of the assistant.
        click(assistant.getActionBar().findViewWithTag(0));
        return (FragmentAIChatHistory) top(activity);
    }

    private void send(View page, String prompt) {
        ((EditText) page.findViewById(R.id.edt_chat_message)).setText(prompt);
        click(page.findViewById(R.id.img_chat_ai_send));
        // The spinner hides once the reply has been handled. settle then runs the UI work it
        // posted.
        await(() -> page.findViewById(R.id.spin_kit).getVisibility() == View.GONE);
        settle();
    }

    /** A finger's long press: down, held past the long-press timeout, then up. */
    private static void longPress(View view) {
        // Both events share one down time. The up event is stamped after the wait, so the gesture
        // lasts longer than the long-press timeout.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // idleFor moves the paused main looper's clock forward, which runs the view's delayed
        // long-press check; the extra 100 ms keeps the wait clearly past the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    private static View row(View page, int list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // asking for such a row throws.
        return ((RecyclerView) page.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> titles() throws Exception {
        List<String> titles = new ArrayList<>();
        for (ChatHistoryList chat : room(() -> db.chatHistoryListDao().getAllChats())) {
            titles.add(chat.getTitle());
        }
        return titles;
    }

    private List<String> messages(long chat) throws Exception {
        List<String> messages = new ArrayList<>();
        for (ChatHistoryMessages message : room(() -> db.chatHistoryMessagesDao().getAllChatsByChatID(
                new SimpleSQLiteQuery("SELECT * FROM chatHistoryMessagesTable WHERE chatID = ? ORDER BY id", new Object[]{chat})))) {
            // "role:text" strings let the tests compare a whole conversation in one assertEquals.
            messages.add(message.getRole() + ":" + message.getMessage());
        }
        return messages;
    }

    /** Room refuses queries on the main thread. */
    private static <T> T room(Callable<T> query) throws Exception {
        // get() blocks until the query ends, and any exception the query throws reaches the caller
        // wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(query).get();
    }
}
