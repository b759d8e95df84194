/*
 * Runs a screen where the user votes on suggested translations of messages, one language category
 * at a time. createView reads the stored category list into categories; if no voting language is
 * stored it opens a dialog whose choice is posted by AsyncSetLanguageForSuggestionVoting, and that
 * task calls init on success, otherwise createView calls init directly. init wires the buttons and
 * starts AsyncGetSuggestions, whose result fills messagesArrayList, and setSuggestionData then
 * shows one message at a time. Tapping a suggestion sets selected_suggestion_id, the next button
 * sends it with AsyncSendVote, and skip moves on or fetches a new page after raising that
 * category's entry in offsets. The page, curr_suggestion_position, is_already_sent_suggestion and
 * offsets are changed by click handlers, by task constructors and by onPostExecute callbacks.
 */
package org.telegram.translateme.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.VicMacmessenger.LocaleController;
import org.telegram.VicMacmessenger.R;
import org.telegram.translateme.AppPreference;
import org.telegram.translateme.Constants;
import org.telegram.translateme.HTTPURLConnection;
import org.telegram.translateme.Logs;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;

public class FragmentVoting extends BaseFragment {

    /**
     * Language categories parsed from the stored JSON list; their positions back both spinners and
     * selected_language_position.
     */
    private ArrayList<category> categories = new ArrayList<>();
    /**
     * Messages of the current page; every AsyncGetSuggestions constructor empties it before its
     * request runs.
     */
    private ArrayList<messages> messagesArrayList = new ArrayList<>();
    private LinearLayout ll_v_suggestions;
    private Spinner spinner;
    private TextView tv_original_msg;
    private TextView tv_no_suggestion_found;
    /**
     * Index of the message on screen; -1 before the first setSuggestionData call, which
     * pre-increments it, so the first message shown is index 0.
     */
    private int curr_suggestion_position = -1;
    private CardView cardview_next_question;
    private CardView cardview_skip;
    private TextView tv_suggestions_count;
    /**
     * Category id sent with fetches and used as the key into offsets; init copies it from the
     * stored voting language.
     */
    private int cate_id = 0;
    /**
     * Set once the server answers a vote with status 200 or 300; while set, the next button
     * fetches a new page instead of voting again.
     */
    private boolean is_already_sent_suggestion = false;
    private HorizontalScrollView hscrl_v;
    /**
     * Per-category count of skipped messages, sent as the fetch offset. Example: skipping twice in
     * category 5 leaves {5=2}, so the next fetch for that category asks for offset 2.
     */
    private HashMap<Integer, Integer> offsets = new HashMap<>();
    private AppPreference appPrefs;
    /**
     * Position in categories of the stored language, or of the last item picked in the dialog
     * spinner; stays 0 when no stored id matches.
     */
    private int selected_language_position = 0;
    /**
     * Set only when AsyncSendVote starts a fetch and cleared when any AsyncGetSuggestions
     * finishes, so the vote path starts no second fetch while its own is pending.
     */
    private AsyncGetSuggestions pendingGetSuggestions = null;
    private AlertDialog languageDialog = null;
    private AlertDialog.Builder languageDialogBuilder = null;
    /**
     * Tag string of the tapped suggestion; an empty string means nothing is chosen and blocks
     * sending a vote.
     */
    private String selected_suggestion_id = "";
    private View contentLayout;

    @Override
    public View createView(Context context) {
        // All setup shares one try, so if any step throws, the trace is printed and the white
        // FrameLayout is returned, possibly without contentLayout attached.
        try {

            Logs.e("SCREEN NAME : " + FragmentVoting.class.getSimpleName());
            appPrefs = new AppPreference(getParentActivity());

            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setAllowOverlayTitle(false);
            actionBar.setTitle(LocaleController.getString("voting", R.string.voting));

            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    // Only item id -1 is handled here, and it closes the fragment.
                    if (id == -1) {
                        finishFragment();
                    }
                }
            });

            FrameLayout layout = new FrameLayout(context);
            layout.setBackgroundColor(Color.WHITE);
            fragmentView = layout;
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            contentLayout = layoutInflater.inflate(R.layout.fragment_vote, null, false);
            // The stored list is a JSON array of objects with name and id; each becomes a category
            // in the same order, and the index whose id equals the stored voting language becomes
            // selected_language_position.
            JSONArray categorylist = new JSONArray(appPrefs.getCategoryListForSuggestion());
            for (int i = 0; i < categorylist.length(); i++) {
                JSONObject jsonObject = categorylist.getJSONObject(i);
                String name = jsonObject.getString("name");
                int id = jsonObject.getInt("id");

                categories.add(new category(name, id));

                if (id == appPrefs.getSuggestionVotingLanguageId()) {
                    selected_language_position = i;
                }
            }
            // Views must be looked up before init, which sets the spinner adapter and the card
            // listeners.
            findViewIDS();
            // A stored id of 0 means no voting language has been chosen yet; the dialog path
            // reaches init only after the server accepts a choice.
            if (appPrefs.getSuggestionVotingLanguageId() == 0) {
                showChangeLanguageDialog();
            } else {
                init();
            }
            layout.addView(contentLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragmentView;
    }

    private void findViewIDS() {
        try {

            ll_v_suggestions = contentLayout.findViewById(R.id.ll_v_suggestions);
            spinner = contentLayout.findViewById(R.id.spinner_v_categories);
            tv_original_msg = contentLayout.findViewById(R.id.tv_v_original_msg);
            tv_no_suggestion_found = contentLayout.findViewById(R.id.tv_v_no_suggestion_found);
            cardview_next_question = contentLayout.findViewById(R.id.cardview_v_next_question);
            cardview_skip = contentLayout.findViewById(R.id.cardview_v_skip);
            tv_suggestions_count = contentLayout.findViewById(R.id.tv_suggestions_count);
            hscrl_v = contentLayout.findViewById(R.id.hscrl_v);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            // cate_id mirrors the stored language so fetches and skip offsets use the same
            // category.
            cate_id = appPrefs.getSuggestionVotingLanguageId();

            SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getParentActivity());
            spinner.setAdapter(spinnerAdapter);
            spinner.setSelection(selected_language_position);
            // With a stored language the page spinner only displays it and cannot be changed.
            if (appPrefs.getSuggestionVotingLanguageId() != 0) {
                spinner.setEnabled(false);
            }

            cardview_next_question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // The next button has two modes: after an accepted vote it fetches a new
                        // page; otherwise it sends a vote, which first needs a tapped suggestion
                        // and then a connection.
                        if (is_already_sent_suggestion) {

                            if (isConnectingToInternet()) {

                                new AsyncGetSuggestions()
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                Toast.makeText(getParentActivity(), LocaleController.getString("noInternet", R.string.noInternet), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (selected_suggestion_id.length() == 0) {
                                Toast.makeText(getParentActivity(), LocaleController.getString("suggestion_not_selected", R.string.suggestion_not_selected), Toast.LENGTH_SHORT).show();
                            } else {
                                if (isConnectingToInternet()) {
                                    new AsyncSendVote()
                                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    Toast.makeText(getParentActivity(), LocaleController.getString("noInternet", R.string.noInternet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cardview_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Example with a page of 3 messages: at position 1, 2 < 3, so the skip is
                        // counted and message 2 is shown; at position 2, 3 < 3 fails and a new
                        // page is fetched.
                        if ((curr_suggestion_position + 1) < messagesArrayList.size()) {
                            if (offsets.containsKey(cate_id)) {
                                offsets.put(cate_id, (offsets.get(cate_id) + 1));
                            } else {
                                offsets.put(cate_id, 1);
                            }
                            // The next message has no vote yet, so the next button must go back to
                            // voting mode.
                            is_already_sent_suggestion = false;
                            setSuggestionData();
                        } else {

                            if (isConnectingToInternet()) {
                                // The offset is raised before the task is built, because the
                                // AsyncGetSuggestions constructor reads offsets at that moment.
                                if (offsets.containsKey(cate_id)) {
                                    offsets.put(cate_id, (offsets.get(cate_id) + 1));
                                } else {
                                    offsets.put(cate_id, 1);
                                }

                                new AsyncGetSuggestions()
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                Toast.makeText(getParentActivity(), LocaleController.getString("noInternet", R.string.noInternet), Toast.LENGTH_SHORT).show();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Initial fetch for the category, starting from whatever offset was already recorded
            // for it.
            new AsyncGetSuggestions()
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers keep the index in range: AsyncGetSuggestions resets it to -1 so the first call shows
     * index 0, and skip and vote check position + 1 < size before calling.
     */
    private void setSuggestionData() {
        try {
            curr_suggestion_position++;
            // Empty page: the index still moves to 0, but only the no-suggestion text is shown and
            // the voting area and both buttons are hidden.
            if (messagesArrayList.size() == 0) {

                tv_no_suggestion_found.setVisibility(View.VISIBLE);
                contentLayout.findViewById(R.id.scrl_voting).setVisibility(View.GONE);
                cardview_next_question.setVisibility(View.GONE);
                cardview_skip.setVisibility(View.GONE);

            } else {

                cardview_skip.setVisibility(View.VISIBLE);
                contentLayout.findViewById(R.id.scrl_voting).setVisibility(View.VISIBLE);
                cardview_next_question.setVisibility(View.VISIBLE);
                tv_no_suggestion_found.setVisibility(View.GONE);


                messages msg = messagesArrayList.get(curr_suggestion_position);
                tv_original_msg.setText(msg.original_message);
                // Rows of the previous message are removed and the selection cleared, so a vote is
                // never sent for a suggestion that is no longer shown.
                ll_v_suggestions.removeAllViews();
                selected_suggestion_id = "";
                // Heading counts the suggestions, for example "Suggested Translations (3)" when
                // the message has three.
                tv_suggestions_count.setText("Suggested Translations " + "(" + msg.suggestionList.size() + ")");

                for (int i = 0; i < msg.suggestionList.size(); i++) {

                    View view = getParentActivity().getLayoutInflater().inflate(R.layout.activity_vote_include, null);
                    TextView tv_translated_text = view.findViewById(R.id.tv_v_suggestion);
                    TextView tv_number = view.findViewById(R.id.tv_v_number);
                    // Rows are numbered from 1, so the third suggestion shows "#3".
                    tv_number.setText("#" + (i + 1));

                    view.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                    ));

                    // Row and text view both carry the suggestion id as a string: the click reads
                    // the row tag, and the highlight loop compares it with each row's text-view
                    // tag.
                    tv_translated_text.setTag("" + msg.suggestionList.get(i).suggestion_id);
                    view.setTag("" + msg.suggestionList.get(i).suggestion_id);
                    tv_translated_text.setText(msg.suggestionList.get(i).suggestion);

                    // Highlight the tapped suggestion and grey out the others
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                // Tapping only selects; the vote goes out from the next button.
                                // Rows are matched by tag string, so every row whose id matches
                                // turns blue.
                                String sid = view.getTag().toString();
                                selected_suggestion_id = sid;
                                for (int i = 0; i < ll_v_suggestions.getChildCount(); i++) {
                                    View v = ll_v_suggestions.getChildAt(i);
                                    LinearLayout ll = v.findViewById(R.id.ll_v_parent);
                                    TextView sugg_tv = v.findViewById(R.id.tv_v_suggestion);
                                    String suggestionId = sugg_tv.getTag().toString();
                                    if (suggestionId.equals(sid)) {
                                        ll.setBackgroundResource(R.drawable.bg_blue);
                                    } else {
                                        ll.setBackgroundResource(R.drawable.bg_gray);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    ll_v_suggestions.addView(view);
                }
                // Resets the horizontal scroll so a new message starts at its first suggestion
                // instead of the previous scroll position.
                hscrl_v.scrollTo(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as any network known to ConnectivityManager is in the CONNECTED state;
     * returns false when the service or its list is null or none is connected. Only the device
     * link is checked, not whether the server answers.
     */
    private boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getParentActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] networkInfo = connectivity.getAllNetworkInfo();
            if (networkInfo != null) {
                for (NetworkInfo anInfo : networkInfo)
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
            }
        }
        return false;
    }

    /**
     * Posts the vote for selected_suggestion_id and, on status 200, moves to the next message or
     * page; the progress dialog is shown in onPreExecute and dismissed in onPostExecute, both on
     * the main thread.
     */
    private class AsyncSendVote extends AsyncTask<Void, Void, Void> {

        private String response = "";
        private HashMap<String, String> postDataParams = new HashMap<>();
        private HTTPURLConnection service;
        private AlertDialog progressDialog = null;

        private AsyncSendVote() {
            try {

                service = new HTTPURLConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Cancelable progress dialog stays up until onPostExecute dismisses it.
                progressDialog = new AlertDialog(getParentActivity(), 3);
                progressDialog.setMessage(LocaleController.getString("please_wait", R.string.please_wait));
                progressDialog.setCancelable(true);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        protected Void doInBackground(Void... voids) {
            try {

                // Form fields: action addVote, the app user id stored under TRANSLATEME_USERID
                // plus the Telegram user id, and the selected suggestion id read when the request
                // runs.
                postDataParams.put("action", "addVote");
                int userid = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + appPrefs.getTelegramUserID());

                postDataParams.put("user_id", "" + userid);
                postDataParams.put("suggestion_id", selected_suggestion_id);
                // If the request throws, response keeps its initial empty string, which
                // onPostExecute reports as an error.
                response = service.ServerData("https://translate.example", postDataParams, "POST");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // A null or empty response only shows the generic error toast; the vote state is
                // left unchanged.
                if (response != null && response.length() > 0) {

                    JSONObject jsonObject = new JSONObject(response);
                    // Status 200 or 300 marks the message as voted; the server msg text is shown
                    // for every parsed response, whatever the status.
                    if (jsonObject.getInt("status") == 200 || jsonObject.getInt("status") == 300) {
                        is_already_sent_suggestion = true;
                    }
                    Toast.makeText(getParentActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                    // Only 200 moves on; with 300 the user stays on the message and the next
                    // button, now in fetch mode, loads a new page.
                    if (jsonObject.getInt("status") == 200) {
                        try {

                            if ((curr_suggestion_position + 1) < messagesArrayList.size()) {
                                // Flag is cleared again because the newly shown message has no
                                // vote yet.
                                is_already_sent_suggestion = false;
                                setSuggestionData();
                            } else {
                                if (isConnectingToInternet()) {
                                    // Reuses the pending-fetch guard so a vote answered twice
                                    // while a fetch is running cannot start a second one.
                                    if (pendingGetSuggestions == null) {
                                        pendingGetSuggestions = new AsyncGetSuggestions();
                                        pendingGetSuggestions.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                } else {
                                    Toast.makeText(getParentActivity(), LocaleController.getString("noInternet", R.string.noInternet), Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getParentActivity(), LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads one page of messages and their suggestions for cate_id at the offset snapshot, then
     * renders the first message through setSuggestionData.
     */
    private class AsyncGetSuggestions extends AsyncTask<Void, Void, Void> {

        private String response = "";
        private HashMap<String, String> postDataParams = new HashMap<>();
        private HTTPURLConnection service;
        private AlertDialog progressDialog = null;
        /**
         * Its own AppPreference, built from the parent activity, supplies the user id for the
         * request.
         */
        private AppPreference appPrefs;
        private int offset = 0;

        /**
         * Runs on the caller's thread: it empties the page and resets the index to -1 at once, and
         * copies the category offset (0 if none is recorded), so later skips do not change this
         * request.
         */
        private AsyncGetSuggestions() {
            try {

                service = new HTTPURLConnection();
                appPrefs = new AppPreference(getParentActivity());
                messagesArrayList.clear();
                curr_suggestion_position = -1;
                if (offsets.containsKey(cate_id)) {
                    offset = offsets.get(cate_id);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new AlertDialog(getParentActivity(), 3);
                progressDialog.setMessage(LocaleController.getString("please_wait", R.string.please_wait));
                progressDialog.setCancelable(true);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        protected Void doInBackground(Void... voids) {

            try {

                // Form fields: action getSuggestionHistoryForVote, the stored app user id, the
                // category id and the offset copied in the constructor.
                postDataParams.put("action", "getSuggestionHistoryForVote");
                int userid = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + appPrefs.getTelegramUserID());

                postDataParams.put("user_id", "" + userid);
                postDataParams.put("category_id", "" + cate_id);
                postDataParams.put("offset", "" + offset);
                response = service.ServerData("https://translate.example", postDataParams, "POST");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {

                // Cleared first so a later vote can start a fetch of its own again.
                pendingGetSuggestions = null;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (response != null && response.length() > 0) {

                    JSONObject jsonObject = new JSONObject(response);
                    // Status 200 or 300 puts the next button back into voting mode for the page
                    // being loaded.
                    if (jsonObject.getInt("status") == 200 || jsonObject.getInt("status") == 300) {
                        is_already_sent_suggestion = false;
                    }

                    // Only status 200 carries the suggestion array: each item gives
                    // original_message, id and a suggestion_history of translation_message
                    // (trimmed) and id. If parsing fails partway, messages added before the
                    // failure stay in the page.
                    if (jsonObject.getInt("status") == 200) {

                        try {

                            JSONArray suggestionArray = jsonObject.getJSONArray("suggestion");

                            if (suggestionArray.length() > 0) {

                                for (int i = 0; i < suggestionArray.length(); i++) {

                                    JSONObject suggestionObj = suggestionArray.getJSONObject(i);
                                    String original_message = suggestionObj.getString("original_message");
                                    int message_id = suggestionObj.getInt("id");
                                    JSONArray suggestion_history = suggestionObj.getJSONArray("suggestion_history");
                                    ArrayList<suggestion> suggestionList = new ArrayList<>();
                                    for (int j = 0; j < suggestion_history.length(); j++) {
                                        JSONObject suggestionJsonObj = suggestion_history.getJSONObject(j);
                                        String suggestion = suggestionJsonObj.getString("translation_message").trim();
                                        int suggestion_id = suggestionJsonObj.getInt("id");
                                        suggestionList.add(new suggestion(suggestion, suggestion_id));
                                    }
                                    messagesArrayList.add(new messages(original_message, message_id, suggestionList.size(), suggestionList));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Runs for every parsed status, so a status other than 200 leaves the page
                    // empty and shows the no-suggestion view.
                    setSuggestionData();
                } else {
                    Toast.makeText(getParentActivity(), LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    /**
     * Category entry: the name shown in the spinners and the id sent as category or language id.
     */
    private class category {
        String name = "";
        int id;

        public category(String name, int id) {
            this.name = name;
            this.id = id;
        }
    }

    /**
     * One message to vote on: its original text and its suggestions in the order the server sent
     * them.
     */
    private class messages {

        String original_message = "";
        ArrayList<suggestion> suggestionList = new ArrayList<>();

        public messages(String original_message, int message_id, int suggestion_count, ArrayList<suggestion> suggestionList) {
            this.original_message = original_message;
            this.suggestionList = suggestionList;
        }
    }

    /**
     * One suggested translation; its id becomes the string tag that can be sent as
     * selected_suggestion_id.
     */
    private class suggestion {
        String suggestion = "";
        int suggestion_id;

        public suggestion(String suggestion, int suggestion_id) {
            this.suggestion = suggestion;
            this.suggestion_id = suggestion_id;
        }
    }

    /**
     * Adapter over categories, used by both the page spinner and the dialog spinner; getItem and
     * getItemId return the position itself, so callers map a position back into categories.
     */
    public class SpinnerAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        Context context;

        public SpinnerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ListContent holder;
            // Inflates a row only when no recycled view is given and keeps its text view in the
            // tag, so reused rows skip findViewById.
            if (convertView == null) {

                mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

                convertView = mInflater.inflate(
                        R.layout.row_textview, null);

                holder = new FragmentVoting.SpinnerAdapter.ListContent();

                holder.text = convertView.findViewById(R.id.textView1);

                convertView.setTag(holder);
            } else {
                holder = (FragmentVoting.SpinnerAdapter.ListContent) convertView.getTag();
            }

            holder.text.setText(categories.get(pos).name);

            return convertView;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private class ListContent {

            TextView text;

        }
    }

    private void showChangeLanguageDialog() {
        try {
            // Builder and dialog view are made on the first call only; each call then creates a
            // new dialog from that builder.
            if (languageDialog == null) {
                ViewGroup rootView = getParentActivity().findViewById(android.R.id.content);
                rootView.setBackgroundColor(Color.TRANSPARENT);
                View dialogView = LayoutInflater.from(getParentActivity()).inflate(
                        R.layout.dialog_select_language_for_suggestion, rootView, false);
                dialogView.setBackgroundColor(Color.TRANSPARENT);
                languageDialogBuilder = new AlertDialog.Builder(getParentActivity());
                languageDialogBuilder.setView(dialogView);
            }

            languageDialog = languageDialogBuilder.create();
            // Not cancelable, and the close card is hidden below, so the dialog can only be left
            // by confirming a language.
            languageDialog.setCancelable(false);
            languageDialog.show();
            languageDialog
                    .getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            final Spinner language_spinner = languageDialog.findViewById(R.id.spinner_languages);

            FragmentVoting.SpinnerAdapter spinnerAdapter = new FragmentVoting.SpinnerAdapter(getParentActivity());

            languageDialog.findViewById(R.id.cardview_dslfs_close).setVisibility(View.GONE);
            languageDialog.findViewById(R.id.cardview_dslfs_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    languageDialog.dismiss();
                }
            });

            language_spinner.setAdapter(spinnerAdapter);
            // Preselects the stored language's position, or 0 when none matched.
            language_spinner.setSelection(selected_language_position);

            language_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView,
                                           View view, int position, long l) {
                    // Only records the position; nothing is sent until the yes button is tapped.
                    selected_language_position = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            languageDialog.findViewById(R.id.cardview_dslfs_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        // The dialog is dismissed before the request;
                        // AsyncSetLanguageForSuggestionVoting shows the same languageDialog again
                        // if saving fails.
                        if (isConnectingToInternet()) {
                            languageDialog.dismiss();
                            // Sends the id of the category at the selected position, not the
                            // position itself.
                            new AsyncSetLanguageForSuggestionVoting(categories.get(selected_language_position).id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            Toast.makeText(getParentActivity(), LocaleController.getString("noInternet", R.string.noInternet), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            languageDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Saves the chosen voting language on the server; on status 200 it stores the id locally and
     * calls init, otherwise it reopens the language dialog.
     */
    private class AsyncSetLanguageForSuggestionVoting extends AsyncTask<Void, Void, Void> {

        private HTTPURLConnection service;
        private String response = "";
        private HashMap<String, String> postDataParams = new HashMap<>();
        private AlertDialog progressDialog = null;
        /**
         * Category id chosen in the dialog when the yes button was tapped.
         */
        private int lang_id;

        private AsyncSetLanguageForSuggestionVoting(int lang_id) {
            try {

                service = new HTTPURLConnection();
                this.lang_id = lang_id;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new AlertDialog(getParentActivity(), 3);
                progressDialog.setMessage(LocaleController.getString("please_wait", R.string.please_wait));
                progressDialog.setCancelable(true);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        protected Void doInBackground(Void... voids) {
            try {

                // Form fields: action saveAppUserLanguageId, the stored app user id and the chosen
                // language id.
                postDataParams.put("action", "saveAppUserLanguageId");
                int userid = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + appPrefs.getTelegramUserID());

                postDataParams.put("user_id", "" + userid);
                postDataParams.put("language_id", "" + lang_id);
                response = service.ServerData("https://translate.example", postDataParams, "POST");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (response != null && response.length() > 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    // Storing the id before init matters: init reads it into cate_id and uses it
                    // to lock the page spinner.
                    if (jsonObject.getInt("status") == 200) {

                        try {

                            appPrefs.setSuggestionVotingLanguageId(lang_id);
                            Toast.makeText(getParentActivity(), LocaleController.getString("lang_selected", R.string.lang_selected), Toast.LENGTH_SHORT).show();
                            init();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any other status shows the server msg and reopens the dialog so the user
                        // can choose again.
                        Toast.makeText(getParentActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        languageDialog.show();
                    }
                } else {
                    // An empty response also reopens the dialog, since no language has been saved
                    // yet.
                    Toast.makeText(getParentActivity(), LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred), Toast.LENGTH_SHORT).show();
                    languageDialog.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
