/*
 * Builds a screen that shows the user's referral code, saved neo address, suggestion and vote
 * counts, name and avatar, and links to the suggest and vote screens. On creation it gates the
 * screen in two steps: with no saved address it opens the address dialog, otherwise with no saved
 * language id it opens the language dialog, otherwise it calls init to fill and wire the views.
 * Each dialog's confirm button starts a background task that posts to the server; a status of 200
 * saves the value in AppPreference and moves on, address to the language step or init, and
 * language to init. The dialogs, their builders, the categories list and
 * selected_language_position are fragment fields shared by the dialog methods, the spinner adapter
 * and both tasks.
 */
package org.telegram.translateme.fragments;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.VicMacmessenger.AndroidUtilities;
import org.telegram.VicMacmessenger.ContactsController;
import org.telegram.VicMacmessenger.ImageLocation;
import org.telegram.VicMacmessenger.LocaleController;
import org.telegram.VicMacmessenger.R;
import org.telegram.VicMacmessenger.UserConfig;
import org.telegram.VicMacmessenger.browser.Browser;
import org.telegram.tgnet.TLRPC;
import org.telegram.translateme.AppPreference;
import org.telegram.translateme.Constants;
import org.telegram.translateme.HTTPURLConnection;
import org.telegram.translateme.Logs;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

/**
 * Fragment for the earn screen; all network work is done in the inner AsyncTask classes, whose
 * callbacks run on the UI thread and touch this fragment's views and dialogs directly.
 */
public class FragmentEarnTMN extends BaseFragment {

    /**
     * Filled by findViewByIDS from contentLayout and null until it runs, so init and the dialogs
     * must not be reached before it.
     */
    private TextView tv_referral, tv_suggest, tv_neo_address, tv_name, tv_suggestions_count, tv_votes_count, tv_vote_translations, tv_languages;
    private AppPreference appPrefs;
    private View contentLayout;
    private FrameLayout fml_neo_address;
    private LinearLayout ll_profile_pic;
    /**
     * Builders are created once per fragment and kept so later calls reuse the same inflated
     * dialog view; the dialogs are kept so the tasks can dismiss or reshow them after a request
     * finishes.
     */
    private AlertDialog.Builder languageDialogBuilder = null, neoAddressDialogBuilder = null, bannedDialogBuilder = null;
    private AlertDialog languageDialog = null, neoAddressDialog = null, bannedDialog = null;
    /**
     * Index into categories for the chosen language; set from the saved id when the language
     * dialog opens, updated by the spinner, and read when the confirm button is pressed.
     */
    private int selected_language_position = 0;

    /**
     * Rebuilt from the saved JSON each time the language dialog opens; SpinnerAdapter reads this
     * field directly for its count and labels.
     */
    private ArrayList<category> categories = new ArrayList<>();

    @Override
    public View createView(Context context) {
        try {
            Logs.e("SCREEN NAME : " + FragmentEarnTMN.class.getSimpleName());
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setAllowOverlayTitle(false);
            actionBar.setTitle(LocaleController.getString("suggest_and_vote", R.string.suggest_and_vote));

            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    if (id == -1) {
                        finishFragment();
                    }
                }
            });

            // Every saved value read below (address, language id, referral code, counts, ban flag)
            // comes from this preference object.
            appPrefs = new AppPreference(getParentActivity());

            FrameLayout layout = new FrameLayout(context);
            layout.setBackgroundColor(Color.WHITE);
            // fragmentView is set before anything that can throw, so if a later step fails this
            // white layout is still returned, possibly without contentLayout added.
            fragmentView = layout;

            // Inflated without a parent, so the root's layout attributes are not applied; addView
            // below gives it the FrameLayout's default params instead.
            contentLayout = LayoutInflater.from(context).inflate(R.layout.fragment_earn_tmn, null, false);

            // Has to run before any dialog or init, since both read the view fields it sets.
            findViewByIDS();

            // Gate order matters: the address is required before the language. For example, with
            // an empty saved address the address dialog opens as not cancelable, and closing it
            // finishes this fragment.
            if (appPrefs.getNeoAddress().length() == 0) {
                showNeoAddressDialog(false);
            } else {
                if (appPrefs.getSuggestionVotingLanguageId() == 0) {
                    showChangeLanguageDialog(false);
                } else {
                    init();
                }
            }

            // The layout is added even while a gate dialog is open; until init runs, the buttons
            // have no listeners and the address frame keeps the visibility from the XML.
            layout.addView(contentLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fragmentView;
    }

    /**
     * A lookup that finds no view leaves its field null, which surfaces later as an exception
     * caught inside init or a dialog method.
     */
    private void findViewByIDS() {
        try {
            tv_referral = contentLayout.findViewById(R.id.tv_suggest_referral);
            tv_suggest = contentLayout.findViewById(R.id.tv_suggest_translation);
            tv_neo_address = contentLayout.findViewById(R.id.tv_neo_address);
            fml_neo_address = contentLayout.findViewById(R.id.fml_neo_address);
            tv_name = contentLayout.findViewById(R.id.tv_name);
            tv_suggestions_count = contentLayout.findViewById(R.id.tv_suggestions_count);
            tv_votes_count = contentLayout.findViewById(R.id.tv_votes_count);
            ll_profile_pic = contentLayout.findViewById(R.id.ll_profile_pic);
            tv_vote_translations = contentLayout.findViewById(R.id.tv_vote_translations);
            tv_languages = contentLayout.findViewById(R.id.tv_languages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can run more than once, from createView and again after either task succeeds, so every step
     * here replaces state rather than adding to it: listeners are reassigned and the avatar
     * container is cleared first.
     */
    private void init() {
        try {
            // The ban flag is read at click time, so a flag saved after init still takes effect
            // without calling init again.
            tv_suggest.setOnClickListener(view -> {
                if (appPrefs.isBannedForSuggestion()) {
                    showBannedForSuggestionDialog();
                } else {
                    presentFragment(new FragmentSuggest());
                }
            });

            tv_referral.setOnClickListener(view -> {
                try {
                    Constants.shareReferralCode(getParentActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // The saved referral code is substituted into the localized my_referral_code format
            // string.
            tv_referral.setText(LocaleController.formatString("my_referral_code", R.string.my_referral_code, appPrefs.getReferralCode()));

            // The address frame is only made visible here, after both gate steps have passed, and
            // tapping it reopens the address dialog in cancelable mode.
            fml_neo_address.setVisibility(View.VISIBLE);
            fml_neo_address.setOnClickListener(view -> {
                try {
                    showNeoAddressDialog(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            tv_neo_address.setText(appPrefs.getNeoAddress());
            tv_suggestions_count.setText(appPrefs.getSuggestionCount());
            tv_votes_count.setText(appPrefs.getVotesCount());

            // Takes the logged-in user of this fragment's account; a null user would throw here
            // and skip the rest of init, including the language and voting listeners.
            TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();
            String userName = ContactsController.formatName(user.first_name, user.last_name);
            tv_name.setText(userName);

            // The drawable draws the user's initials on the themed color and serves as the
            // placeholder until the photo loads.
            AvatarDrawable avatarDrawable = new AvatarDrawable(user);
            avatarDrawable.setColor(Theme.getColor("avatar_backgroundInProfileBlue"));

            BackupImageView backupImageView = new BackupImageView(getParentActivity());
            // Radius of 32 dp, converted to pixels for the current screen density.
            backupImageView.getImageReceiver().setRoundRadius(AndroidUtilities.dp(32));

            backupImageView.setImage(ImageLocation.getForUser(user, 0), "50_50", avatarDrawable, user);

            // Clearing first keeps a single avatar when init runs again after a task succeeds.
            ll_profile_pic.removeAllViews();
            ll_profile_pic.addView(backupImageView);

            // Opens the language dialog as cancelable, so closing it only dismisses it instead of
            // leaving the screen.
            tv_languages.setOnClickListener(view -> {
                try {
                    showChangeLanguageDialog(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Voting uses the same ban flag as suggesting; a banned user gets the banned dialog
            // for both entry points.
            tv_vote_translations.setOnClickListener(view -> {
                try {
                    if (appPrefs.isBannedForSuggestion()) {
                        showBannedForSuggestionDialog();
                    } else {
                        presentFragment(new FragmentVoting());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when any network the system reports is in the CONNECTED state; it checks link
     * state only, not whether the server can be reached, and returns false when the service or its
     * list is null.
     */
    private boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) getParentActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo networkInfo : info) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * When is_cancelable is false (the first-run gate), back and outside taps cannot dismiss the
     * dialog and the close button also finishes the fragment; when true it behaves as a plain
     * editor for the saved address.
     */
    private void showNeoAddressDialog(boolean is_cancelable) {
        try {
            if (neoAddressDialog == null) {
                ViewGroup root = getParentActivity().findViewById(android.R.id.content);
                View dialogView = LayoutInflater.from(getParentActivity()).inflate(R.layout.dialog_enter_neo_address, root, false);
                neoAddressDialogBuilder = new AlertDialog.Builder(getParentActivity());
                neoAddressDialogBuilder.setView(dialogView);
            }

            // A fresh dialog is created from the kept builder on each call and stored in the
            // field, so the close handler and AsyncSetNeoAddress always dismiss the newest one.
            neoAddressDialog = neoAddressDialogBuilder.create();
            neoAddressDialog.setCancelable(is_cancelable);
            neoAddressDialog.show();
            // Keeps the soft keyboard hidden when the dialog first appears, even though it
            // contains a text field.
            neoAddressDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            Window window = neoAddressDialog.getWindow();
            // Set after show, once the window exists; the dialog spans the screen width and is
            // centered vertically.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);

            // The views are looked up only after show, since the dialog content is attached then;
            // on first run the field is prefilled with an empty saved address.
            final EditText edt_neo_address = neoAddressDialog.findViewById(R.id.edt_neo_address);
            edt_neo_address.setText(appPrefs.getNeoAddress());
            TextView tv_neo_msg = neoAddressDialog.findViewById(R.id.tv_neo_msg);

            // The span below covers characters 26 to 36 of neo_msg. Every translation of that
            // string needs at least 36 characters, or setSpan throws and the close and submit
            // handlers are never attached.
            String txt = getParentActivity().getString(R.string.neo_msg);
            SpannableString ss = new SpannableString(txt);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens the address named by the neotracker_url string resource in the app's
                    // browser helper.
                    Browser.openUrl(getParentActivity(), LocaleController.getString("neotracker_url", R.string.neotracker_url));
                }
            };

            // Characters 26..36 of the message act as a link to the tracker page
            ss.setSpan(clickableSpan, 26, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_neo_msg.setText(ss);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps; without it the
            // text shows but the link does nothing.
            tv_neo_msg.setMovementMethod(LinkMovementMethod.getInstance());

            neoAddressDialog.findViewById(R.id.cardview_dna_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    neoAddressDialog.dismiss();
                    // In gate mode, closing without saving leaves the screen, because the rest of
                    // it needs an address.
                    if (!is_cancelable) {
                        finishFragment();
                    }
                }
            });

            neoAddressDialog.findViewById(R.id.cardview_dna_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Blank or whitespace-only input is rejected with a toast; otherwise the
                    // trimmed text is sent, so an entry of "  abc " is saved as "abc".
                    if (edt_neo_address.getText().toString().trim().length() == 0) {
                        Toast.makeText(getParentActivity(), LocaleController.getString("enter_neo_address", R.string.enter_neo_address), Toast.LENGTH_SHORT).show();
                    } else {
                        AndroidUtilities.hideKeyboard(edt_neo_address);

                        // Without a connection only a toast is shown and the dialog stays open for
                        // another try.
                        if (isConnectingToInternet()) {
                            // Runs on the shared thread pool rather than the serial executor, so
                            // it does not wait behind other queued AsyncTasks.
                            new AsyncSetNeoAddress(edt_neo_address.getText().toString().trim()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            Toast.makeText(getParentActivity(), LocaleController.getString("noInternet", R.string.noInternet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onFragmentCreate() {
        // Always allows the fragment to be created; no setup happens before createView.
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    /**
     * Populates categories from the saved JSON and shows a spinner of names; confirming sends the
     * id at the selected position to the server. When is_cancelable is false, the close button
     * also finishes the fragment.
     */
    private void showChangeLanguageDialog(boolean is_cancelable) {
        try {
            // The saved value must be a JSON array of objects with "name" and "id"; a parse
            // failure is caught at the end, so no dialog is shown.
            JSONArray jsonArray = new JSONArray(appPrefs.getCategoryListForSuggestion());

            categories = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                int id = jsonObject.getInt("id");
                categories.add(new category(name, id));

                // Records the spinner position of the saved language id. For example, with ids 5
                // then 8 and a saved id of 8, selected_language_position becomes 1.
                if (id == appPrefs.getSuggestionVotingLanguageId()) {
                    selected_language_position = i;
                    break;
                }
            }

            if (languageDialog == null) {
                ViewGroup root = getParentActivity().findViewById(android.R.id.content);
                // The activity's content root is made transparent along with the dialog view, so
                // only the dialog layout's own drawing shows behind its content.
                root.setBackgroundColor(Color.TRANSPARENT);

                View dialogView = LayoutInflater.from(getParentActivity()).inflate(R.layout.dialog_select_language_for_suggestion, root, false);
                dialogView.setBackgroundColor(Color.TRANSPARENT);

                languageDialogBuilder = new AlertDialog.Builder(getParentActivity());
                languageDialogBuilder.setView(dialogView);
            }

            languageDialog = languageDialogBuilder.create();
            languageDialog.setCancelable(is_cancelable);
            languageDialog.show();
            languageDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            Spinner spinner = languageDialog.findViewById(R.id.spinner_languages);
            SpinnerAdapter adapter = new SpinnerAdapter(getParentActivity());

            languageDialog.findViewById(R.id.cardview_dslfs_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    languageDialog.dismiss();
                    if (!is_cancelable) {
                        finishFragment();
                    }
                }
            });

            spinner.setAdapter(adapter);
            // Preselects the saved language; on first run the saved id is 0 and the position keeps
            // its previous value.
            spinner.setSelection(selected_language_position);

            // Once a language is saved the spinner is locked, so reopening the dialog only shows
            // the current choice and confirming resends that same id.
            if (appPrefs.getSuggestionVotingLanguageId() != 0) {
                spinner.setEnabled(false);
            }

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                    // Only stores the index; nothing is sent until the confirm button is pressed.
                    selected_language_position = pos;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Unlike the address dialog, this one is dismissed before its request starts, and shown
            // again when the save fails. Without a connection it stays open.
            languageDialog.findViewById(R.id.cardview_dslfs_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isConnectingToInternet()) {
                        languageDialog.dismiss();
                        // The id is taken from the category at the stored position, not the
                        // position itself, so it matches the server's language ids.
                        new AsyncSetLanguageForSuggestionVoting(categories.get(selected_language_position).id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast.makeText(getParentActivity(), LocaleController.getString("noInternet", R.string.noInternet), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            languageDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a one-button notice using the shared dialog_normal layout; the second button is hidden
     * and the dialog cannot be cancelled, so the dismiss button is the only way to close it.
     */
    private void showBannedForSuggestionDialog() {
        try {
            if (bannedDialog == null) {
                ViewGroup root = getParentActivity().findViewById(android.R.id.content);
                View dialogView = LayoutInflater.from(getParentActivity()).inflate(R.layout.dialog_normal, root, false);
                bannedDialogBuilder = new AlertDialog.Builder(getParentActivity());
                bannedDialogBuilder.setView(dialogView);
            }

            // As with the other dialogs, a new dialog is created from the kept builder each time,
            // and its texts are set after show because the views are attached then.
            bannedDialog = bannedDialogBuilder.create();
            bannedDialog.show();

            TextView tv_d_title, tv_d_msg, tv_d_yes;

            tv_d_title = bannedDialog.findViewById(R.id.tv_d_title);
            tv_d_msg = bannedDialog.findViewById(R.id.tv_d_msg);
            tv_d_yes = bannedDialog.findViewById(R.id.tv_d_yes);

            tv_d_title.setText(LocaleController.getString("banned", R.string.banned));
            tv_d_msg.setText(LocaleController.getString("ban_suggestion_message", R.string.ban_suggestion_message));
            tv_d_yes.setText(LocaleController.getString("dismiss", R.string.dismiss));

            bannedDialog.findViewById(R.id.cardview_d_yes).setOnClickListener(view -> {
                bannedDialog.dismiss();
            });

            bannedDialog.findViewById(R.id.cardview_d_no).setVisibility(View.GONE);
            bannedDialog.setCancelable(false);
            bannedDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the fragment's categories field on every call rather than holding a copy, so it
     * follows whichever list showChangeLanguageDialog built last.
     */
    public class SpinnerAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;

        public SpinnerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the category; callers needing the data index into
            // categories themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ListContent holder;

            // Rows are recycled: a new row is inflated only when the spinner passes no view, and
            // the ListContent tag saves repeating the findViewById on reuse.
            if (view == null) {
                mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.row_textview, null);
                holder = new ListContent();

                holder.text = view.findViewById(R.id.textView1);
                view.setTag(holder);
            } else {
                holder = (ListContent) view.getTag();
            }

            holder.text.setText(categories.get(position).name);

            return view;
        }
    }

    /**
     * Holder stored as the row's tag so a recycled row's label can be found without another
     * lookup.
     */
    private static class ListContent {
        TextView text;
    }

    /**
     * Posts the entered address with the "saveNeoAddress" action; on status 200 it saves the
     * address locally, closes the address dialog and advances to the language step or init.
     */
    private class AsyncSetNeoAddress extends AsyncTask<Void, Void, Void> {
        private HTTPURLConnection service;
        private String response = "", neo_address = "";
        private HashMap<String, String> postDataParams = new HashMap<>();
        private AlertDialog progressDialog = null;
        /**
         * A separate preference instance from the fragment's, used for reading the user id and
         * saving the address.
         */
        private AppPreference appPrefs;

        private AsyncSetNeoAddress(String str_neo_address) {
            try {
                service = new HTTPURLConnection();
                appPrefs = new AppPreference(getParentActivity());
                neo_address = str_neo_address;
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
                // The progress dialog is cancelable, but cancelling it only hides it; the request
                // keeps running and onPostExecute still runs.
                progressDialog = new AlertDialog(getParentActivity(), 3);
                progressDialog.setMessage(LocaleController.getString("please_wait", R.string.please_wait));
                progressDialog.setCancelable(true);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                postDataParams.put("action", "saveNeoAddress");
                // The server-side user id is read from a preference whose key is
                // Constants.TRANSLATEME_USERID joined with getTelegramUserID().
                int user_id = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + appPrefs.getTelegramUserID());
                postDataParams.put("user_id", "" + user_id);
                postDataParams.put("neo_address", neo_address);

                // Any failure here is only logged and leaves response empty, which onPostExecute
                // turns into the generic error toast.
                response = service.ServerData("https://api.service.example", postDataParams, "POST");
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

                // The server's "msg" is shown whatever the status; only status 200 saves the
                // address, and any other status leaves the dialog open so the user can correct and
                // resubmit.
                if (response != null && response.length() > 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    Toast.makeText(getParentActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        try {
                            appPrefs.setNeoAddress(neo_address);

                            neoAddressDialog.dismiss();

                            // The same gate as in createView: a missing language id opens the
                            // language dialog as not cancelable, otherwise the screen is filled.
                            if (appPrefs.getSuggestionVotingLanguageId() == 0) {
                                showChangeLanguageDialog(false);
                            } else {
                                init();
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
     * Holds one entry of the saved language list: its display name for the spinner and the id sent
     * to the server.
     */
    private class category {
        String name = "";
        int id;

        private category(String name, int id) {
            this.name = name;
            this.id = id;
        }
    }

    /**
     * Posts the chosen language id with the "saveAppUserLanguageId" action; it reads the
     * fragment's appPrefs rather than keeping its own.
     */
    private class AsyncSetLanguageForSuggestionVoting extends AsyncTask<Void, Void, Void> {
        private int lang_id;
        private HTTPURLConnection service;
        private String response = "";
        private HashMap<String, String> postDataParams = new HashMap<>();
        private AlertDialog progressDialog = null;

        private AsyncSetLanguageForSuggestionVoting(int lang) {
            try {
                service = new HTTPURLConnection();
                lang_id = lang;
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
        protected Void doInBackground(Void... arg0) {
            try {
                postDataParams.put("action", "saveAppUserLanguageId");
                int user_id = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + appPrefs.getTelegramUserID());
                postDataParams.put("user_id", "" + user_id);
                // The id is sent as a string, matching the other post fields.
                postDataParams.put("language_id", "" + lang_id);
                response = service.ServerData("https://api.service.example", postDataParams, "POST");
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
                    JSONObject jsonObject = new JSONObject(response);

                    int status = jsonObject.getInt("status");
                    // On success the id is saved, which also locks the spinner the next time the
                    // dialog opens, and init fills the screen.
                    if (status == 200) {
                        try {
                            appPrefs.setSuggestionVotingLanguageId(lang_id);
                            Toast.makeText(getParentActivity(), LocaleController.getString("lang_selected", R.string.lang_selected), Toast.LENGTH_SHORT).show();
                            init();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getParentActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // The language dialog was dismissed before the request, so on a failed
                        // save the same instance is shown again, keeping its listeners and
                        // selection for a retry.
                        languageDialog.show();
                    }
                } else {
                    Toast.makeText(getParentActivity(), LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred), Toast.LENGTH_SHORT).show();
                    // An empty response, from a network or server failure, also brings the dialog
                    // back so the choice can be sent again.
                    languageDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
