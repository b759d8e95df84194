/*
 * Shows the signed-in user's TMN credit balance, lets them redeem it for a NEO address, and lists
 * their past claims and referrals in two switchable tabs. createView builds the layout, binds
 * views, fills the balance from preferences, then starts AsyncGetCreditsHistory, which posts to
 * the server and fills creditsList and referHistoryList for the two RecyclerView adapters. Tapping
 * the claim card opens an address dialog whose submit starts AsyncClaimCredits; a successful reply
 * prepends a pending row and stores a per-user pending flag that blocks further claims. Both tasks
 * share one progress dialog and read the app user id from AppPreference under a key built by
 * appending an id to Constants.TRANSLATEME_USERID.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.VicMacmessenger.AndroidUtilities;
import org.telegram.VicMacmessenger.LocaleController;
import org.telegram.VicMacmessenger.R;
import org.telegram.VicMacmessenger.UserConfig;
import org.telegram.VicMacmessenger.browser.Browser;
import org.telegram.tgnet.TLRPC;
import org.telegram.translateme.AppPreference;
import org.telegram.translateme.Constants;
import org.telegram.translateme.HTTPURLConnection;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;

public class FragmentClaimTmnCredits extends BaseFragment {
    private View contentLayout;
    private AppPreference appPrefs;
    /**
     * Built once in createView before any task starts; both AsyncTasks show it while they run and
     * dismiss it in onPostExecute, so it must exist before either task is constructed.
     */
    private AlertDialog progressDialog = null;
    private TextView tv_current_tmn_credits;
    private CardView cardview_claim_credit;
    private RecyclerView rv_credits_history;
    private RecyclerView rv_refer_history;

    private TextView tv_no_trans_history;
    private TextView tv_no_refer_history;

    private LinearLayout ll_trans_history;
    private LinearLayout ll_refer_history;

    private Button btn_trans_history;
    private Button btn_refer_history;
    private View view_trans_history;
    private View view_refer_history;

    private CreditsHistoryAdapter creditHistoryAdapter;
    /**
     * Replaced with a fresh list each time AsyncGetCreditsHistory starts, so the adapter keeps its
     * old reference until setData hands it the new one.
     */
    private ArrayList<credits> creditsList = new ArrayList<>();
    private ReferHistoryAdapter referHistoryAdapter;
    private ArrayList<ReferHistory> referHistoryList = new ArrayList<>();
    private LinearLayout ll_trans_history_header;
    /**
     * alertDialog is recreated from the shared builder on every showNeoAddressDialog call; builder
     * is made only while alertDialog is still null, which means only on the first call.
     */
    private AlertDialog alertDialog = null;
    private AlertDialog.Builder builder = null;

    /**
     * Order matters: the progress dialog and views must exist before init wires listeners, and
     * init must set the adapters before the history task posts results into them.
     */
    @Override
    public View createView(Context context) {
        try {
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setAllowOverlayTitle(false);
            actionBar.setTitle(LocaleController.getString("tmn_credits", R.string.tmn_credits));

            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    // Only item id -1, the back button set above, is handled; it closes the
                    // fragment.
                    if (id == -1) {
                        finishFragment();
                    }
                }
            });

            appPrefs = new AppPreference(getParentActivity());

            FrameLayout layout = new FrameLayout(context);
            layout.setBackgroundColor(Color.WHITE);

            fragmentView = layout;
            // Inflated without a parent and attached to the frame only at the end, so the screen
            // still appears even if view binding or init throws inside the inner try.
            contentLayout = LayoutInflater.from(context).inflate(R.layout.fragment_claim_tmn_credits, null, false);

            appPrefs = new AppPreference(getParentActivity());

            // Created here rather than lazily because the history task started below calls show()
            // on it in onPreExecute.
            progressDialog = new AlertDialog(getParentActivity(), 3);
            progressDialog.setMessage(LocaleController.getString("please_wait", R.string.please_wait));
            progressDialog.setCancelable(false);

            try {
                find_view_by_id();
                init();

                // Without a connection no request is made, so both lists stay empty and the
                // empty-state views keep whatever visibility the layout gives them.
                if(isConnectingToInternet()){
                    new AsyncGetCreditsHistory().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    toast(LocaleController.getString("noInternet",R.string.noInternet));
                }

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
     * Both toast helpers use the parent activity as context, so they only work while the fragment
     * is attached.
     */
    private void toast(String msg) {
        Toast.makeText(getParentActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private void toastLong(String msg) {
        Toast.makeText(getParentActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Must run before init; every field it sets is null until then, and init dereferences them.
     */
    private void find_view_by_id() {
        try {
            tv_current_tmn_credits = contentLayout.findViewById(R.id.tv_tmn_credits);
            cardview_claim_credit = contentLayout.findViewById(R.id.cardview_claim_credit);
            rv_credits_history = contentLayout.findViewById(R.id.rv_credits_history);
            rv_refer_history = contentLayout.findViewById(R.id.rv_refer_history);
            tv_no_trans_history = contentLayout.findViewById(R.id.tv_no_trans_history);
            tv_no_refer_history = contentLayout.findViewById(R.id.tv_no_refer_history);
            ll_trans_history_header = contentLayout.findViewById(R.id.ll_trans_history_header);
            ll_trans_history = contentLayout.findViewById(R.id.ll_trans_history);
            ll_refer_history = contentLayout.findViewById(R.id.ll_refer_history);

            view_trans_history = contentLayout.findViewById(R.id.view_trans_history);
            view_refer_history = contentLayout.findViewById(R.id.view_refer_history);

            btn_trans_history = contentLayout.findViewById(R.id.btn_trans_history);
            btn_refer_history = contentLayout.findViewById(R.id.btn_refer_history);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void init() {
        try {

            final TLRPC.User user = UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUser();
            // The preference key is the constant with the Telegram user id appended, e.g. the
            // constant followed by 12345 for user 12345; the int stored there is the app's own
            // user id.
            final int translateme_user_id = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + user.id);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
            rv_credits_history.setLayoutManager(mLayoutManager);
            creditHistoryAdapter = new CreditsHistoryAdapter(creditsList);
            rv_credits_history.setAdapter(creditHistoryAdapter);


            LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false);
            rv_refer_history.setLayoutManager(mLayoutManager2);
            referHistoryAdapter = new ReferHistoryAdapter(referHistoryList);
            rv_refer_history.setAdapter(referHistoryAdapter);

            // An empty stored value gives a balance of 0; a non-numeric value throws
            // NumberFormatException, caught at the end of init, which skips wiring every listener
            // below.
            int tmn_cr = 0;
            if (appPrefs.getStringValue(Constants.TMN_CREDIT + translateme_user_id).length() > 0) {
                tmn_cr = Integer.parseInt(appPrefs.getStringValue(Constants.TMN_CREDIT + translateme_user_id));
            }
            tv_current_tmn_credits.setText("" + tmn_cr);

            // Captured once when init runs, so the eligibility check uses the balance shown at
            // creation and is not refreshed after a claim.
            final int tmnCreditValue = tmn_cr;
            cardview_claim_credit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                       // The pending flag is checked first, so a user with enough credits still
                       // cannot open the dialog while a previous claim is pending; only then is
                       // the balance compared with the minimum from preferences.
                       if(appPrefs.getBoolValue(Constants.IS_CLAIM_REQUEST_PENDING + translateme_user_id)){
                           toastLong(LocaleController.getString("claim_request_pending",R.string.claim_request_pending));
                       }else if(tmnCreditValue >= appPrefs.getMinTmnCredits()){
                           showNeoAddressDialog();
                       }else{
                           // E.g. with a minimum of 100 and a balance of 40 this shows "A minimum
                           // of 100 TMN are required to redeem them."
                           toast("A minimum of "+appPrefs.getMinTmnCredits()+" TMN are required to redeem them.");
                       }



                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The two tab buttons are mirror images: each shows its own underline view and list
            // container and hides the other's, using INVISIBLE for the underline so the tab row
            // keeps its layout and GONE for the list.
            btn_trans_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view_refer_history.setVisibility(View.INVISIBLE);
                    view_trans_history.setVisibility(View.VISIBLE);

                    ll_refer_history.setVisibility(View.GONE);
                    ll_trans_history.setVisibility(View.VISIBLE);
                }
            });

            btn_refer_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view_refer_history.setVisibility(View.VISIBLE);
                    view_trans_history.setVisibility(View.INVISIBLE);

                    ll_refer_history.setVisibility(View.VISIBLE);
                    ll_trans_history.setVisibility(View.GONE);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows the address entry dialog; submitting a non-empty address while online
     * dismisses it and starts AsyncClaimCredits with the trimmed text.
     */
    private void showNeoAddressDialog() {
        try {
            if (alertDialog == null) {
                ViewGroup root = getParentActivity().findViewById(android.R.id.content);
                View dialogView = LayoutInflater.from(getParentActivity()).inflate(R.layout.dialog_enter_neo_address, root, false);
                builder = new AlertDialog.Builder(getParentActivity());
                builder.setView(dialogView);
            }
            // A new dialog is created from the same builder, and therefore the same inflated view,
            // on every call.
            alertDialog = builder.create();
            alertDialog.show();
            // Keeps the keyboard from popping up automatically when the dialog opens, even though
            // it contains a text field.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Window window = alertDialog.getWindow();
            // Layout and gravity are applied after show() so they act on the dialog's created
            // window.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);

            // Prefilled with the address stored in preferences so a returning user need not retype
            // it.
            final EditText edt_neo_address = alertDialog.findViewById(R.id.edt_neo_address);
            edt_neo_address.setText(appPrefs.getNeoAddress());

            TextView tv_neo_msg = alertDialog.findViewById(R.id.tv_neo_msg);
            String text = getParentActivity().getString(R.string.neo_msg);
            SpannableString ss = new SpannableString(text);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Browser.openUrl(getParentActivity(), LocaleController.getString("neotracker_url", R.string.neotracker_url));
                }
            };
            // Makes characters 26 through 35 of the neo_msg string (end index exclusive) open the
            // neotracker URL; setSpan throws if the translated string is shorter than 36
            // characters, and the catch below then ends the method early.
            ss.setSpan(clickableSpan, 26, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_neo_msg.setText(ss);
            // LinkMovementMethod is required for taps on the ClickableSpan to reach its onClick.
            tv_neo_msg.setMovementMethod(LinkMovementMethod.getInstance());

            alertDialog.findViewById(R.id.cardview_dna_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });


            alertDialog.findViewById(R.id.cardview_dna_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An address that is empty after trimming only shows a toast and leaves the
                    // dialog open.
                    if(edt_neo_address.getText().toString().trim().length()==0){
                        Toast.makeText(getParentActivity(),LocaleController.getString("enter_neo_address",R.string.enter_neo_address), Toast.LENGTH_SHORT).show();
                    }else{
                        AndroidUtilities.hideKeyboard(edt_neo_address);

                        if(isConnectingToInternet()){
                            // The dialog is dismissed before the task starts; the task's
                            // constructor then shows the progress dialog.
                            alertDialog.dismiss();
                            new AsyncClaimCredits(getParentActivity(),edt_neo_address.getText().toString().trim()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }else{
                            toast(LocaleController.getString("noInternet",R.string.noInternet));
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as any network reported by ConnectivityManager is in the CONNECTED
     * state; a null manager or null network array counts as offline.
     */
    private boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getParentActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }

        }
        return false;
    }


    /**
     * Sends one claim request for the whole displayed balance to the given NEO address and, on
     * success, records the claim locally as pending.
     */
    private class AsyncClaimCredits extends AsyncTask<Void, Void, Void> {

        private String response = "";
        private HTTPURLConnection service;
        private HashMap<String, String> postDataParams = new HashMap<>();
        private AppPreference appPrefs;
        private int credits = 0;
        private String neo_address = "";


        /**
         * Runs on the UI thread, so it can read the balance text view and show the progress dialog
         * before the background work begins.
         */
        private AsyncClaimCredits(Context context, String neo_address) {
            try {
                service = new HTTPURLConnection();
                appPrefs = new AppPreference(context);
                // Parses the text set by init, which is the decimal form of an int, so the claim
                // always covers the full displayed balance.
                credits = Integer.parseInt(tv_current_tmn_credits.getText().toString());
                this.neo_address = neo_address;

                progressDialog.show();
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
            progressDialog.show();
        }

        /**
         * Builds the POST form for the claim action; all values are sent as strings, so the ints
         * are concatenated with an empty string.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                postDataParams.put("action", "addAppUserClaimRequest");
                // Looks up the app user id with the Telegram id from AppPreference, whereas init
                // uses the current TLRPC user; both build the key the same way.
                int translateme_userid = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + appPrefs.getTelegramUserID());
                postDataParams.put("device_type", "android");
                postDataParams.put("credits", "" + credits);
                postDataParams.put("neo_address", neo_address);
                postDataParams.put("translate_me_user_id", "" + translateme_userid);

                // Any exception leaves response as its initial empty string, which onPostExecute
                // treats as an error.
                response = service.ServerData("https://api.service.example", postDataParams, "POST");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Chooses among three outcomes: result "true" shows the server message and records a
         * pending claim, error "true" shows the server message only, and anything else, including
         * an empty reply, shows a generic error toast.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {
                if (progressDialog != null)
                    progressDialog.dismiss();

                if (response != null && response.length() > 0) {

                    JSONObject claim_call_response_json_object = new JSONObject(response);

                    // Both flags are compared as strings case-insensitively, so "true" and "TRUE"
                    // both match; a missing key falls through to the next branch.
                    if (claim_call_response_json_object.has("result") && claim_call_response_json_object.getString("result").equalsIgnoreCase("true")) {
                        try {
                            toastLong(claim_call_response_json_object.getString("message"));

                            // The new row goes to index 0 with the date text "Now" and status 0;
                            // "Now" contains no dash, so the credits constructor keeps it
                            // unchanged and the adapter shows it as pending.
                            creditsList.add(0, new credits("" + credits, "Now", 0));
                            creditHistoryAdapter.setData(creditsList);
                            rv_credits_history.setVisibility(View.VISIBLE);
                            // The header and list are made visible here because this may be the
                            // user's first claim, when the history task left them hidden.
                            ll_trans_history_header.setVisibility(View.VISIBLE);
                            tv_no_trans_history.setVisibility(View.GONE);

                            int translateme_userid = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + appPrefs.getTelegramUserID());
                            // Stores the flag under the same key pattern init reads, so later taps
                            // on the claim card show the pending toast instead of reopening the
                            // dialog.
                            appPrefs.setBoolValue(Constants.IS_CLAIM_REQUEST_PENDING + String.valueOf(translateme_userid),true);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (claim_call_response_json_object.has("error") && claim_call_response_json_object.getString("error").equalsIgnoreCase("true")) {
                        try {
                            toastLong(claim_call_response_json_object.getString("message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        toast(LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred));
                    }
                } else {
                    toast(LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fetches the claim list and referral list in one POST and switches each tab between its list
     * and its empty-state text.
     */
    private class AsyncGetCreditsHistory extends AsyncTask<Void, Void, Void> {

        private String response = "";
        private HTTPURLConnection service;
        private HashMap<String, String> postDataParams = new HashMap<>();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            service = new HTTPURLConnection();

            // Fresh lists are created on the UI thread before the request, so rows from a previous
            // load are not duplicated.
            creditsList = new ArrayList<>();
            referHistoryList = new ArrayList<>();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                postDataParams.put("action", "getAppUserClaimRequest");
                int translateme_userid = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + appPrefs.getTelegramUserID());
                // Sent under user_id, while the claim request sends the same id as
                // translate_me_user_id.
                postDataParams.put("user_id", "" + translateme_userid);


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

                    JSONObject get_history_response_json_object = new JSONObject(response);
                    // getJSONArray throws if claim_list or referral_list is missing or the reply
                    // is not JSON, which jumps to the catch and skips every visibility update
                    // below.
                    JSONArray arrayHistory = get_history_response_json_object.getJSONArray("claim_list");
                    for (int i = 0; i < arrayHistory.length(); i++) {
                        JSONObject history_object = arrayHistory.getJSONObject(i);

                        // Every field is read with a strict getter, so one malformed entry aborts
                        // the rest of the parse.
                        String claimed_credits = history_object.getString("claimed_credits");
                        String created_at = history_object.getString("created_at");
                        int status = history_object.getInt("status");

                        creditsList.add(new credits(claimed_credits, created_at, status));
                    }

                    JSONArray arrayReferHistory = get_history_response_json_object.getJSONArray("referral_list");
                    for (int i = 0; i < arrayReferHistory.length(); i++) {
                        JSONObject refer_object = arrayReferHistory.getJSONObject(i);

                        String name = refer_object.getString("referred_user_name");
                        int status = refer_object.getInt("status");
                        referHistoryList.add(new ReferHistory(name, status));
                    }
                }

                // An empty or failed response leaves both lists empty, so each tab shows its
                // no-history text.
                if (creditsList.size() > 0) {
                    creditHistoryAdapter.setData(creditsList);
                    rv_credits_history.setVisibility(View.VISIBLE);
                    ll_trans_history_header.setVisibility(View.VISIBLE);
                    tv_no_trans_history.setVisibility(View.GONE);
                } else {
                    rv_credits_history.setVisibility(View.GONE);
                    tv_no_trans_history.setVisibility(View.VISIBLE);
                    ll_trans_history_header.setVisibility(View.GONE);
                }

                if (referHistoryList.size() > 0) {
                    referHistoryAdapter.setData(referHistoryList);
                    rv_refer_history.setVisibility(View.VISIBLE);
                    tv_no_refer_history.setVisibility(View.GONE);
                } else {
                    rv_refer_history.setVisibility(View.GONE);
                    tv_no_refer_history.setVisibility(View.VISIBLE);
                }

                // Always selects the transactions tab after a load, running the same visibility
                // toggle a user tap would.
                btn_trans_history.performClick();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Binds claim rows: credit amount, a status label and colour from the numeric status, the
     * formatted date, and a separator.
     */
    private class CreditsHistoryAdapter extends RecyclerView.Adapter<CreditsHistoryAdapter.MyViewHolder> {
        private ArrayList<credits> list;


        CreditsHistoryAdapter(ArrayList<credits> list) {
            this.list = list;
        }


        /**
         * Swaps the list reference instead of copying, so later changes to the passed list are the
         * same list the adapter reads.
         */
        void setData(ArrayList<credits> list) {
            this.list = list;
            notifyDataSetChanged();
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_item_tmn_credits, viewGroup, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            try {
                credits model = list.get(position);
                holder.tv_credits.setText(model.getClaimed_credits());

                // Status 0 is pending in orange, 1 paid in green, 2 declined in red; any other
                // value leaves the status view's text and colour untouched.
                if(model.getStatus() == 0){
                    holder.tv_status.setText(LocaleController.getString("pending", R.string.pending));
                    holder.tv_status.setTextColor(getParentActivity().getResources().getColor(R.color.orange));
                }else if(model.getStatus() == 1){
                    holder.tv_status.setText(LocaleController.getString("paid", R.string.paid));
                    holder.tv_status.setTextColor(getParentActivity().getResources().getColor(R.color.green1));
                }else if(model.getStatus() == 2){
                    holder.tv_status.setText(LocaleController.getString("declined", R.string.declined));
                    holder.tv_status.setTextColor(getParentActivity().getResources().getColor(R.color.red));
                }

                holder.tv_date.setText("" + model.getCreated_at());
                // The separator is hidden only when the list has exactly one row; with two or
                // more, every row including the last shows it.
                if (list.size() == 1) {
                    holder.view_separator.setVisibility(View.GONE);
                } else {
                    holder.view_separator.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Looks up the row views once per inflated item so binding does not repeat findViewById.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_credits;
            private TextView tv_status;
            private TextView tv_date;
            private View view_separator;

            MyViewHolder(View view) {
                super(view);
                tv_credits = view.findViewById(R.id.tv_tmn_credits);
                tv_status = view.findViewById(R.id.tv_status);
                tv_date = view.findViewById(R.id.tv_date);
                view_separator = view.findViewById(R.id.view_separator);
            }
        }
    }

    /**
     * Binds referral rows with the referred user's name and a status of 0 pending in orange or 1
     * approved in green.
     */
    private class ReferHistoryAdapter extends RecyclerView.Adapter<ReferHistoryAdapter.MyViewHolder> {
        private ArrayList<ReferHistory> list;


        ReferHistoryAdapter(ArrayList<ReferHistory> list) {
            this.list = list;
        }


        void setData(ArrayList<ReferHistory> list) {
            this.list = list;
            notifyDataSetChanged();
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_item_refer_history, viewGroup, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            try {
                ReferHistory model = list.get(position);
                holder.tv_name.setText(model.getName());

                if(model.getStatus() == 0){
                    holder.tv_status.setText(LocaleController.getString("pending", R.string.pending));
                    holder.tv_status.setTextColor(getParentActivity().getResources().getColor(R.color.orange));
                }else if(model.getStatus() == 1){
                    holder.tv_status.setText(LocaleController.getString("approved", R.string.approved));
                    holder.tv_status.setTextColor(getParentActivity().getResources().getColor(R.color.green1));
                }

                // Same separator rule as the claims adapter: hidden only for a single-row list.
                if (list.size() == 1) {
                    holder.view_separator.setVisibility(View.GONE);
                } else {
                    holder.view_separator.setVisibility(View.VISIBLE);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public int getItemCount() {
            return list.size();
        }


        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_name;
            private TextView tv_status;
            private View view_separator;

            MyViewHolder(View view) {
                super(view);
                tv_name = view.findViewById(R.id.tv_refer_name);
                tv_status = view.findViewById(R.id.tv_refer_history_status);
                view_separator = view.findViewById(R.id.view_separator);
            }
        }
    }


    /**
     * Holds one claim row; the constructor normalises the server's date string for display while
     * amount and status are kept as given.
     */
    private class credits {

        String claimed_credits = "";
        String created_at = "";
        int status;

        public credits(String claimed_credits, String created_at, int status) {
            this.claimed_credits = claimed_credits;

            try {
                // Only text containing a dash is treated as a server date; the part before the
                // first space is parsed as yyyy-MM-dd and re-rendered as dd, MMM yyyy with English
                // month names.
                if (created_at.contains("-")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd, MMM yyyy", Locale.ENGLISH);
                    this.created_at = sdf2.format(sdf.parse(created_at.split(" ")[0]));
                } else {
                    this.created_at = created_at;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            this.status = status;
        }

        public String getClaimed_credits() {
            return claimed_credits;
        }

        public String getCreated_at() {
            return created_at;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * Holds one referral row as received from the server, with no conversion of name or status.
     */
    private class ReferHistory {
        String name = "";
        int status;

        public ReferHistory(String name, int status) {
            this.name = name;
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public int getStatus() {
            return status;
        }
    }

}
