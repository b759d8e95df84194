/*
 * Shows the stored AI chat list from a Room DAO and lets the user open, delete or rename a chat.
 * createView builds the action bar and inflates the layout, then calls init, which sets up the DAO
 * and views before setData loads the list. Every database call runs on a one-task executor, and
 * the calling thread blocks on the Future until that call finishes. ChatAdapter edits its list in
 * place to match deletions. The delegate is told which chat was opened or deleted, and the edit
 * dialog reuses the fragment's builder across openings.
 */
package org.telegram.translateme.fragments;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.telegram.VicMacmessenger.LocaleController;
import org.telegram.VicMacmessenger.R;
import org.telegram.translateme.database_room.AppDatabase;
import org.telegram.translateme.database_room.dao.ChatHistoryListDao;
import org.telegram.translateme.database_room.tables.ChatHistoryList;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;

public class FragmentAIChatHistory extends BaseFragment {

    private final DelegateChatHistory delegateChatHistory;

    /**
     * The delegate gets the chat id when a row is opened and again after a deletion has been
     * written to the database.
     */
    FragmentAIChatHistory(DelegateChatHistory delegateChatHistory) {
        this.delegateChatHistory = delegateChatHistory;
    }

    /**
     * builder is made on the first edit only; alertDialog is recreated from it on every edit, so
     * they start null and change together.
     */
    private AlertDialog alertDialog = null;
    private AlertDialog.Builder builder = null;
    private TextView tvChatInfo;
    private RecyclerView recyclerView;
    private View contentLayout;
    /**
     * Assigned in init before setData runs; the load, delete and rename calls all go through it.
     */
    private ChatHistoryListDao chatHistoryListDao;

    @Override
    public View createView(Context context) {
        try {
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setAllowOverlayTitle(false);
            actionBar.setTitle(LocaleController.getString("ai_chat_history", R.string.ai_chat_history));
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int i) {
                    // Item id -1 closes the screen.
                    if (i == -1) {
                        finishFragment();
                    }
                }
            });

            FrameLayout layout = new FrameLayout(context);
            layout.setBackgroundColor(Color.WHITE);
            // Set before inflating, so if anything below throws, the plain white frame is still
            // returned.
            fragmentView = layout;

            contentLayout = LayoutInflater.from(context).inflate(R.layout.fragment_ai_chat_history, null, false);
            // Caught on its own so a failed init still leaves the inflated layout attached.
            try {
                init();
            } catch (Exception e) {
                e.printStackTrace();
            }
            layout.addView(contentLayout);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragmentView;
    }


    /**
     * Order matters: the DAO and both views must exist before setData reads or shows them.
     */
    private void init() {
        try {
            chatHistoryListDao = AppDatabase.getInstance(getContext()).chatHistoryListDao();
            tvChatInfo = contentLayout.findViewById(R.id.tvAINoChatHistory);
            recyclerView = contentLayout.findViewById(R.id.rv_ai_chat_history);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            setData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        try {
            // The query runs on a new single thread; shutdown right after submit lets that thread
            // end once its one task is done. future.get() then waits for the list, and a failed
            // query leaves both views in their layout defaults.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            Future<List<ChatHistoryList>> future = executorService.submit(() -> {
                return chatHistoryListDao.getAllChats();
            });
            executorService.shutdown();

            List<ChatHistoryList> historyList = future.get();
            getParentActivity().runOnUiThread(()-> {
                        // With no chats the list is hidden and the no-history text shown; with,
                        // say, 3 chats the list shows 3 rows.
                        if (historyList.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            tvChatInfo.setVisibility(View.GONE);
                            ChatAdapter adapter = new ChatAdapter(historyList);
                            recyclerView.setAdapter(adapter);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            tvChatInfo.setVisibility(View.VISIBLE);
                        }
            });

        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the fragment's list by reference and removes items from it directly, so each removal
     * is followed by notifyItemRemoved to keep positions in step.
     */
    private class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {

        private List<ChatHistoryList> listOriginal;

        ChatAdapter(List<ChatHistoryList> listOriginal) {
            this.listOriginal = listOriginal;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_item_ai_chat_history, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            try {
                // Captured per row so every listener below acts on this chat even after other rows
                // shift.
                final ChatHistoryList chat = listOriginal.get(position);
                holder.tv_chat_title.setVisibility(View.VISIBLE);
                holder.tv_chat_title.setText(chat.getTitle());
                // Opening a chat reports its id to the delegate and then closes this screen.
                holder.itemView.setOnClickListener(v -> {
                    delegateChatHistory.didChatClicked(chat.getId());
                    finishFragment();
                });

                holder.imgDelete.setOnClickListener(v -> {
                    //Show delete dialog YES/NO
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                    builder.setMessage(LocaleController.getString("sure_to_delete_chat", R.string.sure_to_delete_chat));
                    builder.setPositiveButton(LocaleController.getString("yes", R.string.yes), (dialog, which) -> {
                        try {
                            // delete this chat from the chat history list
                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                            Future<Object> future = executorService.submit(() -> {
                                chatHistoryListDao.deleteById(chat.getId());
                                return null;
                            });
                            executorService.shutdown();
                            future.get();

                            delegateChatHistory.didDeletedChat(chat.getId());

                            // The size is checked before removal, so a size of 1 means the last
                            // chat was just deleted and the screen closes instead of showing an
                            // empty list.
                            if (listOriginal.size() > 1) {
                                // the bound position may be stale after earlier removals
                                int currentPosition = listOriginal.indexOf(chat);
                                // indexOf returns -1 if the chat is already gone; for example,
                                // after deleting A from [A, B, C], C was bound at 2 but is now
                                // found at 1.
                                if (currentPosition >= 0) {
                                    listOriginal.remove(currentPosition);

                                    if (recyclerView.getAdapter() != null) {
                                        recyclerView.getAdapter().notifyItemRemoved(currentPosition);
                                    }
                                }
                            } else {
                                finishFragment();
                            }

                            Toast.makeText(getContext(), LocaleController.getString("chat_delete_success", R.string.chat_delete_success), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    builder.setNegativeButton(LocaleController.getString("no", R.string.no), null);

                    AlertDialog alertDialog = builder.create();
                    // Not cancelable, so the dialog closes only through yes or no.
                    alertDialog.setCancelable(false);

                    showDialog(alertDialog);
                });

                holder.imgEdit.setOnClickListener(v -> {
                    // The index is looked up at tap time rather than taken from the bound
                    // position, for the same reason as in delete.
                    showEditTitleDialog(listOriginal.indexOf(chat), chat);
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return listOriginal.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_chat_title;
            ImageView imgDelete, imgEdit;

            MyViewHolder(View itemView) {
                super(itemView);

                // The title view is shown here and again in onBindViewHolder.
                tv_chat_title = itemView.findViewById(R.id.tv_user_message);
                tv_chat_title.setVisibility(View.VISIBLE);
                imgEdit = itemView.findViewById(R.id.imgAIChatEditTitle);
                imgDelete = itemView.findViewById(R.id.imgDeleteAIChat);
            }
        }
    }

    /**
     * The dialog view is inflated and the builder made only on the first call; later calls create
     * a new dialog from that same builder and view.
     */
    private void showEditTitleDialog(int position, ChatHistoryList chat) {
        try {
            if (alertDialog == null) {
                ViewGroup viewGroup = getParentActivity().findViewById(android.R.id.content);
                View editTitleView = LayoutInflater.from(getParentActivity()).inflate(R.layout.dialog_edit_ai_chat_title, viewGroup, false);

                builder = new AlertDialog.Builder(getParentActivity());
                builder.setView(editTitleView);
            }

            alertDialog = builder.create();
            alertDialog.setCancelable(false);

            alertDialog.show();
            // Opens with the keyboard hidden, spans the full width and sits centered.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Window window = alertDialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);

            EditText edtTitle = alertDialog.findViewById(R.id.edt_title_chat);
            // Pre-filled with the current title so the user edits rather than retypes.
            edtTitle.setText(chat.getTitle());

            alertDialog.findViewById(R.id.cardview_dna_close).setOnClickListener(v -> {
                alertDialog.dismiss();
            });

            alertDialog.findViewById(R.id.cardview_dna_submit).setOnClickListener(v -> {
                // Blank or whitespace-only input, such as "   ", trims to length 0; a toast is
                // shown and the dialog stays open.
                if (edtTitle.getText().toString().trim().length() == 0) {
                    Toast.makeText(getParentActivity(), LocaleController.getString("enter_title", R.string.enter_title), Toast.LENGTH_SHORT).show();
                } else {
                    // The title in memory changes only when an adapter is attached; the row at
                    // position is then rebound with the chat as payload.
                    if(recyclerView.getAdapter() != null) {
                        chat.setTitle(edtTitle.getText().toString().trim());
                        recyclerView.getAdapter().notifyItemChanged(position, chat);
                    }

                    Toast.makeText(getParentActivity(), LocaleController.getString("title_edit_success", R.string.title_edit_success), Toast.LENGTH_SHORT).show();
                    alertDialog.dismiss();

                    // The database write happens after dismissal and is awaited; the trimmed text
                    // is read again from the same field, so the stored title matches the shown
                    // one. A failure is only logged, and the new title stays in memory.
                    try {
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        Future<Object> future = executorService.submit(() -> {
                            chatHistoryListDao.updateTitle(chat.getId(), edtTitle.getText().toString().trim());
                            return null;
                        });
                        executorService.shutdown();
                        future.get();
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks: didChatClicked fires before the screen closes on a row tap; didDeletedChat fires
     * only after the delete has completed.
     */
    public interface DelegateChatHistory {
        void didChatClicked(long chatID);
        void didDeletedChat(long chatID);
    }
}
