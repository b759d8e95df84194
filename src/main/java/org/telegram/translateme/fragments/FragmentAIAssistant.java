/*
 * Runs a chat screen with an AI assistant that keeps each conversation in a Room database and
 * shows it in a RecyclerView. On send, the typed text is stored as a user message under the open
 * chat id, creating a chat history row first when no chat is open. sendPrompt then reads that
 * chat's messages back from the database and posts them as a role/content JSON array through
 * Retrofit. The reply is stored and either appended to the adapter or loaded by reloading the
 * chat. Token counts come back with each reply and are kept in AppPreference; at zero tokens an
 * upgrade dialog is shown instead of sending. A long press enters the action bar's action mode,
 * where checked messages can be copied or deleted. chatID and chatMessageAdapter are shared by
 * every path, and setDataByChatID replaces the adapter whenever a chat is reloaded.
 */
package org.telegram.translateme.fragments;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.exoplayer2.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.VicMacmessenger.AndroidUtilities;
import org.telegram.VicMacmessenger.LocaleController;
import org.telegram.VicMacmessenger.R;
import org.telegram.VicMacmessenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.translateme.AppPreference;
import org.telegram.translateme.Constants;
import org.telegram.translateme.Logs;
import org.telegram.translateme.database_room.AppDatabase;
import org.telegram.translateme.database_room.dao.ChatHistoryListDao;
import org.telegram.translateme.database_room.dao.ChatHistoryMessagesDao;
import org.telegram.translateme.database_room.tables.ChatHistoryList;
import org.telegram.translateme.database_room.tables.ChatHistoryMessages;
import org.telegram.translateme.networking.RetrofitClient;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.NumberTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentAIAssistant extends BaseFragment {

    /**
     * Inflated from fragment_ai_assistant in createView before init runs, because init finds every
     * view inside it.
     */
    private View contentLayout;
    private EditText edtMessage;
    private ImageView imgSend;
    private RecyclerView recyclerView;
    private TextView tvChatInfo;
    private ChatMessageAdapter chatMessageAdapter;
    /**
     * Id of the open chat, where 0 means none. The first send inserts a ChatHistoryList row and
     * stores its returned id here. Deleting the open chat from the history screen sets it back to
     * 0.
     */
    private long chatID = 0;

    private ChatHistoryMessagesDao chatHistoryMessagesDao;
    private ChatHistoryListDao chatHistoryListDao;
    /**
     * Read from preferences under TRANSLATEME_USERID followed by the current account's id, and
     * sent as a string userId with every prompt.
     */
    private int translateme_user_id = 0;
    private SpinKitView spin_kit;
    private TextView tvRemainingToken, tvUsedToken;
    private AppPreference appPrefs;
    private final ArrayList<View> actionModeViews = new ArrayList<>();
    /**
     * Action-mode counter showing how many messages are selected; the adapter updates it whenever
     * the selection changes.
     */
    private NumberTextView selectedMessagesCountTextView;

    /**
     * backPressed returns false when it only closed selection mode, which keeps the fragment open.
     * When it returns true it has already called finishFragment before the base handling runs.
     */
    @Override
    public boolean onBackPressed() {
        if (!backPressed()) return false;
        return super.onBackPressed();
    }

    /**
     * Menu item ids drive the listener: 0 opens chat history, -1 is the back button, and 1 and 2
     * are the copy and delete items of the action mode built at the end. The whole body sits in
     * one try, so a failure still returns fragmentView, which is still null if the failure happens
     * before it is assigned.
     */
    @Override
    public View createView(Context context) {
        try {
            appPrefs = new AppPreference(context);
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setAllowOverlayTitle(false);
            actionBar.setTitle(LocaleController.getString("ai_assistant", R.string.ai_assistant));
            ActionBarMenu menu = actionBar.createMenu();
            menu.addItem(0, R.drawable.msg_list2);
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(final int id) {
                    if (id == 0) {
                        // The history screen reports back through this delegate. Picking a chat
                        // switches chatID and reloads the list, and a deletion clears this screen
                        // only when the deleted chat is the open one.
                        presentFragment(new FragmentAIChatHistory(new FragmentAIChatHistory.DelegateChatHistory() {
                            @Override
                            public void didChatClicked(long chat_id) {
                                chatID = chat_id;
                                setDataByChatID();
                            }

                            @Override
                            public void didDeletedChat(long chat_id) {
                                if (chatID == chat_id) {
                                    chatID = 0;
                                    if (chatMessageAdapter != null)
                                        chatMessageAdapter.getData().clear();
                                    recyclerView.setVisibility(View.GONE);
                                    tvChatInfo.setVisibility(View.VISIBLE);
                                }
                            }
                        }));
                    } else if (id == -1) {
                        backPressed();
                    } else if (id == 1) {
                        // Walks the adapter's messages in display order and appends each selected
                        // one followed by a newline. trim then drops the trailing newline, so
                        // selected texts "hi" and "ok" become "hi\nok".
                        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        StringBuilder selectedText = new StringBuilder();
                        for (int a = 0; a < chatMessageAdapter.getData().size(); a++) {
                            // Selected ids are kept as strings, so the numeric id is joined with
                            // "" before the lookup.
                            if (chatMessageAdapter.selectedIds.contains("" + chatMessageAdapter.getData().get(a).getId())) {
                                selectedText.append(chatMessageAdapter.getData().get(a).getMessage()).append("\n");
                            }
                        }
                        ClipData clip = ClipData.newPlainText("message", selectedText.toString().trim());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getParentActivity(), "Text copied to clipboard", Toast.LENGTH_SHORT).show();
                        // Action mode is showing at this point, so backPressed only closes it and
                        // clears the selection; the fragment stays open.
                        backPressed();
                    } else if (id == 2) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                        builder.setMessage(LocaleController.getString("sure_to_delete_messages", R.string.sure_to_delete_messages));
                        builder.setPositiveButton(LocaleController.getString("yes", R.string.yes), (dialog, which) -> {
                            try {
                                // The DAO call runs on a fresh single-thread executor, and
                                // future.get makes the click handler wait for the deleted-row
                                // count before it updates the list.
                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                Future<Integer> future = executor.submit(() -> chatHistoryMessagesDao.deleteMultiMessages(chatMessageAdapter.getSelectedIDS()));
                                executor.shutdown();
                                int count = future.get();
                                Toast.makeText(getParentActivity(), count + " Messages deleted", Toast.LENGTH_SHORT).show();
                                // Removal happens by index, so a is stepped back to test the
                                // element that shifted into the freed slot. Example: ids [1,2,3]
                                // with 1 and 2 selected remove index 0, then index 0 again, and
                                // leave [3].
                                for (int a = 0; a < chatMessageAdapter.getData().size(); a++) {
                                    ChatHistoryMessages message = chatMessageAdapter.getData().get(a);
                                    if (chatMessageAdapter.getSelectedIDS().contains("" + message.getId())) {
                                        chatMessageAdapter.getData().remove(a);
                                        a--;
                                    }
                                }
                                // The selection is cleared only after the loop, because the loop
                                // reads it to decide what to remove.
                                chatMessageAdapter.clearSelectedIds();
                                chatMessageAdapter.notifyDataSetChanged();
                                if (chatMessageAdapter.getData().size() == 0) {
                                    recyclerView.setVisibility(View.GONE);
                                    tvChatInfo.setVisibility(View.VISIBLE);
                                }
                                // Action mode is hidden before disableMulti so that the rebind it
                                // triggers sees the mode closed and hides every checkbox.
                                FragmentAIAssistant.this.actionBar.hideActionMode();
                                FragmentAIAssistant.this.actionBar.setBackButtonDrawable(new BackDrawable(false));
                                chatMessageAdapter.disableMulti();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        builder.setNegativeButton(LocaleController.getString("no", R.string.no), null);
                        AlertDialog alertDialog = builder.create();
                        // Not cancelable, so only the yes or no button closes the dialog.
                        alertDialog.setCancelable(false);
                        showDialog(alertDialog);
                    }
                }
            });

            FrameLayout frameLayout = new FrameLayout(context);

            frameLayout.setBackgroundColor(Color.WHITE);
            fragmentView = frameLayout;
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            contentLayout = layoutInflater.inflate(R.layout.fragment_ai_assistant, null, false);
            // init has its own try so that a failure there still attaches the layout and builds
            // the action mode.
            try {
                init();
            } catch (Exception e) {
                e.printStackTrace();
            }
            frameLayout.addView(contentLayout);
            // The counter has weight 1, so it takes the free width left of the copy and delete
            // items. Those items use ids 1 and 2, which match the branches of the menu click
            // listener.
            ActionBarMenu actionModeMenu = actionBar.createActionMode();
            selectedMessagesCountTextView = new NumberTextView(actionModeMenu.getContext());
            selectedMessagesCountTextView.setTextSize(18);
            selectedMessagesCountTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            selectedMessagesCountTextView.setTextColor(getThemedColor("actionBarActionModeDefaultIcon"));
            actionModeMenu.addView(selectedMessagesCountTextView, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1.0f, 65, 0, 0, 0));
            // Returning true swallows touches on the counter so they don't reach the action bar
            // behind it.
            selectedMessagesCountTextView.setOnTouchListener((v, event) -> true);
            actionModeViews.add(actionModeMenu.addItemWithWidth(1, R.drawable.msg_copy, AndroidUtilities.dp(54), LocaleController.getString("Copy", R.string.Copy)));
            actionModeViews.add(actionModeMenu.addItemWithWidth(2, R.drawable.msg_delete, AndroidUtilities.dp(54), LocaleController.getString("Delete", R.string.Delete)));
            actionModeMenu.getItem(1).setVisibility(View.VISIBLE);
            actionModeMenu.getItem(2).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fragmentView;
    }

    /**
     * Works in two stages: with action mode showing it only closes the mode and clears the
     * selection, and returns false. Otherwise it finishes the fragment and returns true.
     */
    private boolean backPressed() {
        if (actionBar.isActionModeShowed()) {
            actionBar.setBackButtonDrawable(new BackDrawable(false));
            actionBar.hideActionMode();
            chatMessageAdapter.disableMulti();
            return false;
        }
        finishFragment();
        return true;
    }

    /**
     * onBindViewHolder shows checkboxes only while action mode is showing, so callers must rebind
     * the adapter after this call.
     */
    private void showMulti() {
        actionBar.setBackButtonDrawable(new BackDrawable(true));
        actionBar.showActionMode(true);
    }

    private void toast(String msg) {
        Toast.makeText(getParentActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs appPrefs and contentLayout, which createView sets before calling this. The current
     * account's user object supplies the id used in the preference key for translateme_user_id.
     */
    private void init() {
        try {
            AppDatabase db = AppDatabase.getInstance(getContext());
            chatHistoryMessagesDao = db.chatHistoryMessagesDao();
            chatHistoryListDao = db.chatHistoryListDao();
            tvChatInfo = contentLayout.findViewById(R.id.tvAIChatInfo);
            TLRPC.User currentUser = UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUser();
            translateme_user_id = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + currentUser.id);

            edtMessage = contentLayout.findViewById(R.id.edt_chat_message);
            imgSend = contentLayout.findViewById(R.id.img_chat_ai_send);
            recyclerView = contentLayout.findViewById(R.id.rv_ai_chat);
            spin_kit = contentLayout.findViewById(R.id.spin_kit);
            tvRemainingToken = contentLayout.findViewById(R.id.tvRemainingToken);
            tvUsedToken = contentLayout.findViewById(R.id.tvUsedToken);

            tvRemainingToken.setText(Constants.getRemainingAITokenLabel(getContext()));
            tvUsedToken.setText(Constants.getUsedTranslateMeChars(getContext()));
            // Only tints the send icon: blue when the trimmed text is not empty, gray otherwise.
            // The click handler checks the text again and does not rely on the tint.
            edtMessage.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (edtMessage.getText().toString().trim().length() > 0) {
                        imgSend.setColorFilter(ContextCompat.getColor(getContext(), R.color.blue1), android.graphics.PorterDuff.Mode.SRC_IN);
                    } else {
                        imgSend.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), android.graphics.PorterDuff.Mode.SRC_IN);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Order matters here. Tokens are checked first, then a chat row is created if none is
            // open, then the user message is stored and shown. sendPrompt comes last because it
            // reads the chat back from the database and must find this message there.
            imgSend.setOnClickListener(view -> {
                if (appPrefs.getRemainingAIToken() <= 0) {
                    showUpgradeToPro();
                    return;
                }
                if (edtMessage.getText().toString().trim().length() > 0) {
                    if (chatID == 0) {
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        // The trimmed first message is passed to the new ChatHistoryList row, and
                        // the insert's returned row id becomes chatID. If the insert fails, chatID
                        // stays 0 and the message below is stored under 0.
                        Future<Long> future = executor.submit(() -> chatHistoryListDao.insert(new ChatHistoryList(edtMessage.getText().toString().trim())));
                        executor.shutdown();
                        try {
                            chatID = future.get();
                        } catch (ExecutionException | InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Stored with role "user" and flag true. The reply in sendPrompt is stored
                    // with flag false, and the adapter uses isUserMessage to pick which text view
                    // shows it.
                    ChatHistoryMessages messages = new ChatHistoryMessages("user", edtMessage.getText().toString().trim(), true, chatID);
                    try {
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        Future<Long> future = executor.submit(() -> chatHistoryMessagesDao.insert(messages));
                        executor.shutdown();
                        long id = future.get();
                        messages.setId(id);
                        // Appends only when an adapter with items exists. Otherwise
                        // setDataByChatID reloads from the database, which already holds the new
                        // message. Example: the first message of a new chat finds no adapter, so
                        // the reload builds one with a single item.
                        if (chatMessageAdapter != null && chatMessageAdapter.getData().size() > 0) {
                            int size = chatMessageAdapter.getItemCount();
                            chatMessageAdapter.getData().add(messages);
                            chatMessageAdapter.notifyItemInserted(size);
                            recyclerView.smoothScrollToPosition(chatMessageAdapter.getItemCount() - 1);
                        } else {
                            setDataByChatID();
                        }
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }

                    // sendPrompt clears the input, so it must run after the text has been read for
                    // storage.
                    sendPrompt();

                } else {
                    toast(LocaleController.getString("enter_message", R.string.enter_message));
                }
            });

            // A linear layout manager is used to position the items in the recycler view
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getParentActivity(), RecyclerView.VERTICAL, false);

            // The layout manager is attached to the recycler view
            recyclerView.setLayoutManager(mLayoutManager);
            // Animates the notifyItemInserted appends made for sent messages and replies.
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Shows the upgrade dialog as soon as the screen opens when no tokens remain, as well
            // as on each send attempt.
            if (appPrefs.getRemainingAIToken() <= 0) {
                showUpgradeToPro();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a raw query with chatID bound as a string on a single-thread executor and waits for the
     * list. A non-empty result always gets a new adapter, which throws away any selection held by
     * the old one.
     */
    private void setDataByChatID() {
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<List<ChatHistoryMessages>> future = executor.submit(() -> {
                String query = "SELECT * FROM chatHistoryMessagesTable WHERE chatID = ?";
                SimpleSQLiteQuery simpleSQLiteQuery = new SimpleSQLiteQuery(query, new String[]{String.valueOf(chatID)});
                return chatHistoryMessagesDao.getAllChatsByChatID(simpleSQLiteQuery);
            });
            executor.shutdown();
            List<ChatHistoryMessages> result = future.get();
            Log.e("TAG", "CHAT DATA : " + result.toString());
            // An empty result shows the info text instead of the list and drops the previous
            // chat's adapter, so the next message reloads the list.
            if (result.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                tvChatInfo.setVisibility(View.GONE);
                chatMessageAdapter = new ChatMessageAdapter(result);
                recyclerView.setAdapter(chatMessageAdapter);
                chatMessageAdapter.notifyDataSetChanged();
                // Scrolls to the last item only when there are at least two. A single item already
                // sits at the top.
                if (result.size() > 1)
                    recyclerView.scrollToPosition(chatMessageAdapter.getItemCount() - 1);
            } else {
                chatMessageAdapter = null;
                recyclerView.setVisibility(View.GONE);
                tvChatInfo.setVisibility(View.VISIBLE);
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no network this returns before clearing the input or showing the spinner. The user's
     * message was already stored and shown by the caller, and no prompt is sent for it.
     */
    public void sendPrompt() {
        try {
            if (!isConnectingToInternet()) {
                Toast.makeText(getParentActivity(), LocaleController.getString("noInternet", R.string.noInternet), Toast.LENGTH_SHORT).show();
                return;
            }
            edtMessage.setText("");
            spin_kit.setVisibility(View.VISIBLE);
            AndroidUtilities.hideKeyboard(edtMessage);
            String userId = String.valueOf(translateme_user_id);
            String action = "sendPromptToOpenAi";
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // The DAO list is walked from its last index to its first, so the JSON array holds the
            // messages in reverse of the DAO's order. For example, a DAO list [a, b, c] becomes
            // [c, b, a], each entry being a role/content object.
            Future<List<ChatHistoryMessages>> future = executor.submit(() -> chatHistoryMessagesDao.getLast8Chats(chatID));
            executor.shutdown();
            List<ChatHistoryMessages> result = future.get();
            JSONArray jsonArray = new JSONArray();
            for (int a = result.size() - 1; a >= 0; a--) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("role", result.get(a).getRole());
                jsonObject.put("content", result.get(a).getMessage());
                jsonArray.put(jsonObject);
            }
            tvChatInfo.setVisibility(View.GONE);

            Logs.e("TAG", "PROMPT : " + jsonArray);
            // chatID is copied before the asynchronous call because the field can change while the
            // request is in flight.
            final long promptChatID = chatID;
            // Sends the user id, the fixed action name and the JSON array as a string. enqueue
            // returns at once, and the result arrives in one of the two callbacks below.
            Call<ResponseBody> responseBodyCall = RetrofitClient.getInstance().getMyApi().sendPromptToOpenAi(userId, action, jsonArray.toString());
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The spinner is hidden first, so it goes away whether or not the body parses.
                    spin_kit.setVisibility(View.GONE);
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            String apiResponse = response.body().string();
                            JSONObject jsonObject = new JSONObject(apiResponse);
                            Logs.e("TAG", "PROMPT RESPONSE : " + jsonObject);

                            // success is read with getString and compared ignoring case, so both a
                            // JSON boolean true and the string "true" pass. Any other value leaves
                            // the screen unchanged with no message.
                            if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                                try {
                                    // The server's token counts are saved first, and both labels
                                    // are then rebuilt from preferences rather than from the
                                    // response.
                                    appPrefs.setRemainingAIToken(jsonObject.getLong("remaining_ai_tokens"));
                                    appPrefs.setUsedAIToken(jsonObject.getLong("used_ai_tokens"));
                                    tvRemainingToken.setText(Constants.getRemainingAITokenLabel(getContext()));
                                    tvUsedToken.setText(Constants.getUsedTranslateMeChars(getContext()));
                                    // The reply's role and content come from message_object and
                                    // are stored with the user flag false.
                                    JSONObject jsonResponse = jsonObject.getJSONObject("message_object");
                                    String role = jsonResponse.getString("role");
                                    String message = jsonResponse.getString("content");

                                    ExecutorService executor = Executors.newSingleThreadExecutor();
                                    // The reply is saved under the chat the prompt was sent from,
                                    // even if another chat was opened while the request was in
                                    // flight.
                                    ChatHistoryMessages messages = new ChatHistoryMessages(role, message, false, promptChatID);
                                    Future<Long> future = executor.submit(() -> chatHistoryMessagesDao.insert(messages));
                                    executor.shutdown();
                                    long id = future.get();
                                    messages.setId(id);
                                    // Same append-or-reload rule as for the user's message.
                                    // Reloading is what builds the adapter when the chat was empty
                                    // before, and shows the open chat when the reply is another's.
                                    if (chatID == promptChatID && chatMessageAdapter != null && chatMessageAdapter.getData().size() > 0) {
                                        int size = chatMessageAdapter.getItemCount();
                                        chatMessageAdapter.getData().add(messages);
                                        chatMessageAdapter.notifyItemInserted(size);
                                        recyclerView.smoothScrollToPosition(chatMessageAdapter.getItemCount() - 1);
                                    } else {
                                        setDataByChatID();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    } else {
                        // Reached for a non-success HTTP status or an empty body; a generic error
                        // toast is shown.
                        Toast.makeText(getContext(), LocaleController.getString("anErrorOccurred", R.string.anErrorOccurred), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    spin_kit.setVisibility(View.GONE);
                    Toast.makeText(getContext(), LocaleController.getString("anErrorOccurred", R.string.anErrorOccurred), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the DAO's list directly, and getData hands out that same list. The fragment therefore
     * appends to it and removes from it itself, then notifies the adapter. selectedIds holds
     * message ids as strings.
     */
    private class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MyViewHolder> {
        private List<String> selectedIds = new ArrayList<>();
        private List<ChatHistoryMessages> listOriginal;

        ChatMessageAdapter(List<ChatHistoryMessages> listOriginal) {
            this.listOriginal = listOriginal;
        }

        public List<ChatHistoryMessages> getData() {
            return listOriginal;
        }

        public List<String> getSelectedIDS() {
            return selectedIds;
        }

        public void clearSelectedIds() {
            selectedIds.clear();
        }

        /**
         * Clears the selection, sets the counter to 0 without animation, and rebinds every row so
         * checkbox visibility and checked state are refreshed.
         */
        void disableMulti() {
            selectedIds.clear();
            selectedMessagesCountTextView.setNumber(selectedIds.size(), false);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_ai_chat, parent, false);
            return new MyViewHolder(view);
        }

        /**
         * Each row holds both a user and an AI text view; exactly one is shown, depending on
         * isUserMessage.
         */
        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int i) {
            try {
                ChatHistoryMessages message = listOriginal.get(i);

                if (message.isUserMessage()) {
                    holder.tv_ai_message.setVisibility(View.GONE);
                    holder.tv_user_message.setVisibility(View.VISIBLE);
                    holder.tv_user_message.setText(message.getMessage());
                } else {
                    holder.tv_user_message.setVisibility(View.GONE);
                    holder.tv_ai_message.setVisibility(View.VISIBLE);
                    holder.tv_ai_message.setText(message.getMessage());
                }

                if (actionBar.isActionModeShowed()) {
                    holder.cbChat.setVisibility(View.VISIBLE);
                } else {
                    holder.cbChat.setVisibility(View.GONE);
                }
                // The old listener is removed before restoring the checked state. Otherwise
                // setChecked on a recycled holder would fire the listener bound for a different
                // message and change its selection.
                holder.cbChat.setOnCheckedChangeListener(null);
                holder.cbChat.setChecked(selectedIds.contains("" + message.getId()));
                holder.cbChat.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        if (!selectedIds.contains("" + message.getId()))
                            selectedIds.add("" + message.getId());
                    } else {
                        // Unchecking the last selected message calls backPressed. Since action
                        // mode is showing, that closes the mode and clears the selection.
                        selectedIds.remove("" + message.getId());
                        if (selectedIds.size() == 0) {
                            backPressed();
                        }
                    }
                    selectedMessagesCountTextView.setNumber(selectedIds.size(), true);
                });

                // A long press enters action mode with the pressed message selected and rebinds
                // all rows to show checkboxes. In action mode it does nothing, yet still consumes
                // the press.
                holder.itemView.setOnLongClickListener(view -> {
                    if (!actionBar.isActionModeShowed()) {
                        showMulti();
                        selectedIds.add("" + message.getId());
                        selectedMessagesCountTextView.setNumber(selectedIds.size(), true);
                        notifyDataSetChanged();
                    }
                    return true;
                });

                // In action mode a tap toggles the row's checkbox, and the checkbox listener then
                // updates selectedIds and the counter.
                holder.itemView.setOnClickListener(view -> {
                    if (actionBar.isActionModeShowed()) {
                        holder.cbChat.setChecked(!selectedIds.contains("" + message.getId()));
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return listOriginal.size();
        }

        @Override
        public long getItemId(int position) {
            // The item id is the row position, not the message's database id.
            return position;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_ai_message, tv_user_message;
            CheckBox cbChat;

            MyViewHolder(View view) {
                super(view);
                tv_ai_message = view.findViewById(R.id.tv_ai_message);
                tv_user_message = view.findViewById(R.id.tv_user_message);
                cbChat = view.findViewById(R.id.cbChat);
            }
        }

    }

    /**
     * Returns true as soon as any network reports CONNECTED. A null manager or network list, or no
     * connected network, gives false.
     */
    private boolean isConnectingToInternet() {
        ConnectivityManager cm =
                (ConnectivityManager) getParentActivity()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null) {
                for (NetworkInfo ni : netInfo) {
                    if (ni.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Builds a dialog with three plans, and every plan leads to the same premium screen. Token
     * amounts from preferences have commas turned into spaces, so "1,000" shows as "+1 000
     * TOKENS". Prices are read from preferences under the premium price keys.
     */
    public void showUpgradeToPro() {
        try {
            Dialog dialog = new Dialog(getParentActivity());
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_upgrade_to_pro);
            AppPreference appPreference = new AppPreference(getParentActivity());
            TextView tv_price1 = dialog.findViewById(R.id.tv_price1);
            TextView tv_price2 = dialog.findViewById(R.id.tv_price2);
            TextView tv_price3 = dialog.findViewById(R.id.tv_price3);
            TextView tv_characters1 = dialog.findViewById(R.id.tv_characters1);
            TextView tv_characters2 = dialog.findViewById(R.id.tv_characters2);
            TextView tv_characters3 = dialog.findViewById(R.id.tv_characters3);

            LinearLayout ll_upgrade1 = dialog.findViewById(R.id.ll_upgrade1);
            LinearLayout ll_upgrade2 = dialog.findViewById(R.id.ll_upgrade2);
            LinearLayout ll_upgrade3 = dialog.findViewById(R.id.ll_upgrade3);

            ll_upgrade1.setOnClickListener(view -> {
                dialog.dismiss();
                navigateToPremium();
            });
            ll_upgrade2.setOnClickListener(view -> {
                dialog.dismiss();
                navigateToPremium();
            });
            ll_upgrade3.setOnClickListener(view -> {
                dialog.dismiss();
                navigateToPremium();
            });

            tv_characters1.setText("+" + appPreference.getPremium1_chars_ai().replace(",", " ") + " TOKENS");
            tv_characters2.setText("+" + appPreference.getPremium2_chars_ai().replace(",", " ") + " TOKENS");
            tv_characters3.setText("+" + appPreference.getPremium3_chars_ai().replace(",", " ") + " TOKENS");

            tv_price1.setText(appPreference.getStringValue(appPreference.premium1_price_ai));
            tv_price2.setText(appPreference.getStringValue(appPreference.premium2_price_ai));
            tv_price3.setText(appPreference.getStringValue(appPreference.premium3_price_ai));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens FragmentPremium with the Bundle argument "tab" set to 2.
     */
    private void navigateToPremium() {
        try {
            Bundle args = new Bundle();
            args.putInt("tab", 2);
            presentFragment(new FragmentPremium(args));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
