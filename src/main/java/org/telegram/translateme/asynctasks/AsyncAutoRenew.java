/*
 * Reports a subscription renewal to a server and applies the reply to local preferences. The
 * constructor stores the purchase JSON text and flags. doInBackground builds form parameters,
 * posts them, and keeps the raw reply in response. onPostExecute, on the main thread, parses that
 * reply, saves the returned character count, and marks one premium tier active based on the first
 * purchase's productId. It then calls the callback whenever one was given.
 */
package org.telegram.translateme.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.VicMacmessenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.translateme.AppPreference;
import org.telegram.translateme.Constants;
import org.telegram.translateme.HTTPURLConnection;
import org.telegram.translateme.interfaces.InterFaceApiCallBack;

public class AsyncAutoRenew extends AsyncTask<Void, Void, Void>
{
    /**
     * Starts empty, so a request that threw before replying leaves nothing for onPostExecute to
     * parse; a null reply is also checked there.
     */
    private String response = "";
    private final HashMap<String, String> postDataParams = new HashMap<>();
    /**
     * Chooses which renewal action is sent: the AI action when true, the general one otherwise.
     */
    private boolean isAIRenew = false;
    private int current_account;
    private HTTPURLConnection service;
    private InterFaceApiCallBack interFaceApiCallBack;
    private AppPreference appPrefs;
    /**
     * JSON array text of purchase records. It is sent unchanged in the data field and parsed again
     * after a successful reply to read the first record's productId.
     */
    private String strJsonArray;

    public AsyncAutoRenew(Context context,
                          String strJsonArray,
                          boolean isAIRenew,
                          int current_account,
                          InterFaceApiCallBack interFaceApiCallBack)
    {
        // If a step here throws, the fields after it stay unset. doInBackground then fails inside
        // its own catch, response stays empty, and onPostExecute only runs the callback check.
        try
        {
            service = new HTTPURLConnection();
            this.interFaceApiCallBack = interFaceApiCallBack;
            this.current_account = current_account;
            appPrefs = new AppPreference(context);
            this.isAIRenew = isAIRenew;
            this.strJsonArray = strJsonArray;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            if (isAIRenew)
            {
                postDataParams.put("action", "addAppUserAiSubscriptionRenewalData");
            }
            else
            {
                postDataParams.put("action", "addAppUserSubscriptionRenewalData");
            }
            // The app's own user id is stored under a key made of Constants.TRANSLATEME_USERID
            // followed by the current Telegram user id from preferences.
            int translateMeUserID = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + appPrefs.getTelegramUserID());
            postDataParams.put("device_type", "android");
            postDataParams.put("data", strJsonArray);
            // If the account has no current user, reading user.id throws, the catch below prints
            // it, and no request is sent.
            TLRPC.User user = UserConfig.getInstance(current_account).getCurrentUser();
            postDataParams.put("telegram_id", user.id + "");
            postDataParams.put("translate_me_user_id", translateMeUserID + "");

            // Runs on the background thread; the reply is read only in onPostExecute, after this
            // method returns.
            response = service.ServerData("https://api.example", postDataParams, "POST");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        try
        {
            // Preferences change only for a non-empty reply whose result field is "true" in any
            // letter case; any other reply skips straight to the callback.
            if (response != null && response.length() > 0)
            {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("result"))
                {
                    if (jsonObject.getString("result").equalsIgnoreCase("true"))
                    {
                        // total_chars must be present and numeric; otherwise getLong throws, no
                        // premium flag is set, and the callback still runs.
                        appPrefs.setRemainingGoogleChars(jsonObject.getLong("total_chars"));
                        JSONArray jsonArray = new JSONArray(strJsonArray);
                        // Only the first purchase record picks the flag. An empty array throws
                        // here, after the character count has already been saved.
                        String productId = jsonArray.getJSONObject(0).getString("productId");

                        // Each known product id sets exactly one flag to true; an unknown id sets
                        // none, and no flag is cleared here.
                        switch (productId)
                        {
                            case "translateme.premium2":
                                appPrefs.setIsPremium2Active(true);
                                break;
                            case "translateme.premium3":
                                appPrefs.setIsPremium3Active(true);
                                break;
                            case "translateme.premium4":
                                appPrefs.setIsPremium4Active(true);
                                break;
                            case "tmnapi.premium1":
                                appPrefs.setIsPremium1TMNActive(true);
                                break;
                            case "tmnapi.premium2":
                                appPrefs.setIsPremium2TMNActive(true);
                                break;
                            case "tmnapi.premium3":
                                appPrefs.setIsPremium3TMNActive(true);
                                break;
                            case "ai.premium1":
                                appPrefs.setIsPremium1AIActive(true);
                                break;
                            case "ai.premium2":
                                appPrefs.setIsPremium2AIActive(true);
                                break;
                            case "ai.premium3":
                                appPrefs.setIsPremium3AIActive(true);
                                break;
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
            // Kept in its own try so a parse failure above still lets the caller learn that the
            // task finished.
            if (interFaceApiCallBack != null)
            {
                interFaceApiCallBack.onCompleted();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
