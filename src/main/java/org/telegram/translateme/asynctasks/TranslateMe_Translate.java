/*
 * Translates a piece of chat text through a remote HTTP service on a background thread, charges
 * its length against a locally stored character balance, caches the result in the app database and
 * hands the translation back to the chat UI. Each constructor shows a blocking progress dialog,
 * cuts the text to the remaining balance, debits that balance and turns the source and target
 * language names into codes. One constructor serves a draft from the message input field, the
 * other an incoming message on the chat screen. doInBackground posts the text with a user id and
 * access token, parses the JSON reply into output or errorMessage, then stores the pair keyed by
 * an MD5 of the trimmed text. onPostExecute dismisses the dialog and either sends the draft or
 * sets the translated text on the message, depending on which UI reference was given.
 */
package org.telegram.translateme.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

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

public class TranslateMe_Translate extends AsyncTask<Void, Void, Void> {

    /**
     * Raw translated_text from the service, which may contain HTML, so both later stages pass it
     * through Html.fromHtml before use.
     */
    private String output = "";
    private Context context;
    /**
     * Each constructor sets only one of chatActivity and chatActivityEnterView, and which one is
     * set decides the direction used for database keys and how the result is delivered.
     */
    private ChatActivity chatActivity = null;
    private MessageObject messageObject;

    /**
     * textToTranslate is the full text, used as the fallback draft when nothing is translated;
     * translatableText is the part that is charged, sent and stored.
     */
    private String textToTranslate = "";
    private String translatableText = "";
    private ChatActivityEnterView chatActivityEnterView = null;
    private boolean notify;
    private int scheduleDate;

    private String TARGET_LANGUAGE_NAME = "";
    private String SOURCE_LANGUAGE_NAME = "";
    private String SOURCE_LANGUAGE_CODE = "";
    private String TARGET_LANGUAGE_CODE = "";
    private long id_chat = 0;
    private long id_user = 0;
    private long id_enc = 0;
    private boolean is_give_tmn = false;
    private int language_id = 0;

    /**
     * Hash of the trimmed translatableText, used to look up an existing server id and to key the
     * stored translation.
     */
    private String md5 = "";
    private String errorMessage = "";
    private AppPreference appPrefs;

    private AlertDialog progressDialog = null;

    /**
     * Used for an outgoing draft typed in the input field; notify, scheduleDate and is_give_tmn
     * are only passed through to sendTranslatedMessage at the end.
     */
    public TranslateMe_Translate(Context context, ChatActivityEnterView chatActivityEnterView, String textToTranslate, long id_chat, long id_user, long id_enc, String current_key, int currentAccount, boolean is_give_tmn, boolean notify, int scheduleDate, String sl, String tl, String flag_image_resource_name, int language_id) {
        try {
            // The dialog is non-cancelable and is dismissed only in onPostExecute, so the task has
            // to be executed after construction or the dialog stays on screen.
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

            this.SOURCE_LANGUAGE_NAME = sl;
            this.TARGET_LANGUAGE_NAME = tl;

            this.language_id = language_id;

            this.textToTranslate = textToTranslate;
            this.translatableText = textToTranslate;
            appPrefs = new AppPreference(context);
            appPrefs.setIsShowLimitDialogForOutgoing(false);
            appPrefs.setIsShowLimitDialogForIncoming(false);

            // When the text holds one of the marker constants, only the part before the split
            // separator is translated, while textToTranslate keeps the whole text.
            if (translatableText.contains(Constants.TRANSLATEME)) {
                String[] text = translatableText.split(Constants.TRANSLATEME1);
                this.translatableText = text[0];
            } else if (translatableText.contains(Constants.TRANSLATEME2)) {
                String[] text = translatableText.split(Constants.TRANSLATEME3);
                this.translatableText = text[0];
            }
            TLRPC.User currentUser = UserConfig.getInstance(currentAccount).getCurrentUser();
            appPrefs.getIntValue(Constants.TRANSLATEME_USERID + currentUser.id);

            // The charge counts the trimmed length, so "  hello " costs 5 characters.
            long chargedChars = this.translatableText.trim().length();

            long availableBalance = appPrefs.getTranslateMeRemainingChars();
            // With 120 characters and a balance of 100, the text is cut to its first 100
            // characters and 100 are charged, leaving a balance of 0. The cut applies to the
            // untrimmed text, so leading spaces fall inside the kept prefix.
            if (chargedChars > availableBalance) {
                this.translatableText = this.translatableText.substring(0, (int) availableBalance);
                chargedChars = availableBalance;
            }
            // The balance is debited here, before the request runs, so characters are consumed
            // whether or not the translation succeeds.
            appPrefs.setTranslateMeRemainingChars(availableBalance - chargedChars);

            // Keeps a running total of all characters charged so far.
            appPrefs.setTranslateMeTranslatedLength(appPrefs.getTranslateMeTranslatedLength() + chargedChars);

            boolean is_source_found = false;
            boolean is_target_found = false;

            // Linear scan that stops once both names are matched. A name that matches no language
            // leaves its code as an empty string, and that empty string is what gets posted.
            ArrayList<Constants.Language> language_list = Constants.getLanguages();
            for (int i = 0; i < language_list.size(); i++) {
                if (SOURCE_LANGUAGE_NAME.equals(language_list.get(i).languageName)) {
                    SOURCE_LANGUAGE_CODE = language_list.get(i).languageCode;
                    is_source_found = true;
                }

                if (TARGET_LANGUAGE_NAME.equals(language_list.get(i).languageName)) {
                    TARGET_LANGUAGE_CODE = language_list.get(i).languageCode;
                    is_target_found = true;
                }

                if (is_source_found && is_target_found) {
                    break;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Used for an incoming message on the chat screen. The caller supplies translatableText
     * directly, so no marker splitting happens here.
     */
    public TranslateMe_Translate(Context context, MessageObject messageObject, ChatActivity chatActivity, String textToTranslate, long id_chat, long id_user, long id_enc, int currentAccount, String sl, String tl, String flag_image_resource_name, int language_id, String messageText, String translatableText) {
        try {
            progressDialog = new AlertDialog(context, 3);
            progressDialog.setMessage(LocaleController.getString("please_wait", R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();

            this.context = context;
            this.messageObject = messageObject;
            this.id_chat = id_chat;

            this.id_user = id_user;
            this.id_enc = id_enc;
            this.chatActivity = chatActivity;

            this.SOURCE_LANGUAGE_NAME = sl;
            this.TARGET_LANGUAGE_NAME = tl;

            this.language_id = language_id;

            // Here messageText is kept for display, while translatableText is what is charged, sent
            // and stored.
            this.textToTranslate = messageText;
            this.translatableText = translatableText;

            appPrefs = new AppPreference(context);
            appPrefs.setIsShowLimitDialogForIncoming(false);
            appPrefs.setIsShowLimitDialogForOutgoing(false);

            // Charging follows the same rules as in the first constructor: trimmed length, cut to
            // the balance, debited up front.
            long chargedChars = this.translatableText.trim().length();

            long availableBalance = appPrefs.getTranslateMeRemainingChars();
            if (chargedChars > availableBalance) {
                this.translatableText = this.translatableText.substring(0, (int) availableBalance);
                chargedChars = availableBalance;
            }

            appPrefs.setTranslateMeRemainingChars(availableBalance - chargedChars);

            appPrefs.setTranslateMeTranslatedLength(appPrefs.getTranslateMeTranslatedLength() + chargedChars);

            boolean is_source_found = false;
            boolean is_target_found = false;


            ArrayList<Constants.Language> language_list = Constants.getLanguages();
            for (int i = 0; i < language_list.size(); i++) {
                if (SOURCE_LANGUAGE_NAME.equals(language_list.get(i).languageName)) {
                    SOURCE_LANGUAGE_CODE = language_list.get(i).languageCode;
                    is_source_found = true;
                }

                if (TARGET_LANGUAGE_NAME.equals(language_list.get(i).languageName)) {
                    TARGET_LANGUAGE_CODE = language_list.get(i).languageCode;
                    is_target_found = true;
                }

                if (is_source_found && is_target_found) {
                    break;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("input_text", translatableText);
            postDataParams.put("input_language", SOURCE_LANGUAGE_CODE);
            postDataParams.put("output_language", TARGET_LANGUAGE_CODE);

            // The service user id is read from preferences under a key made of TRANSLATEME_USERID
            // plus the Telegram user id, and it is sent as a string.
            int userId = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + appPrefs.getTelegramUserID());
            postDataParams.put("user_id", "" + userId);


            // On any failure output stays empty and errorMessage is set instead. Only a response
            // with a non-null translated_text fills output.
            String response = new HTTPURLConnection().ServerDataWithHeader("https://api.service.example/translate", postDataParams, "POST", appPrefs.getTranslateMeAccessToken());
            if (response != null && response.length() > 0) {
                JSONObject js = new JSONObject(response);
                if (!js.isNull("translated_text")) {
                    output = js.getString("translated_text");
                } else if (js.has("detail")) {
                    JSONObject detail = js.getJSONObject("detail");
                    if (detail.has("message")) {
                        errorMessage = detail.getString("message");
                    } else {
                        errorMessage = LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred);
                    }
                } else {
                    errorMessage = LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred);
                }
            } else {
                errorMessage = LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred);
            }
            // The hash is computed even when the request failed, because the lookup below always
            // runs.
            md5 = Constants.md5(translatableText.trim());
            // -1 means neither UI reference is set, and in that case nothing is stored.
            // chatActivity is checked last, so it would win if both were set.
            int direction = -1;
            if (chatActivityEnterView != null) {
                direction = 1; //rightside
            }
            if (chatActivity != null) {
                direction = 0;  //leftside
            }

            // Turns the HTML into plain text. An empty output gives an empty string, which makes
            // the storage step below skip its insert.
            String translatedText = Html.fromHtml(output).toString();

            Translations newData = new Translations();
            Translations oldData = new Translations();
            // For direct chats the order of the two user ids depends on direction: incoming passes
            // the own id first and then the peer, outgoing passes the peer first. Other chats pass
            // 0 for both.
            if (id_user > 0) {
                if (direction == 0) {
                    oldData = ApplicationLoader.db.getServerId(id_chat, appPrefs.getTelegramUserID(), id_user, md5, id_enc);
                } else {
                    oldData = ApplicationLoader.db.getServerId(id_chat, id_user, appPrefs.getTelegramUserID(), md5, id_enc);
                }
            } else {
                oldData = ApplicationLoader.db.getServerId(id_chat, 0, 0, md5, id_enc);
            }
            // A previous row counts as found only when its server_message_id is positive. Its ids
            // are then reused; otherwise the new row starts with server id "0" and message id 0.
            if (oldData.getServer_message_id() > 0) {
                newData.setServer_id(oldData.getServer_id());
                newData.setServer_message_id(oldData.getServer_message_id());
            } else {
                newData.setServer_id("0");
                newData.setServer_message_id(0);
            }

            // user_id_in and user_id_out mirror the lookup order: incoming stores in = self and
            // out = peer, outgoing stores the reverse.
            if (id_user > 0) {
                if (direction == 0) {
                    newData.setUser_id_in(appPrefs.getTelegramUserID());
                    newData.setUser_id_out(id_user);
                } else if (direction == 1) {
                    newData.setUser_id_in(id_user);
                    newData.setUser_id_out(appPrefs.getTelegramUserID());
                }
            } else {
                newData.setUser_id_in(0);
                newData.setUser_id_out(0);
            }
            // A database failure is caught here, so it neither sets errorMessage nor stops the
            // translation from being delivered in onPostExecute.
            try {
                if (translatedText.length() > 0 && (direction == 1 || direction == 0)) {
                    newData.setChat_id(id_chat);
                    newData.setEnc_id(id_enc);
                    newData.setOriginal_message(translatableText.trim());
                    newData.setTranslated_message(translatedText);
                    newData.setMd5(md5);
                    newData.setLanguage_id(language_id);
                    // The pair goes into two stores: the per-chat translation record keyed by md5,
                    // and a general cache keyed by the text and the two language names.
                    ApplicationLoader.db.addTranslations(newData, true, 1);
                    ApplicationLoader.db.addTranslateMeAPIData(translatableText.trim(), translatedText, SOURCE_LANGUAGE_NAME, TARGET_LANGUAGE_NAME);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        catch (Exception ex) {
            // Failures such as an unparsable JSON reply end up here, with output possibly still
            // empty, so onPostExecute shows the generic error.
            ex.printStackTrace();
            errorMessage = LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred);
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);
        try {
            // Runs on the UI thread. The dialog is dismissed first so it closes even if a later
            // step throws.
            progressDialog.dismiss();

            String message = Html.fromHtml(output).toString();

            StringBuilder textToSet = new StringBuilder();
            if (messageObject != null && chatActivity != null) {
                // On the first translation the untranslated messageText is saved into
                // originalMessage, so later translations start from the original text and not from
                // an earlier translation.
                if (messageObject.originalMessage == null || messageObject.originalMessage.length() == 0) {
                    messageObject.originalMessage = messageObject.messageText;
                }

                if (messageObject.originalMessage != null && messageObject.originalMessage.length() > 0) {
                    textToSet.append(messageObject.originalMessage);
                }

                messageObject.translationType = 1;
            }
            // A draft is replaced by the translation alone, and its original text is recorded. A
            // message keeps its original followed by a blank line and the translation, for example
            // "Hola" becomes "Hola\n\nHello".
            if (message.trim().length() > 0) {
                if (chatActivityEnterView != null) {
                    ApplicationLoader.db.addOriginalMessage(translatableText.trim());
                } else {
                    textToSet.append("\n\n");
                }
                textToSet.append(message.trim());
            } else if (chatActivityEnterView != null) {
                textToSet.append(textToTranslate);
            }

            // A translation that is the text "null" counts as none. The toast appears only when
            // there is no translation and an error is known.
            if ((message.length() == 0 || message.equalsIgnoreCase("null")) && errorMessage.length() > 0) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
            // The draft is sent in every case, translated or not, once the dialog is gone.
            if (chatActivityEnterView != null) {
                chatActivityEnterView.sendTranslatedMessage(textToSet.toString(), notify, scheduleDate, is_give_tmn);
            }
            if (chatActivity != null) {
                boolean is_translated_text_set = true;
                // When this flag is false, textToSet holds only the original message text, with no
                // translation appended.
                if (message.length() <= 0 || message.equalsIgnoreCase("null")) {
                    is_translated_text_set = false;
                }
                chatActivity.setTranslatedText(messageObject, textToSet.toString(), is_translated_text_set);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
