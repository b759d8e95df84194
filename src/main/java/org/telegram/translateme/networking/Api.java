/*
 * Retrofit service for the AI endpoint. The relative path "ai" resolves against the Retrofit
 * instance's base URL, and the three fields are sent form-encoded in the POST body. The returned
 * Call sends nothing until it is executed or enqueued.
 */
package org.telegram.translateme.networking;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Api {

    /**
     * Posts the AI prompt; prompt is a JSON array of {"role","content"} messages.
     */
    @FormUrlEncoded
    @POST("ai")
    Call<ResponseBody> sendPromptToOpenAi(@Field("user_id") String userId, @Field("action") String action, @Field("prompt") String prompt);
}
