/*
 * Asks a server for filtered translations of one chat between two message ids and hands the number
 * of returned items to a callback. The constructor only stores ids, language indexes and the
 * callback. doInBackground builds the request, mapping each language index through
 * Constants.getServerColumnName, and keeps the "data" array. onPostExecute, whether reached
 * normally or through onCancelled, turns that array into a count and also passes the cancel flag.
 */
package org.telegram.translateme.asynctasks;

import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.translateme.Constants;
import org.telegram.translateme.HTTPURLConnection;
import org.telegram.translateme.interfaces.InterFaceApiFilterTranslations;

/**
 * Sends the filter parameters for a chat's translations and reports the count the server returns to
 * the callback.
 */
public class AsyncGetTranslationsFilter extends AsyncTask<Void, Void, Void> {

    private final HashMap<String, String> postDataParams = new HashMap<>();
    private InterFaceApiFilterTranslations interFaceApiCallBack;
    private HTTPURLConnection service;
    private long enc_id=0;
    private long user_id_in=0;
    private long current_user_id=0;
    private long chat_id=0;
    private long last_max_message_id=0;
    private long last_min_message_id=0;
    private JSONArray jsonArray=null;
    private boolean is_success=true;
    /**
     * -1 means no language was chosen and is sent as an empty string instead of a column name.
     */
    private int incoming_language_id=-1;
    private int outgoing_language_id=-1;
    /**
     * Set before the callback runs from onCancelled, so a cancelled task reports a count of 0 with
     * the cancel flag true.
     */
    private boolean isCancelled=false;

    public AsyncGetTranslationsFilter(long user_id_in,long enc_id,long chat_id,long current_user_id,long last_max_message_id,long last_min_message_id,
                                      InterFaceApiFilterTranslations interFaceApiCallBack,int incoming_language_id,int outgoing_language_id) {
        try {
            service = new HTTPURLConnection();
            this.last_min_message_id=last_min_message_id;
            this.last_max_message_id=last_max_message_id;
            this.enc_id=enc_id;
            this.user_id_in=user_id_in;
            this.current_user_id=current_user_id;
            this.chat_id=chat_id;
            this.interFaceApiCallBack = interFaceApiCallBack;
            this.incoming_language_id= incoming_language_id;
            this.outgoing_language_id=outgoing_language_id;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled() {
        this.isCancelled=true;
        super.onCancelled();
        // onPostExecute is skipped after a cancel, so the callback is told from here.
        onPostExecute(null);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        try {
            postDataParams.put("action", "getAppUserMessageFilterTranslation1");
            // The upper message id goes out as "last_message_id" and the lower one as
            // "previous_message_id".
            postDataParams.put("last_message_id",""+this.last_max_message_id);
            postDataParams.put("previous_message_id",""+this.last_min_message_id);
            postDataParams.put("enc_id",""+this.enc_id);
            postDataParams.put("chat_id",""+this.chat_id);
            postDataParams.put("user_id_in",""+this.user_id_in);
            postDataParams.put("user_id_out",""+this.current_user_id);
            if(incoming_language_id!=-1){
            // The language id serves as the key into the server column-name map.
            postDataParams.put("incoming_language",Constants.getServerColumnName().get(incoming_language_id));
            }else{
            postDataParams.put("incoming_language","");
            }
            if(outgoing_language_id!=-1) {
                postDataParams.put("outgoing_language", Constants.getServerColumnName().get(outgoing_language_id));
            }else{
                postDataParams.put("outgoing_language","");
            }
            // A reply that is not JSON or has no "data" array throws here, leaving jsonArray null
            // and is_success false.
            jsonArray = new JSONObject(service.ServerData("https://api.service.example", postDataParams, "POST")).getJSONArray("data");

        } catch (Exception e) {
            // Any failure while building or sending the parameters, such as the language lookup,
            // makes the reported count 0.
            is_success=false;
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            if(interFaceApiCallBack!=null) {
                // A count is only reported when the task was not cancelled, succeeded and has an
                // array: 12 items gives 12, while the same 12 after a cancel gives 0 with true.
                interFaceApiCallBack.onCompleted(!isCancelled && jsonArray != null && is_success ? jsonArray.length() : 0, isCancelled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
