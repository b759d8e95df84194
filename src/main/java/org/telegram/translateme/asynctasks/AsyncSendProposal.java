/*
 * Sends a user's suggested translation and rating for a message to the backend and shows the
 * result. The constructor turns the numeric ids and rating into strings and shows a progress
 * dialog at once. doInBackground posts them together with the backend user id read from
 * preferences. onPostExecute dismisses the dialog, then on success shows the server message and
 * stores the returned credit; when no reply came it shows a generic error.
 */
package org.telegram.translateme.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;
import org.telegram.VicMacmessenger.LocaleController;
import org.telegram.VicMacmessenger.R;
import org.telegram.translateme.AppPreference;
import org.telegram.translateme.Constants;
import org.telegram.translateme.HTTPURLConnection;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.LaunchActivity;

public class AsyncSendProposal extends AsyncTask<Void, Void, Void> {
    private String response = "", original_message = "", translated_message = "", user_suggestion = "";
    private String message_id = "0", chat_id = "0", enc_id = "0", rating = "0", user_id = "0", language_code = "";
    private int translation_type = 0;
    private HashMap<String, String> postDataParams = new HashMap<>();
    private HTTPURLConnection service;
    private Context context;
    private AppPreference appPrefs;
    private ProgressDialog prDialog;

    /**
     * The progress dialog is shown here rather than in onPreExecute, so the task must be executed
     * after construction, because only onPostExecute dismisses it.
     */
    public AsyncSendProposal(Context context, String original_message, String translated_message, String user_suggestion, int message_id, long chat_id, long enc_id, long user_id, int rating, String language_code, ChatActivity chatActivity, int translation_type) {
        try {
            service = new HTTPURLConnection();
            this.context = context;
            this.original_message = original_message;
            this.translated_message = translated_message;
            this.user_suggestion = user_suggestion;
            this.message_id = String.valueOf(message_id);
            this.chat_id = String.valueOf(chat_id);
            this.enc_id = String.valueOf(enc_id);
            this.rating = String.valueOf(rating);
            this.user_id = String.valueOf(user_id);
            this.language_code = language_code;
            this.translation_type = translation_type;
            appPrefs = new AppPreference(context);
            prDialog = new ProgressDialog(context);
            prDialog.setMessage(LocaleController.getString("please_wait", R.string.please_wait));
            prDialog.show();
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
            postDataParams.put("action", "sendAppUserProposal");
            postDataParams.put("chat_id", chat_id);
            postDataParams.put("enc_id", enc_id);
            postDataParams.put("message_id", message_id);
            postDataParams.put("user_suggestion", user_suggestion);
            postDataParams.put("trans_message", translated_message);
            postDataParams.put("original_message", original_message);
            postDataParams.put("language_code", language_code);
            postDataParams.put("rating", rating);
            postDataParams.put("translation_type", "" + translation_type);
            // Two ids travel together: user_id is the value passed to the constructor, while
            // translate_me_user_id is the backend id read from preferences under the prefix plus
            // the stored Telegram user id.
            int translate_me_user_id = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + appPrefs.getTelegramUserID());
            postDataParams.put("user_id", user_id);
            postDataParams.put("translate_me_user_id", String.valueOf(translate_me_user_id));
            response = service.ServerData("https://api.service.example", postDataParams, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            // Dismissed before parsing, so the dialog closes even when the reply is malformed or
            // reports failure.
            prDialog.dismiss();
            if (response != null && response.length() > 0) {
                JSONObject jsonObject = new JSONObject(response);
                // A reply whose "success" is not "true" shows nothing; one without "success"
                // throws into the outer catch and is also silent.
                if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    int user_id = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + appPrefs.getTelegramUserID());
                    // The credit is kept as the server's string under a key made from the credit
                    // prefix and the backend user id, the same key AsyncSignUp fills at sign-up.
                    appPrefs.setStringValue(Constants.TMN_CREDIT + String.valueOf(user_id), jsonObject.getString("credit"));
                    try {
                        // Only a LaunchActivity host has the drawer to refresh so the new credit
                        // appears; other contexts skip it, and a failure here does not undo the
                        // stored credit.
                        if (context instanceof LaunchActivity) {
                            ((LaunchActivity) context).drawerLayoutAdapter.resetItems();
                            ((LaunchActivity) context).drawerLayoutAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(context, LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
