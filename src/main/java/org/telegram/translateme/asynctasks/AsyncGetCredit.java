/*
 * Fetches the user's credit and plan details from a server and writes them into AppPreference. The
 * constructor snapshots three local usage counters, and doInBackground sends them along with the
 * user id, FCM token, version code and any pending language consumption rows. When the response
 * has "success" true, onPostExecute stores the returned fields and subtracts each snapshot from
 * the current counter, so usage recorded while the request was in flight is kept. It then clears
 * two database tables and, if a callback was given, passes it the plan flags parsed so far; these
 * stay false when the response is empty or fails.
 */
package org.telegram.translateme.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.VicMacmessenger.ApplicationLoader;
import org.telegram.translateme.AppPreference;
import org.telegram.translateme.Constants;
import org.telegram.translateme.HTTPURLConnection;
import org.telegram.translateme.interfaces.InterfaceGetCredit;
import org.telegram.ui.LaunchActivity;

public class AsyncGetCredit extends AsyncTask<Void, Void, Void> {

    private HTTPURLConnection service;
    private Context context;
    private final HashMap<String, String> postDataParams = new HashMap<>();
    private String response = "";
    private AppPreference appPrefs;
    /**
     * Appended to preference keys and sent as "user_id", so all stored values are per user.
     */
    private int translateme_user_id=0;
    /**
     * Snapshot of the TRANSLATION_LIMIT preference for this user; onPostExecute subtracts it from
     * the value current at that time.
     */
    private long translated_length=0;
    private long translate_me_translated_length=0;
    /**
     * Snapshot of the outgoing grouped-message total, reported to the server and later subtracted
     * to keep only newer messages.
     */
    private long outgoing_total_grouped_messages=0;
    private InterfaceGetCredit interfaceGetCredit=null;

    /**
     * The counters are read here, at construction, not at execute time, so anything added between
     * the two is treated as new usage. If a read throws, the fields after it keep their zero
     * defaults.
     */
    public AsyncGetCredit(Context context, int translateme_user_id, InterfaceGetCredit interfaceGetCredit) {
        try {
            service = new HTTPURLConnection();
            this.context = context;
            this.appPrefs = new AppPreference(context);
            this.translateme_user_id=translateme_user_id;
            this.interfaceGetCredit = interfaceGetCredit;
            this.translate_me_translated_length = appPrefs.getTranslateMeTranslatedLength();
            this.translated_length = appPrefs.getLongValue(Constants.TRANSLATION_LIMIT + translateme_user_id);
            this.outgoing_total_grouped_messages=appPrefs.getTotalOutGoingGroupedMessages(String.valueOf(translateme_user_id));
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
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        try {
            postDataParams.put("user_id", String.valueOf(translateme_user_id));
            postDataParams.put("action", "getAppUserCreditDetails");
            postDataParams.put("fcm_token", appPrefs.getFCMToken());

            try {
                // Integer division drops the last digit of versionCode, e.g. 1234 is sent as 123.
                int androidVersionCode = ApplicationLoader.applicationContext.getPackageManager()
                        .getPackageInfo(ApplicationLoader.applicationContext.getPackageName(), 0).versionCode/10;
                postDataParams.put("android_version", "" + androidVersionCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            postDataParams.put("translated_length", "" + this.translated_length);
            postDataParams.put("translateme_translated_length", "" + this.translate_me_translated_length);
            postDataParams.put("outgoing_total_grouped_messages", "" + this.outgoing_total_grouped_messages);
            try {
                // The consumption array is only sent when it has at least one entry; a failure
                // here still lets the request go out without it.
                JSONArray translateMeApiArray= ApplicationLoader.db.getTranslateMeAPIData();
                if(translateMeApiArray.length()>0) {
                    postDataParams.put("language_consumption_array", translateMeApiArray.toString());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // The reply is kept in a field for onPostExecute; if anything above throws, response
            // stays "" and onPostExecute goes straight to the callback.
            response = service.ServerData("https://credits.example", postDataParams, "POST");

        } catch (Exception e) {
            e.printStackTrace();

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // These locals are what the callback receives, so any flag not reached before an exception
        // is reported as false.
        boolean is_active_premium2 = false;
        boolean is_active_premium3 = false;
        boolean is_active_premium4 = false;
        boolean is_active_premium1_tmn = false;
        boolean is_active_premium2_tmn = false;
        boolean is_active_premium3_tmn = false;
        boolean is_active_premium1_ai = false;
        boolean is_active_premium2_ai = false;
        boolean is_active_premium3_ai = false;
        try {
            if (response != null && response.length() > 0) {
                JSONObject result_json = new JSONObject(response);
                // A missing "success" key throws to the outer catch, skipping every store below.
                if (result_json.getString("success").equalsIgnoreCase("true")) {
                    appPrefs.setStringValue(Constants.TMN_CREDIT + translateme_user_id, result_json.getString("credit"));
                    appPrefs.setRemainingGoogleChars(result_json.getLong("remaining_chars"));
                    appPrefs.setBoolValue(Constants.IS_CLAIM_REQUEST_PENDING + translateme_user_id, result_json.getInt("claim_pending") != 0);
                    // The dialog flag is only cleared here when credit is below the minimum; it is
                    // set again further down from the same credit value.
                    if (appPrefs.isDisplay1000EarnedTMNDialog()) {
                        if (result_json.getInt("credit") < appPrefs.getMinTmnCredits())
                            appPrefs.setDisplay1000EarnedTMNDialog(false);
                    }
                    // Current total minus the constructor snapshot, floored at 0: a snapshot of 5
                    // and a current total of 8 stores 3.
                    long accepted_grouped_messages = appPrefs.getTotalOutGoingGroupedMessages(String.valueOf(translateme_user_id)) - this.outgoing_total_grouped_messages;
                    appPrefs.setTotalOutGoingGroupedMessages(String.valueOf(translateme_user_id), (accepted_grouped_messages <= 0 ? 0 : accepted_grouped_messages));
                    // These six keys are required: a missing one throws to the outer catch, so the
                    // later stores and table clears are skipped, and the callback gets the flags
                    // set so far.
                    is_active_premium2 = result_json.getBoolean("premium2");
                    is_active_premium3 = result_json.getBoolean("premium3");
                    is_active_premium4 = result_json.getBoolean("premium4");
                    appPrefs.setIsPremium2Active(result_json.getBoolean("is_active_premium2"));
                    appPrefs.setIsPremium3Active(result_json.getBoolean("is_active_premium3"));
                    appPrefs.setIsPremium4Active(result_json.getBoolean("is_active_premium4"));

                    // TMN plan fields are optional in the response
                    try {
                        // A missing key stops this block at that point: earlier flags and stores
                        // remain, and the rest stay false or unchanged.
                        is_active_premium1_tmn = result_json.getBoolean("premium1_tmn");
                        is_active_premium2_tmn = result_json.getBoolean("premium2_tmn");
                        is_active_premium3_tmn = result_json.getBoolean("premium3_tmn");
                        appPrefs.setIsPremium1TMNActive(result_json.getBoolean("is_active_premium1_tmn"));
                        appPrefs.setIsPremium2TMNActive(result_json.getBoolean("is_active_premium2_tmn"));
                        appPrefs.setIsPremium3TMNActive(result_json.getBoolean("is_active_premium3_tmn"));
                    } catch (JSONException e) {

                    }
                    // AI plan fields are optional in the response
                    try {
                        // Same partial behaviour as the TMN block: stops at the first missing key.
                        is_active_premium1_ai = result_json.getBoolean("premium1_ai");
                        is_active_premium2_ai = result_json.getBoolean("premium2_ai");
                        is_active_premium3_ai = result_json.getBoolean("premium3_ai");
                        appPrefs.setIsPremium1AIActive(result_json.getBoolean("is_active_premium1_ai"));
                        appPrefs.setIsPremium2AIActive(result_json.getBoolean("is_active_premium2_ai"));
                        appPrefs.setIsPremium3AIActive(result_json.getBoolean("is_active_premium3_ai"));
                    } catch (JSONException e) {

                    }
                    try {
                        // Keeps only length added since the snapshot, floored at 0: a stored 700
                        // against a snapshot of 500 leaves 200.
                        long remaining_translated_length = appPrefs.getLongValue(Constants.TRANSLATION_LIMIT + translateme_user_id) - translated_length;
                        remaining_translated_length = remaining_translated_length <= 0 ? 0 : remaining_translated_length;
                        appPrefs.setLongValue(Constants.TRANSLATION_LIMIT + translateme_user_id, remaining_translated_length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Same subtraction for the translate-me counter: current 300 minus
                        // snapshot 300 resets it to 0.
                        long remaining_translate_me_length = appPrefs.getTranslateMeTranslatedLength() - translate_me_translated_length;
                        remaining_translate_me_length = remaining_translate_me_length <= 0 ? 0 : remaining_translate_me_length;
                        appPrefs.setTranslateMeTranslatedLength(remaining_translate_me_length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //refresh the drawer to show the updated credit
                    try {
                        // Only a LaunchActivity context has the drawer to refresh; other contexts
                        // skip this.
                        if(context instanceof LaunchActivity) {
                            ((LaunchActivity) context).drawerLayoutAdapter.resetItems();
                            ((LaunchActivity) context).drawerLayoutAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try{
                       // Only the integer 1 marks the user banned; any other value clears the
                       // flag.
                       appPrefs.setIsBanned(result_json.getInt("is_banned") == 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        String serverDate = result_json.getString("server_date");
                        // Writes only when no date is stored yet or the server's date differs from
                        // it.
                        if (appPrefs.getTodayDate().length() == 0 || !appPrefs.getTodayDate().equals(serverDate))
                            appPrefs.setTodayDate(serverDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Both values share one try, so a missing "referral" also leaves base_url
                        // unstored.
                        appPrefs.setReferralCode(result_json.getString("referral"));
                        appPrefs.setBaseURL(result_json.getString("base_url"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        appPrefs.setTranslateMeRemainingChars(result_json.getLong("translateme_remaining_chars"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        appPrefs.setRemainingAIToken(result_json.getLong("ai_tokens"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        appPrefs.setUsedAIToken(result_json.getLong("consumed_ai_tokens"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        appPrefs.setSuggestionCount(result_json.getString("suggestion_count"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        appPrefs.setVotesCount(result_json.getString("votes_count"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        appPrefs.setNeoAddress(result_json.getString("neo_address"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try{
                        appPrefs.setSuggestionVotingLanguageId(result_json.getInt("language_id"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        appPrefs.setIsBannedForSuggestion(result_json.getInt("is_suggestion_voting_banned") == 1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        JSONArray categoryList=result_json.getJSONArray("suggestion_category");
                       appPrefs.setCategoryListForSuggestion(categoryList.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        // Runs last, so it overrides the earlier clear: the flag ends up true
                        // exactly when credit is at least the minimum.
                        if (result_json.getString("credit").length() > 0) {
                            int credit = result_json.getInt("credit");
                            appPrefs.setDisplay1000EarnedTMNDialog(credit >= appPrefs.getMinTmnCredits());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Reached only on a successful response with all required keys, so after a
                        // failure these local rows remain.
                        ApplicationLoader.db.clearTable("credit_consumption");
                        ApplicationLoader.db.clearTable("translateMeTranslations");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            if (interfaceGetCredit != null) {
                // The fourth argument is always false here.
                interfaceGetCredit.onPostSuccess(is_active_premium2,is_active_premium3, is_active_premium4,false,
                        is_active_premium1_tmn,is_active_premium2_tmn,is_active_premium3_tmn,is_active_premium1_ai,is_active_premium2_ai,is_active_premium3_ai);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
