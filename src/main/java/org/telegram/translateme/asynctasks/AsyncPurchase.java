/*
 * Reports a completed store purchase to the backend and applies the server's answer on the UI
 * thread. The constructor captures the purchase JSON, the SKU and the amount. doInBackground picks
 * a request action by selectedPurchaseType: 0 or 1 for character packs, 2 for AI tokens.
 * onPostExecute first drops the matching entry from the locally stored subscription list when the
 * server reports result "true", then on status "200" stores the returned balance and the flag for
 * the SKU. InterfacePurchase, when set, gets one onPostSuccess call with the outcome, unless
 * reading the reply throws first, for example when "result", "status" or "message" is missing.
 */
package org.telegram.translateme.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.VicMacmessenger.LocaleController;
import org.telegram.VicMacmessenger.R;
import org.telegram.VicMacmessenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.translateme.AppPreference;
import org.telegram.translateme.Constants;
import org.telegram.translateme.HTTPURLConnection;
import org.telegram.translateme.interfaces.InterfacePurchase;

public class AsyncPurchase extends AsyncTask<Void, Void, Void> {
    private final HashMap<String, String> postDataParams = new HashMap<>();
    private HTTPURLConnection service;
    /**
     * Amount parsed from the display string; stays 0 if parsing fails.
     */
    private int characters = 0;
    private String response = "";
    /**
     * Balance passed to the callback; it is set only from "chars" on a status "200" reply, so it
     * stays 0 on every failure path.
     */
    private long remaining_chars = 0;
    private String purchase_json = "";
    private AppPreference appPrefs;
    private int selectedPurchaseType = 0;
    private int current_account;
    private String SKU;
    private InterfacePurchase interfacePurchase;

    public AsyncPurchase(Activity context, String purchase_json, String str_chars, int selectedPurchaseType, int current_account, String SKU, InterfacePurchase interfacePurchase) {
        try {
            service = new HTTPURLConnection();
            this.current_account = current_account;
            this.purchase_json = purchase_json;
            this.SKU = SKU;
            this.interfacePurchase = interfacePurchase;
            this.selectedPurchaseType = selectedPurchaseType;
            // Commas are stripped before parsing, so "10,000" becomes 10000. A value that still is
            // not an integer throws here, before appPrefs is assigned, so doInBackground fails on
            // the null preferences and onPostExecute reports the generic error message.
            characters = Integer.parseInt(str_chars.replaceAll(",", ""));
            appPrefs = new AppPreference(context);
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
        super.onPreExecute();
    }


    @Override
    protected Void doInBackground(Void... arg0) {
        try {
            // The backend user id is read under a key built from the prefix plus the stored
            // Telegram user id, a key AsyncSignUp sets when sign-up succeeds.
            int user_id = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + appPrefs.getTelegramUserID());
            // 0 = top-up characters, 1 = TranslateMe characters, 2 = AI tokens
            if (selectedPurchaseType == 0 || selectedPurchaseType == 1) {
                postDataParams.put("action", "addAppUserSubscriptionData");
                postDataParams.put("chars", characters + "");
                // The purchase type itself doubles as the flag, sending "0" for top-up characters
                // and "1" for TranslateMe characters.
                postDataParams.put("isTranslateMeChars", selectedPurchaseType + "");
                postDataParams.put("device_type", "android");
                postDataParams.put("json_purchase", this.purchase_json);
                TLRPC.User currentUser = UserConfig.getInstance(current_account).getCurrentUser();
                postDataParams.put("telegram_id", "" + currentUser.id);
                postDataParams.put("translate_me_user_id", user_id + "");
            }
            else if (selectedPurchaseType == 2) {
                postDataParams.put("action", "clientPurchasedMoreAiTokens");
                postDataParams.put("purchase_json", "" + this.purchase_json);
                postDataParams.put("user_id", "" + user_id);
                postDataParams.put("telegram_user_id", "" + appPrefs.getTelegramUserID());
                postDataParams.put("tokens", characters + "");
            }

            response = service.ServerData("https://api.service.example", postDataParams, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            if (response != null && response.length() > 0) {
                JSONObject object = new JSONObject(response);
                // Checked independently of "status", so a "true" result removes the purchase from
                // the stored list even when the status below is not "200"; a reply without
                // "result" throws here and no callback runs.
                if (object.getString("result").equalsIgnoreCase("true")) {
                    try {
                        // The stored value is an object whose "arr" array holds purchases keyed by
                        // their "json_purchase" text; an empty or malformed stored value throws
                        // into the inner catch, so status handling below still runs.
                        String json_str = appPrefs.getSubscription();
                        JSONObject sub_object = new JSONObject(json_str);
                        JSONArray sub_array = sub_object.getJSONArray("arr");
                        // With several stored entries, only the first whose json_purchase equals
                        // this purchase (ignoring case) is removed and the rest are saved back.
                        // With exactly one entry the whole value is cleared without comparing it,
                        // and with zero entries an empty array is saved.
                        if (sub_array.length() != 1) {
                            for (int i = 0; i < sub_array.length(); i++) {
                                JSONObject obj = sub_array.getJSONObject(i);
                                String str_obj = obj.getString("json_purchase");
                                if (str_obj.equalsIgnoreCase(purchase_json)) {
                                    sub_array.remove(i);
                                    break;
                                }
                            }
                            JSONObject updatedObject = new JSONObject();
                            updatedObject.put("arr", sub_array);
                            appPrefs.setSubscription(updatedObject.toString());
                        } else {
                            appPrefs.setSubscription("");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (object.getString("status").equalsIgnoreCase("200")) {
                    // The server's total goes to the counter that matches the purchase type: types
                    // 0, 1 and 2 select the three setters below in that order.
                    remaining_chars = object.getLong("chars");
                    if (selectedPurchaseType == 0)
                        appPrefs.setRemainingGoogleChars(remaining_chars);
                    else if (selectedPurchaseType == 1)
                        appPrefs.setTranslateMeRemainingChars(remaining_chars);
                    else if (selectedPurchaseType == 2)
                        appPrefs.setRemainingAIToken(remaining_chars);
                    // Each SKU comparison is separate and the strings are distinct, so at most one
                    // premium flag is set and other SKUs set none; a null SKU throws here and the
                    // callback is skipped.
                    if (SKU.equals("translateme.premium2"))
                        appPrefs.setIsPremium2Active(true);
                    if (SKU.equals("translateme.premium3"))
                        appPrefs.setIsPremium3Active(true);
                    if (SKU.equals("translateme.premium4"))
                        appPrefs.setIsPremium4Active(true);
                    if (SKU.equals("tmnapi.premium1"))
                        appPrefs.setIsPremium1TMNActive(true);
                    if (SKU.equals("tmnapi.premium2"))
                        appPrefs.setIsPremium2TMNActive(true);
                    if (SKU.equals("tmnapi.premium3"))
                        appPrefs.setIsPremium3TMNActive(true);

                    if (SKU.equals("ai.premium1"))
                        appPrefs.setIsPremium1AIActive(true);
                    if (SKU.equals("ai.premium2"))
                        appPrefs.setIsPremium2AIActive(true);
                    if (SKU.equals("ai.premium3"))
                        appPrefs.setIsPremium3AIActive(true);

                    if (interfacePurchase != null)
                        interfacePurchase.onPostSuccess(true, selectedPurchaseType, remaining_chars, object.getString("message"));
                } else {
                    if (interfacePurchase != null)
                        interfacePurchase.onPostSuccess(false, selectedPurchaseType, remaining_chars, object.getString("message"));
                }
            } else {
                // An empty reply, including one left by a failed request, is reported as a failure
                // with the localized generic error text instead of a server message.
                if (interfacePurchase != null)
                    interfacePurchase.onPostSuccess(false, selectedPurchaseType, remaining_chars, LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
