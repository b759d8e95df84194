/*
 * Shows a screen where the user picks a language category once, then goes through pairs of
 * server-supplied sentences (an English original and a machine translation) and types their own
 * translation for each. createView reads the stored category list, then either opens the language
 * dialog, whose save task stores the choice and calls init, or calls init directly when a language
 * is already saved. init wires the Next and Skip cards and starts the first fetch; after that,
 * AsyncGetSuggestions and AsyncSendSuggest alternate through the shared batch list, the current
 * position, the sent flag and the per-category offsets. setSuggestionData is the single place that
 * moves the position and redraws the sentence views.
 */
package org.telegram.translateme.fragments;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.FrameLayout;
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

@SuppressWarnings({"FieldCanBeLocal", "unused", "SpellCheckingInspection"})
public class FragmentSuggest extends BaseFragment {

    // Filled once in createView from stored JSON, in array order. A position in this list is the
    // same as the row position in both spinners, and selected_language_position indexes it.
    private ArrayList<category> categories = new ArrayList<>();
    // The current batch from the last fetch. Each AsyncGetSuggestions clears it when the task is
    // constructed, before its request runs, and refills it only on status 200.
    private ArrayList<suggestions> suggestionsArrayList = new ArrayList<>();
    // Index of the item on screen, where -1 means none yet. setSuggestionData increments before
    // reading, so the first call after a fetch shows index 0.
    private int curr_suggestion_position = -1;

    private TextView tv_original_msg_code,
            tv_original_msg,
            tv_translated_msg_code,
            tv_translated_msg,
            tv_no_suggestion_found;

    // Category whose items are fetched and whose offset is bumped on skip. It is 0 until init
    // copies the saved language id into it.
    private int cate_id = 0;
    private String cate_name = "";
    private CardView cardview_next_question,
            cardview_skip;

    private AppPreference appPrefs;
    // Switches what the Next card does: false means it submits the typed text, true means the
    // current item was accepted and a tap fetches a new batch instead.
    private boolean is_already_sent_suggestion = false;
    private EditText edt_suggestion;
    //This hashmap is used to maintain the offset for each category
    private HashMap<Integer, Integer> offsets = new HashMap<>();

    private Spinner spinner;
    // Index into categories of the chosen language. createView sets it from the saved id, the
    // dialog spinner overwrites it, and init and setSuggestionData read it for the main spinner
    // and the translation label.
    private int selected_language_position = 0;

    // Every fetch that finishes sets this back to null in onPostExecute, not only the instance
    // stored here.
    private AsyncGetSuggestions pendingGetSuggestions = null;
    // Kept as a field so AsyncSetLanguageForSuggestionVoting can show it again after a failed
    // save.
    private AlertDialog languageDialog = null;
    private AlertDialog.Builder languageDialogBuilder = null;

    private View layoutSuggest;

    // Builds the white root frame, loads the categories and picks the first step: the language
    // dialog when none is saved, otherwise init.
    @Override
    public View createView(Context context) {

        try {
            int i;
            Logs.e("SCREEN NAME : " + FragmentSuggest.class.getSimpleName());

            appPrefs = new AppPreference(getParentActivity());

            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setAllowOverlayTitle(false);
            actionBar.setTitle(LocaleController.getString("suggest", R.string.suggest));
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    if (id == -1) {
                        finishFragment();
                    }
                }
            });

            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setBackgroundColor(Color.WHITE);
            // fragmentView is assigned before parsing. If the stored JSON cannot be parsed, the
            // exception skips the views and the addView call, and an empty white frame is
            // returned.
            fragmentView = frameLayout;

            layoutSuggest = LayoutInflater.from(context).inflate(R.layout.fragment_suggest, null, false);
            JSONArray jsonArray = new JSONArray(appPrefs.getCategoryListForSuggestion());
            for (i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                int id = jsonObject.getInt("id");
                categories.add(new category(name, id));

                // If no category matches the saved id, including when none is saved (id 0), the
                // position stays 0 and the first category is preselected.
                if (id == appPrefs.getSuggestionVotingLanguageId())
                    selected_language_position = i;


            }

            // Must run before init or the dialog path, because both use spinner and the card views
            // found here.
            findViewIDS();

            // A saved id of 0 means no language has been chosen yet. Nothing is fetched on that
            // path until the server accepts a choice and the save task calls init.
            if (appPrefs.getSuggestionVotingLanguageId() == 0) {
                showChangeLanguageDialog();
            } else {

                init();
            }

            frameLayout.addView(layoutSuggest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fragmentView;
    }

    // Binds the view fields from the inflated layout; a missing id leaves that field null.
    private void findViewIDS() {
        try {
            spinner = layoutSuggest.findViewById(R.id.spinner_categories);
            tv_original_msg_code = layoutSuggest.findViewById(R.id.tv_original_msg_code);
            tv_original_msg = layoutSuggest.findViewById(R.id.tv_original_msg);
            tv_translated_msg_code = layoutSuggest.findViewById(R.id.tv_translated_msg_code);
            tv_translated_msg = layoutSuggest.findViewById(R.id.tv_translated_msg);
            tv_no_suggestion_found = layoutSuggest.findViewById(R.id.tv_no_suggestion_found);
            edt_suggestion = layoutSuggest.findViewById(R.id.edt_suggestion);
            cardview_next_question = layoutSuggest.findViewById(R.id.cardview_next_question);
            cardview_skip = layoutSuggest.findViewById(R.id.cardview_skip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Runs from createView when a language is already saved, or from the save task after one is
    // stored. Each call attaches new listeners and starts exactly one fetch.
    private void init() {
        try {

            cate_id = appPrefs.getSuggestionVotingLanguageId();
            SpinnerAdapter adapter = new SpinnerAdapter(getParentActivity());
            spinner.setAdapter(adapter);
            spinner.setSelection(selected_language_position);

            // Once a language is saved, the main spinner only displays it and cannot be changed
            // from this screen.
            if (appPrefs.getSuggestionVotingLanguageId() != 0)
                spinner.setEnabled(false);

            cardview_next_question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (is_already_sent_suggestion) {  //If user already sent suggestion then goto next question
                            if (isConnectingToInternet()) {
                                new AsyncGetSuggestions().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else
                                Toast.makeText(getParentActivity(), LocaleController.getString("noInternet", R.string.noInternet), Toast.LENGTH_SHORT).show();
                        } else {
                            // Blank input, and input equal to the English sentence ignoring case
                            // and outer spaces, are rejected locally, so no request is made.
                            if (edt_suggestion.getText().toString().trim().length() == 0)
                                Toast.makeText(getParentActivity(), LocaleController.getString("suggestion_error", R.string.suggestion_error), Toast.LENGTH_SHORT).show();
                            else if (edt_suggestion.getText().toString().trim().equalsIgnoreCase(tv_original_msg.getText().toString().trim()))
                                Toast.makeText(getParentActivity(), LocaleController.getString("do_not_copy_sentence", R.string.do_not_copy_sentence), Toast.LENGTH_SHORT).show();
                            else {
                                if (isConnectingToInternet()) {
                                    new AsyncSendSuggest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else
                                    Toast.makeText(getParentActivity(), LocaleController.getString("noInternet", R.string.noInternet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cardview_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // With another item left in the batch it is shown without a request;
                        // otherwise a new batch is fetched. Both branches add one to this
                        // category's offset first. For example, two skips in category 5 leave
                        // offsets {5=2}, and the next fetch sends offset 2.
                        if (curr_suggestion_position + 1 < suggestionsArrayList.size()) { //Skip current question and show next question
                            if (offsets.containsKey(cate_id))
                                offsets.put(cate_id, offsets.get(cate_id) + 1);
                            else
                                offsets.put(cate_id, 1);

                            // The new item has not been answered, so Next goes back to submitting.
                            is_already_sent_suggestion = false;
                            setSuggestionData();
                        } else {
                            if (isConnectingToInternet()) { //User already answered all the question --> So load new question - OFFSET
                                if (offsets.containsKey(cate_id))
                                    offsets.put(cate_id, offsets.get(cate_id) + 1);
                                else
                                    offsets.put(cate_id, 1);

                                // The task reads the offset in its constructor, so the increment
                                // above must happen before this line.
                                new AsyncGetSuggestions().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else
                                Toast.makeText(getParentActivity(), LocaleController.getString("noInternet", R.string.noInternet), Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // First fetch for the saved category. It runs without the connectivity check, and it
            // sends offset 0 when no skip has been recorded for this category.
            new AsyncGetSuggestions().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // An empty batch hides the sentence area and both cards and shows the empty notice. Otherwise
    // it clears the input and fills the labels and both sentences for the new position. The
    // callers check the bound first, except after a fetch, where the position was reset to -1.
    @SuppressLint("SetTextI18n")
    private void setSuggestionData() {
        try {
            curr_suggestion_position++;
            if(suggestionsArrayList.size()==0) {
                tv_no_suggestion_found.setVisibility(View.VISIBLE);
                layoutSuggest.findViewById(R.id.scrl_suggest).setVisibility(View.GONE);
                cardview_next_question.setVisibility(View.GONE);
                cardview_skip.setVisibility(View.GONE);
            }
            else {
                layoutSuggest.findViewById(R.id.scrl_suggest).setVisibility(View.VISIBLE);
                cardview_next_question.setVisibility(View.VISIBLE);
                cardview_skip.setVisibility(View.VISIBLE);
                tv_no_suggestion_found.setVisibility(View.GONE);
                edt_suggestion.setText("");
                suggestions suggestion = suggestionsArrayList.get(curr_suggestion_position);
                // The label comes from the language chosen in the spinner, not from the item's own
                // category_id.
                cate_name = categories.get(selected_language_position).name;
                tv_original_msg_code.setText("English Message");
                tv_translated_msg_code.setText(cate_name + " Translation (Computer Generated)");
                tv_original_msg.setText(suggestion.original_message);
                tv_translated_msg.setText(suggestion.translated_message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Adapter shared by the main spinner and the dialog spinner, with one text row per category.
    // BaseAdapter's getDropDownView calls getView, so the dropdown rows use the same layout.
    public class SpinnerAdapter extends BaseAdapter {

        Context context;
        private LayoutInflater mInflater;

        public SpinnerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the category; callers use the position to
            // index categories.
            return position;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ListContent holder;
            // A recycled row already carries its holder in the tag, so only new rows are inflated
            // and looked up.
            if (convertView == null) {

                mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.row_textview, null);
                holder = new ListContent();
                holder.text = convertView.findViewById(R.id.textView1);
                convertView.setTag(holder);
            } else {
                holder = (ListContent) convertView.getTag();
            }
            holder.text.setText(categories.get(position).name);
            return convertView;
        }

        private class ListContent {

            TextView text;

        }
    }

    // Returns true when any network reported by the system is CONNECTED. A null manager or a null
    // array gives false.
    private boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getParentActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo anInfo : info) {
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Fetches one batch for cate_id at its current offset. Building the task already empties the
    // list and resets the position on the calling thread, so the old batch is gone even if the
    // request then fails.
    private class AsyncGetSuggestions extends AsyncTask<Void, Void, Void> {
        String response = "";
        HashMap<String, String> postDataParams = new HashMap<String, String>();
        private HTTPURLConnection service;
        private AlertDialog progressDialog = null;
        private int offset = 0;

        private AsyncGetSuggestions() {
            try {
                service = new HTTPURLConnection();

                //Clear previous data to show current data
                suggestionsArrayList.clear();
                curr_suggestion_position = -1;

                // The offset is captured here, not when the request runs, so a skip that happens
                // after construction does not change this request.
                if (offsets.containsKey(cate_id))
                    offset = offsets.get(cate_id);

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
                // The dialog is cancelable, but no cancel listener is set, so dismissing it leaves
                // the task running.
                progressDialog = new AlertDialog(getParentActivity(), 3);
                progressDialog.setMessage(LocaleController.getString("please_wait", R.string.please_wait));
                progressDialog.setCancelable(true);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                postDataParams.put("action", "getSuggestionListByCategoryId");
                int user_id = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + appPrefs.getTelegramUserID());
                postDataParams.put("user_id", user_id + "");
                postDataParams.put("category_id", cate_id + "");
                postDataParams.put("offset", offset + "");

                response = service.ServerData("https://translate.server.example", postDataParams, "POST");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Cleared before anything that can throw, so the guard in AsyncSendSuggest is
                // released even for a response that cannot be parsed.
                pendingGetSuggestions = null;
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (response != null && response.length() > 0) {
                    JSONObject json = new JSONObject(response);
                    // Both 200 and 300 reset the flag so that Next submits again; only 200 is read
                    // for items.
                    if (json.getInt("status") == 200 || json.getInt("status") == 300) {
                        is_already_sent_suggestion = false;
                    }

                    if (json.getInt("status") == 200) //success
                    {
                        try {
                            JSONArray suggestion = json.getJSONArray("suggestion");
                            if (suggestion.length() > 0) {
                                for (int i = 0; i < suggestion.length(); i++) {
                                    JSONObject object = suggestion.getJSONObject(i);
                                    String original_message = object.getString("original_message");
                                    String translated_message = object.getString("translated_message");
                                    int category_id = object.getInt("category_id");
                                    int id = object.getInt("id");
                                    // Items keep server order. If one entry is malformed, the
                                    // entries added before it stay in the list and are still
                                    // shown.
                                    suggestionsArrayList.add(new suggestions(original_message, translated_message, id, category_id));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Runs for any parseable response. With the list already cleared, a 300 or any
                    // other status shows the empty notice; with items, the position moves from -1
                    // to 0.
                    setSuggestionData();

                } else {
                    // On an empty response the list stays cleared and setSuggestionData is not
                    // called, so the sentences from before stay on screen.
                    Toast.makeText(getParentActivity(), LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Posts the user's translation for the item on screen, then shows the next item or fetches a
    // new batch.
    private class AsyncSendSuggest extends AsyncTask<Void, Void, Void> {
        String response = "";
        HashMap<String, String> postDataParams = new HashMap<String, String>();
        private HTTPURLConnection service;
        private AlertDialog progressDialog = null;
        private suggestions suggestion;
        private String str_suggestion = "";

        /**
         * The item and the trimmed text are captured on the UI thread when the task is built, so
         * edits made while the request runs do not change what is sent. If the position has no
         * item, suggestion stays null and doInBackground fails before sending. The empty response then
         * ends in the error toast.
         */
        private AsyncSendSuggest() {
            try {
                service = new HTTPURLConnection();
                suggestion = suggestionsArrayList.get(curr_suggestion_position);
                str_suggestion = edt_suggestion.getText().toString().trim();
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

        @Override
        protected Void doInBackground(Void... params) {
            try {
                postDataParams.put("action", "addAppUserSuggestion");
                int user_id = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + appPrefs.getTelegramUserID());
                postDataParams.put("user_id", user_id + "");
                // message_id is the server id of the item, stored when the batch was parsed.
                postDataParams.put("message_id", suggestion.message_id + "");
                postDataParams.put("original_message", suggestion.original_message);
                postDataParams.put("translation_message", str_suggestion);
                postDataParams.put("category_id", suggestion.category_id + "");

                response = service.ServerData("https://translate.server.example", postDataParams, "POST");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (response != null && response.length() > 0) {
                    JSONObject json = new JSONObject(response);
                    // Status 300 also marks the item as sent, but only 200 moves on. After a 300
                    // the flag stays true, so the next tap on Next fetches a new batch rather than
                    // resubmitting.
                    if (json.getInt("status") == 200 || json.getInt("status") == 300) {
                        is_already_sent_suggestion = true;
                    }
                    // A response without "msg" throws here, and the outer catch then skips moving
                    // to the next item.
                    Toast.makeText(getParentActivity(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                    if (json.getInt("status") == 200) { //success

                        try {
                            // With a further item in the batch, it is shown at once and the flag
                            // is reset. At the end of the batch a new fetch starts instead, and
                            // that fetch resets the flag when it returns 200 or 300. When offline,
                            // the flag stays true, so a later tap on Next fetches.
                            if (curr_suggestion_position + 1 < suggestionsArrayList.size()) {
                                is_already_sent_suggestion = false;
                                setSuggestionData();
                            } else {
                                if (isConnectingToInternet()) {
                                    // pendingGetSuggestions is assigned only here and cleared in
                                    // its onPostExecute, so this path starts at most one fetch
                                    // until that one finishes. The other call sites start tasks
                                    // without this check.
                                    if (pendingGetSuggestions == null) {
                                        pendingGetSuggestions = new AsyncGetSuggestions();
                                        pendingGetSuggestions.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                } else
                                    Toast.makeText(getParentActivity(), LocaleController.getString("noInternet", R.string.noInternet), Toast.LENGTH_SHORT).show();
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

    // Saves the chosen category id on the server as the user's language. Only on status 200 is the
    // id stored locally and init run, which starts the first fetch.
    private class AsyncSetLanguageForSuggestionVoting extends AsyncTask<Void, Void, Void> {
        String response = "";
        HashMap<String, String> postDataParams = new HashMap<String, String>();
        private HTTPURLConnection service;
        private AlertDialog progressDialog = null;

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

        @Override
        protected Void doInBackground(Void... params) {
            try {
                postDataParams.put("action", "saveAppUserLanguageId");
                int user_id = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + appPrefs.getTelegramUserID());
                postDataParams.put("user_id", user_id + "");
                postDataParams.put("language_id", lang_id + "");

                response = service.ServerData("https://translate.server.example", postDataParams, "POST");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (response != null && response.length() > 0) {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("status") == 200) //success
                    {
                        try {
                            // Stored before init runs, because init reads cate_id and the spinner
                            // state from the preference.
                            appPrefs.setSuggestionVotingLanguageId(lang_id);//Save language
                            Toast.makeText(getParentActivity(), LocaleController.getString("lang_selected", R.string.lang_selected), Toast.LENGTH_SHORT).show();
                            init();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getParentActivity(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                        // The Yes handler dismissed the dialog before this task started, so
                        // showing it again lets the user pick and retry. Both failure paths use
                        // languageDialog, which showChangeLanguageDialog has set before this task
                        // can run.
                        languageDialog.show();
                    }
                } else {
                    Toast.makeText(getParentActivity(), LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred), Toast.LENGTH_SHORT).show();
                    languageDialog.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // The builder is made only while languageDialog is still null. Later calls build a new dialog
    // from the same builder and view.
    private void showChangeLanguageDialog() {
        try {
            if (languageDialog == null) {
                ViewGroup root = getParentActivity().findViewById(android.R.id.content);
                root.setBackgroundColor(Color.TRANSPARENT);
                View view = LayoutInflater.from(getParentActivity()).inflate(R.layout.dialog_select_language_for_suggestion, root, false);
                view.setBackgroundColor(Color.TRANSPARENT);
                languageDialogBuilder = new AlertDialog.Builder(getParentActivity());
                languageDialogBuilder.setView(view);

            }

            languageDialog = languageDialogBuilder.create();
            // Not cancelable, and the close card is hidden below, so within this dialog only the
            // Yes handler closes it.
            languageDialog.setCancelable(false);
            languageDialog.show();
            languageDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Spinner spinner = languageDialog.findViewById(R.id.spinner_languages);

            SpinnerAdapter adapter = new SpinnerAdapter(getParentActivity());

            languageDialog.findViewById(R.id.cardview_dslfs_close).setVisibility(View.GONE);
            languageDialog.findViewById(R.id.cardview_dslfs_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    languageDialog.dismiss();
                }
            });

            spinner.setAdapter(adapter);
            // Preselects the category matching the saved id, or the first one when none matched.
            spinner.setSelection(selected_language_position);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Writes the shared index that the Yes handler, init and setSuggestionData
                    // read later.
                    selected_language_position = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            languageDialog.findViewById(R.id.cardview_dslfs_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Offline taps keep the dialog open and show a toast. Online taps close it
                        // and send the id of the category at the selected position.
                        if (isConnectingToInternet()) {
                            languageDialog.dismiss();
                            new AsyncSetLanguageForSuggestionVoting(categories.get(selected_language_position).id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else
                            Toast.makeText(getParentActivity(), LocaleController.getString("noInternet", R.string.noInternet), Toast.LENGTH_SHORT).show();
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

    @SuppressWarnings({"WeakerAccess", "ConstantConditions"})
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();

    }

    // One entry of the stored category list. Its id is saved as the voting language and sent as
    // category_id when fetching.
    private class category {
        String name = "";
        int id;

        public category(String name, int id) {
            this.name = name;
            this.id = id;
        }
    }

    // One item of a fetched batch. message_id holds the item's server id and is sent back with the
    // user's translation, along with category_id.
    private class suggestions {
        int message_id;
        String original_message = "";
        String translated_message = "";
        int category_id;


        public suggestions(String original_message, String translated_message, int message_id, int category_id) {
            this.message_id = message_id;
            this.original_message = original_message;
            this.translated_message = translated_message;
            this.category_id = category_id;
        }
    }

}
