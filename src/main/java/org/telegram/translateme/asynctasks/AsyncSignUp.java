/*
 * Registers or refreshes the current Telegram account with the backend and caches the returned
 * profile and balances. onPreExecute raises the shared Constants.is_signup_called flag and
 * onPostExecute lowers it first, so the flag marks a request in flight. doInBackground posts the
 * profile, the FCM token and the app version. On a "success" reply the account fields, backend
 * user id, credit and balances are stored, with optional fields each in their own try so one
 * missing value does not skip the rest. The InterfaceSignUp callback, if given, runs last in its
 * own try, whatever the reply was.
 */
package org.telegram.translateme.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;
import org.telegram.VicMacmessenger.ApplicationLoader;
import org.telegram.translateme.AppPreference;
import org.telegram.translateme.Constants;
import org.telegram.translateme.HTTPURLConnection;
import org.telegram.translateme.interfaces.InterfaceSignUp;
import org.telegram.ui.LaunchActivity;

public class AsyncSignUp extends AsyncTask<Void, Void, Void> {
    /**
     * Stays false unless a successful reply carries "is_existing" equal to 0, so the callback
     * receives false on every failure path.
     */
    private boolean is_new_user = false;
    private final HashMap<String, String> postDataParams = new HashMap<>();
    private HTTPURLConnection service;
    private String response = "", telegram_user_id = "", full_name = "", phone = "", user_name = "";
    private Context context;
    private AppPreference appPrefs;
    private int translateme_userid = 0;
    private InterfaceSignUp interfaceSignUp;

    public AsyncSignUp(Context context, int translateme_userid, String telegram_user_id, String full_name, String phone_number, String user_name) {
        try {
            service = new HTTPURLConnection();
            this.context = context;
            appPrefs = new AppPreference(context);
            this.telegram_user_id = telegram_user_id;
            this.full_name = full_name;
            this.phone = phone_number;
            this.user_name = user_name;
            this.translateme_userid = translateme_userid;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as the first constructor but keeps a callback for onSignupOnPost; the first form leaves
     * interfaceSignUp null, so no callback fires.
     */
    public AsyncSignUp(Context context, int translateme_userid, String telegram_user_id, String full_name, String phone_number, String user_name, InterfaceSignUp interfaceSignUp) {
        try {
            this.interfaceSignUp = interfaceSignUp;
            service = new HTTPURLConnection();
            this.context = context;
            appPrefs = new AppPreference(context);
            this.telegram_user_id = telegram_user_id;
            this.full_name = full_name;
            this.phone = phone_number;
            this.user_name = user_name;
            this.translateme_userid = translateme_userid;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        Constants.is_signup_called = true;
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        try {
            // Only a positive id is sent as user_id; zero or less omits the field.
            if (translateme_userid > 0) {
                postDataParams.put("user_id", "" + translateme_userid);
            }
            postDataParams.put("action", "appUserSignUp");
            postDataParams.put("fcm_token", appPrefs.getFCMToken());
            postDataParams.put("telegram_user_id", telegram_user_id);
            postDataParams.put("fullname", full_name);
            postDataParams.put("phone_no", phone);
            // versionCode divided by 10 with integer division, so versionCode 1234 is sent as 123.
            int build_version = (ApplicationLoader.applicationContext.getPackageManager().getPackageInfo(ApplicationLoader.applicationContext.getPackageName(), 0).versionCode / 10);
            postDataParams.put("android_version", "" + build_version);
            // A null name and the literal text "null" are both sent as an empty username.
            if (user_name != null && !user_name.equalsIgnoreCase("null"))
                postDataParams.put("username", user_name);
            else
                postDataParams.put("username", "");
            response = service.ServerData("https://api.service.example", postDataParams, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            // Cleared before any parsing, so an exception below cannot leave the flag set.
            Constants.is_signup_called = false;
            if (response != null && response.length() > 0) {
                JSONObject object = new JSONObject(response);
                if (object.getString("success").equalsIgnoreCase("true")) {
                    appPrefs.setIsRegistered(true);
                    // Parsed as a long; a non-numeric id throws and ends storing here, though the
                    // callback below still runs.
                    appPrefs.setTelegramUserID(Long.parseLong(telegram_user_id));
                    // The backend id is saved under the prefix plus the Telegram id string, the
                    // key the purchase and proposal tasks read back; an empty "user_id" skips this
                    // write.
                    if (object.getString("user_id").length() > 0)
                        appPrefs.setIntValue(Constants.TRANSLATEME_USERID + telegram_user_id, Integer.parseInt(object.getString("user_id")));
                    appPrefs.setFullName(full_name);
                    if (user_name != null && !user_name.equalsIgnoreCase("null"))
                        appPrefs.setUserName(user_name);
                    appPrefs.setPhoneNumber(phone);
                    // Unlike the fields wrapped below, "credit" and "remaining_chars" are
                    // required: a missing one ends storing here, leaving the drawer unrefreshed
                    // and the later fields unset.
                    appPrefs.setStringValue(Constants.TMN_CREDIT + object.getString("user_id"), object.getString("credit"));
                    appPrefs.setRemainingGoogleChars(object.getLong("remaining_chars"));
                    try {
                        if (context != null && context instanceof LaunchActivity) {
                            ((LaunchActivity) context).drawerLayoutAdapter.resetItems();
                            ((LaunchActivity) context).drawerLayoutAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        // Only an explicit 0 marks a new user; a missing or non-integer
                        // "is_existing" leaves the value false.
                        is_new_user = object.getInt("is_existing") == 0;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        appPrefs.setRemainingAIToken(object.getLong("remaining_ai_token"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        appPrefs.setUsedAIToken(object.getLong("consumed_ai_tokens"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Premium flags are written only when present, so an absent key keeps the
                    // previously stored value instead of clearing it.
                    try {
                        if (object.has("is_active_premium2"))
                            appPrefs.setIsPremium2Active(object.getBoolean("is_active_premium2"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        if (object.has("is_active_premium3"))
                            appPrefs.setIsPremium3Active(object.getBoolean("is_active_premium3"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        if (object.has("is_active_premium4"))
                            appPrefs.setIsPremium4Active(object.getBoolean("is_active_premium4"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Runs outside the main try, so the callback fires alike for success, failure, an
            // empty reply or a parse error.
            if (interfaceSignUp != null)
                interfaceSignUp.onSignupOnPost(is_new_user);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
