/*
 * Translates one piece of chat text through the Google Cloud Translation v2 endpoint on a
 * background thread and hands the result to the compose box for sending or to a chat screen for
 * display. The constructor that is used picks the mode: the enter-view one handles outgoing text
 * with the outgoing language preference, and the message one handles an incoming message with the
 * incoming preference. Both constructors show a non-cancelable spinner, cut off a marker-delimited
 * suffix, charge the trimmed length against the remaining character allowance, and look up the
 * target language's numeric id. doInBackground posts the request, parses the reply or its error,
 * and stores the pair in the local translations table under an MD5 of the source. onPostExecute
 * closes the spinner and passes the combined text to whichever UI object was supplied.
 */
package org.telegram.translateme.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.VicMacmessenger.ApplicationLoader;
import org.telegram.VicMacmessenger.LocaleController;
import org.telegram.VicMacmessenger.MessageObject;
import org.telegram.VicMacmessenger.R;
import org.telegram.VicMacmessenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.translateme.AppPreference;
import org.telegram.translateme.Constants;
import org.telegram.translateme.HTTPURLConnection;
import org.telegram.translateme.database.Translations;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.ChatActivityEnterView;

/**
 * Fields filled in a constructor are read on the worker thread in doInBackground and then on the
 * UI thread in onPostExecute.
 */
public class GoogleTranslate extends AsyncTask<Void, Void, Void> {
    private AlertDialog progressDialog = null;
    private Context context;

    /**
     * Holds the service's translatedText; it stays empty when the request fails, so Html.fromHtml
     * later yields an empty string.
     */
    private String output = "";
    private ChatActivity chatActivity = null;

    /**
     * Keeps the full input, marker suffix included, so outgoing mode can send it unchanged when no
     * translation comes back.
     */
    private String textToTranslate = "";
    /**
     * The part before any marker: the only text sent, charged, hashed and stored.
     */
    private String translatableText = "";

    private ChatActivityEnterView chatActivityEnterView = null;
    private String TARGET_LANGUAGE = "";
    private long id_chat = 0;
    private long id_user = 0;
    private long id_enc = 0;

    private AppPreference appPrefs;
    private String API_KEY = "";
    private MessageObject messageObject;
    /**
     * MD5 of the trimmed source text, used as the lookup key in the translations table.
     */
    private String md5 = "";

    private boolean is_give_tmn = false;
    private boolean notify;
    private int scheduleDate;

    /**
     * Outgoing mode: with this constructor chatActivityEnterView is set and chatActivity stays
     * null, which makes direction 1 in doInBackground.
     */
    public GoogleTranslate(Context context,
                           ChatActivityEnterView chatActivityEnterView,
                           String textToTranslate,
                           long id_chat, long id_user, long id_enc, String currentLanguageCode,int currentAccount, boolean is_give_tmn,boolean notify, int scheduleDate) {
        try {
            // 3 = spinner progress style
            progressDialog = new AlertDialog(context, 3);
            progressDialog.setMessage(LocaleController.getString("please_wait", R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            this.notify = notify;
            this.scheduleDate = scheduleDate;
            this.context = context;
            this.chatActivityEnterView = chatActivityEnterView;
            this.id_chat = id_chat;
            this.id_user = id_user;
            this.id_enc = id_enc;
            this.is_give_tmn = is_give_tmn;
            appPrefs = new AppPreference(context);
            API_KEY = appPrefs.getAPIKey();
            appPrefs.setIsShowLimitDialogForOutgoing(false);
            appPrefs.setIsShowLimitDialogForIncoming(false);


            this.textToTranslate = textToTranslate;
            this.translatableText = textToTranslate;


            // String.split takes a regular expression; only the piece before the first separator
            // is kept, so a suffix after the marker is never translated.
            if (this.textToTranslate.contains(Constants.TRANSLATEME)) {
                String originalText[] = this.textToTranslate.split(Constants.TRANSLATEME1);
                this.translatableText = originalText[0];
            } else if (this.textToTranslate.contains(Constants.TRANSLATEME2)) {
                String originalText[] = this.textToTranslate.split(Constants.TRANSLATEME3);
                this.translatableText = originalText[0];
            }

            TLRPC.User currentUser = UserConfig.getInstance(currentAccount).getCurrentUser();
            int userId = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + currentUser.id);

            if (appPrefs.isTutorialDisplayed()) {
                long budget = this.translatableText.trim().length();
                long remainingGoogleChars = appPrefs.getRemainingGoogleChars();

                if (budget > remainingGoogleChars) {
                    // The text is cut to the remaining count, which is charged: with 100 left and
                    // 150 characters, 100 are kept, 100 are charged, and 0 remain.
                    this.translatableText = this.translatableText.substring(0, (int) remainingGoogleChars);
                    budget = remainingGoogleChars;
                }

                // The allowance is reduced here, before the request is sent in doInBackground.
                appPrefs.setRemainingGoogleChars(remainingGoogleChars - budget);


                //save overall limit 
                long overallLimit = appPrefs.getLongValue(Constants.TRANSLATION_LIMIT + userId);
                // Adds the charged count to a running total kept per user id read from
                // preferences.
                overallLimit += budget;
                appPrefs.setLongValue(Constants.TRANSLATION_LIMIT + userId, overallLimit);
            }

            // Only group chats (non-zero id_chat) sent with is_give_tmn raise the per-user
            // grouped-message counter.
            if(id_chat!=0){
                if(is_give_tmn) {
                    long totalCalls = appPrefs.getTotalOutGoingGroupedMessages(String.valueOf(userId));
                    totalCalls++;
                    appPrefs.setTotalOutGoingGroupedMessages(String.valueOf(userId), totalCalls);
                }
            }

            this.TARGET_LANGUAGE = appPrefs.getOutGoingMSGLanguageCode(currentLanguageCode);

            // If no language entry has this code, language_id keeps its initial 0.
            ArrayList<Constants.Language> items = Constants.getLanguages();
            for (int i = 0; i < items.size(); i++) {
                if (TARGET_LANGUAGE.equals(items.get(i).languageCode)) {
                    this.language_id = items.get(i).language_id;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Field initializers run before either constructor body, so declaring this after the first
     * constructor does not reset the id assigned there.
     */
    private int language_id = 0;

    /**
     * Incoming mode: chatActivity and messageObject are set and chatActivityEnterView stays null,
     * which makes direction 0 in doInBackground.
     */
    public GoogleTranslate(Context context, MessageObject messageObject, ChatActivity chatActivity, String currentLanguageCode, long id_chat, long id_user, long id_enc, int currentAccount) {
        try {
            // 3 = spinner progress style
            progressDialog = new AlertDialog(context, 3);
            progressDialog.setMessage(LocaleController.getString("please_wait", R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            this.context = context;
            appPrefs = new AppPreference(context);
            API_KEY = appPrefs.getAPIKey();

            this.messageObject = messageObject;
            this.id_chat = id_chat;
            this.id_user = id_user;
            this.id_enc = id_enc;
            this.chatActivity = chatActivity;
            appPrefs.setIsShowLimitDialogForIncoming(false);
            appPrefs.setIsShowLimitDialogForOutgoing(false);

            // originalMessage is filled by onPostExecute on the first translation, so a repeat
            // translation starts from the original text rather than the translated text now shown.
            if (messageObject.originalMessage != null && messageObject.originalMessage.length() > 0) {
                this.textToTranslate = messageObject.originalMessage.toString();

                this.translatableText = messageObject.originalMessage.toString();
            } else {
                this.textToTranslate = messageObject.messageText.toString();
                this.translatableText = messageObject.messageText.toString();
            }

            if (this.translatableText.contains(Constants.TRANSLATEME)) {
                String originalText[] = this.translatableText.split(Constants.TRANSLATEME1);
                this.translatableText = originalText[0];
            } else if (this.translatableText.contains(Constants.TRANSLATEME2)) {
                String originalText[] = this.translatableText.split(Constants.TRANSLATEME3);
                this.translatableText = originalText[0];
            }

            TLRPC.User currentUser = UserConfig.getInstance(currentAccount).getCurrentUser();
            int userId = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + currentUser.id);

            if (appPrefs.isTutorialDisplayed()) {
                long budget = this.translatableText.trim().length();
                long remainingGoogleChars = appPrefs.getRemainingGoogleChars();

                if (budget > remainingGoogleChars) {
                    this.translatableText = this.translatableText.substring(0, (int) remainingGoogleChars);
                    budget = remainingGoogleChars;
                }

                appPrefs.setRemainingGoogleChars(remainingGoogleChars - budget);


                //save overall limit
                long overallLimit = appPrefs.getLongValue(Constants.TRANSLATION_LIMIT + userId);
                overallLimit += budget;
                appPrefs.setLongValue(Constants.TRANSLATION_LIMIT + userId, overallLimit);
            }

            this.TARGET_LANGUAGE = appPrefs.getInComingMSGLanguageCode(currentLanguageCode);

            ArrayList<Constants.Language> items = Constants.getLanguages();
            for (int i = 0; i < items.size(); i++) {
                if (TARGET_LANGUAGE.equals(items.get(i).languageCode)) {
                    this.language_id = items.get(i).language_id;
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set only on failure; onPostExecute toasts it when no translation was produced.
     */
    private String errorMessage = "";

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Without a key no request is made; onPostExecute then also returns right after
            // closing the spinner.
            if (API_KEY == null || API_KEY.length() == 0)
                return null;

            HashMap<String, String> param = new HashMap<String, String>();

            // No source parameter is sent, so the service detects the source language itself.
            param.put("q", translatableText);
            param.put("key", API_KEY);
            param.put("target", TARGET_LANGUAGE);
            HTTPURLConnection urlConnection = new HTTPURLConnection();



            String feed = urlConnection.ServerData("https://translation.googleapis.com/language/translate/v2", param, "POST");

            if (feed != null && feed.length() > 0) {
                JSONObject json = new JSONObject(feed);
                if (json.has("data")) {
                    JSONObject data = json.getJSONObject("data");
                    if (data.has("translations")) {
                        JSONArray array = data.getJSONArray("translations");
                        // A single q value was sent, so the first entry of translations is the
                        // only result used.
                        JSONObject object = array.getJSONObject(0);
                        output = object.getString("translatedText");

                    }
                } else if (json.has("error")) {

                    JSONObject error = json.getJSONObject("error");
                    if (error.has("message")) {
                        errorMessage = error.getString("message");
                    } else {
                        errorMessage = LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred);
                    }
                } else {
                    errorMessage = LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred);
                }
            } else {

                errorMessage = LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred);
            }

            // Computed even when the request failed, so the server-id lookup below still runs.
            md5 = Constants.md5(this.translatableText.trim());

            // 1 means outgoing (enter view), 0 means incoming (chat screen), -1 means neither was
            // supplied; each constructor sets only one of the two.
            int direction = -1;
            if (chatActivityEnterView != null) {
                direction = 1;

            }
            if (chatActivity != null) {
                direction = 0;

            }

            String translatedMessage = Html.fromHtml(output).toString();

            Translations translations = new Translations();

            Translations translations_server_data = new Translations();
            // For private chats the two user ids are passed in an order that depends on direction:
            // incoming puts the own Telegram id first and the peer second, outgoing the reverse,
            // matching the in/out fields set below; group chats (id_user not positive) use 0 for
            // both.
            if (id_user > 0) {
                if (direction == 0) {
                    translations_server_data = ApplicationLoader.db.getServerId(id_chat, appPrefs.getTelegramUserID(), this.id_user, md5, id_enc);
                } else {
                    translations_server_data = ApplicationLoader.db.getServerId(id_chat, this.id_user, appPrefs.getTelegramUserID(), md5, id_enc);
                }
            } else {
                translations_server_data = ApplicationLoader.db.getServerId(id_chat, 0, 0, md5, id_enc);
            }
            // Reuses the server ids of a stored row with the same chat, users, hash and encrypted
            // id when one has a positive message id; otherwise the new row gets "0" and 0.
            if (translations_server_data.getServer_message_id() > 0) {
                translations.setServer_id(translations_server_data.getServer_id());
                translations.setServer_message_id(translations_server_data.getServer_message_id());
            } else {
                translations.setServer_id("0");
                translations.setServer_message_id(0);
            }


            if (id_user > 0) {
                if (direction == 0) {
                    translations.setUser_id_in(appPrefs.getTelegramUserID());
                    translations.setUser_id_out(this.id_user);
                } else if (direction == 1) {
                    translations.setUser_id_in(this.id_user);
                    translations.setUser_id_out(appPrefs.getTelegramUserID());
                }
            } else {
                translations.setUser_id_in(0);
                translations.setUser_id_out(0);
            }

            try {
                // Saves only a non-empty translation in a known direction; the inner try keeps a
                // database failure from setting errorMessage or skipping the rest.
                if (translatedMessage != null && translatedMessage.length() > 0 && (direction == 1 || direction == 0)) {
                    translations.setChat_id(this.id_chat);
                    translations.setEnc_id(this.id_enc);
                    translations.setOriginal_message(this.translatableText.trim());
                    translations.setTranslated_message(translatedMessage);
                    translations.setMd5(md5);
                    translations.setLanguage_id(language_id);
                    ApplicationLoader.db.addTranslations(translations, true, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while parsing the reply, such as a body that is not JSON, ends up as the
            // generic error text.
            errorMessage = LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            // Closing the spinner comes first so it goes away even when the key is missing or a
            // later step throws.
            progressDialog.dismiss();
            if (API_KEY == null || API_KEY.length() == 0)
                return;

            String translatedMessage = Html.fromHtml(output).toString();
            StringBuilder stringBuilder = new StringBuilder();

            if (this.messageObject != null && this.chatActivity != null) {

                //save original text in messageObject here
                if (messageObject.originalMessage == null || messageObject.originalMessage.length() == 0) {
                    this.messageObject.originalMessage = this.messageObject.messageText;
                }
                if (messageObject.originalMessage != null && messageObject.originalMessage.length() > 0) {
                    // In incoming mode the result starts with the original text; a translation is
                    // then appended after a blank line.
                    stringBuilder.append(this.messageObject.originalMessage);
                }
            }

            if (translatedMessage.trim().length() > 0) {
                // Outgoing mode sends the translation alone and records the trimmed source text in
                // the database.
                if (this.chatActivityEnterView != null) {

                    ApplicationLoader.db.addOriginalMessage(this.translatableText.trim());

                } else {
                    stringBuilder.append("\n\n");
                }
                stringBuilder.append(translatedMessage.trim());
            } else if (this.chatActivityEnterView != null) {

                // With no translation, outgoing mode sends the full input, suffix included,
                // untranslated.
                stringBuilder.append(this.textToTranslate);
            }

            // The literal string "null" also counts as no translation, so the error shows only
            // when nothing usable came back.
            if ((translatedMessage.length() == 0 || translatedMessage.equalsIgnoreCase("null")) && errorMessage.length() > 0) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }

            if (this.chatActivityEnterView != null) {
                // Sends the built text with the caller's notify flag, schedule date and
                // is_give_tmn flag passed through unchanged.
                this.chatActivityEnterView.sendTranslatedMessage(stringBuilder.toString(),notify,scheduleDate,is_give_tmn);
            }

            if (this.chatActivity != null) {
                // The last argument tells the chat screen whether a real translation exists; on
                // failure the text holds only the original message.
                this.chatActivity.setTranslatedText(this.messageObject, stringBuilder.toString(), translatedMessage.length() > 0 && !translatedMessage.equalsIgnoreCase("null"));
            }

            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
