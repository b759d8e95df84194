/*
 * Builds one shared Retrofit client, created lazily by getInstance, and hands out the Api proxy it
 * makes through getMyApi. The base URL is read once through HTTPURLConnection.serverUrl, and
 * callbacks are posted to the main looper.
 */
package org.telegram.translateme.networking;

import android.os.Handler;
import android.os.Looper;

import org.telegram.translateme.HTTPURLConnection;

import retrofit2.Retrofit;

/**
 * One Retrofit client for the AI server. The base URL goes through the same server setting as
 * HTTPURLConnection.
 */
public class RetrofitClient {

    private static RetrofitClient instance = null;
    private final Api myApi;

    /**
     * Runs only once per process, so a server setting changed after the first getInstance call
     * never reaches this client.
     */
    private RetrofitClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HTTPURLConnection.serverUrl("https://api.service.example/"))
                // Callbacks on the main thread, as Retrofit does on a device (it only detects
                // Android on Dalvik/ART).
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build();
        myApi = retrofit.create(Api.class);
    }

    /**
     * Synchronized so that two threads making the first call at once cannot both construct a
     * client.
     */
    public static synchronized RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public Api getMyApi() {
        return myApi;
    }
}
