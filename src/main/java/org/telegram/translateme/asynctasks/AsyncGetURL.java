/*
 * Fetches remote configuration in the background and copies it into AppPreference on the UI
 * thread. doInBackground posts a single "getURL1" action and keeps the raw reply in the response
 * field. onPostExecute parses that reply as a JSON object and stores each recognised key only when
 * it is present, so keys missing from the reply leave previously stored values untouched. For an
 * "ad_list" array it also starts one DownloadService per ad to fetch that ad's image. Keys are
 * handled in order and any exception ends processing, so keys read before the failure are saved
 * and later ones are not.
 */
package org.telegram.translateme.asynctasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.translateme.AppPreference;
import org.telegram.translateme.Constants;
import org.telegram.translateme.DownloadService;
import org.telegram.translateme.HTTPURLConnection;

public class AsyncGetURL extends AsyncTask<Void, Void, Void> {
    /**
     * Request body, filled in doInBackground with only the action key; an AsyncTask instance
     * executes once, so the map is never reused.
     */
    private final HashMap<String, String> postDataParams = new HashMap<>();
    private HTTPURLConnection service;
    private Context context;
    private AppPreference appPrefs;

    /**
     * Starts empty, so a failed request leaves onPostExecute with nothing to parse and no
     * preference written.
     */
    private String response = "";

    /**
     * Construction errors are only printed; if AppPreference creation throws, appPrefs stays null
     * and the first write in onPostExecute fails inside its catch, so nothing is stored.
     */
    public AsyncGetURL(Context context) {
        try {
            service = new HTTPURLConnection();
            this.context = context;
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
            postDataParams.put("action", "getURL1");
            response = service.ServerData("https://api.service.example", postDataParams, "POST");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result)

    {
        try {
            // The length check skips parsing an empty reply; a reply that is not JSON throws in
            // the JSONObject constructor and is caught below, which also stores nothing.
            if (response != null && response.length() > 0) {
                JSONObject object = new JSONObject(response);
                if (object.has("url")) {
                    appPrefs.setAdURL(object.getString("url"));
                }
                if (object.has("api_key")) {
                    appPrefs.setAPIKey(object.getString("api_key"));
                }
                if (object.has("topup1_chars")) {
                    appPrefs.settopup1_chars(object.getString("topup1_chars"));
                }
                if (object.has("premium2_chars")) {
                    appPrefs.setPremium2_chars(object.getString("premium2_chars"));
                }
                if (object.has("premium3_chars")) {
                    appPrefs.setPremium3_chars(object.getString("premium3_chars"));
                }
                if (object.has("premium4_chars")) {
                    appPrefs.setPremium4_chars(object.getString("premium4_chars"));
                }

                if (object.has("translateme_topup1_chars")) {
                    appPrefs.setTopup1_chars_tmn(object.getString("translateme_topup1_chars"));
                }
                if (object.has("translateme_premium2_chars")) {
                    appPrefs.setPremium1_chars_tmn(object.getString("translateme_premium2_chars"));
                }
                if (object.has("translateme_premium3_chars")) {
                    appPrefs.setPremium2_chars_tmn(object.getString("translateme_premium3_chars"));
                }
                if (object.has("translateme_premium4_chars")) {
                    appPrefs.setPremium3_chars_tmn(object.getString("translateme_premium4_chars"));
                }
                if (object.has("translateme_access_token")) {
                    appPrefs.setTranslateMeAccessToken(object.getString("translateme_access_token"));
                }

                if (object.has("topup1_chars_ai")) {
                    appPrefs.setTopup1_chars_ai(object.getString("topup1_chars_ai"));
                }
                if (object.has("premium2_chars_ai")) {
                    appPrefs.setPremium1_chars_ai(object.getString("premium2_chars_ai"));
                }
                if (object.has("premium3_chars_ai")) {
                    appPrefs.setPremium2_chars_ai(object.getString("premium3_chars_ai"));
                }
                if (object.has("premium4_chars_ai")) {
                    appPrefs.setPremium3_chars_ai(object.getString("premium4_chars_ai"));
                }

                if (object.has("translateme_access_token")) {
                    appPrefs.setTranslateMeAccessToken(object.getString("translateme_access_token"));
                }
                if (object.has("video_ad_chars")) {
                    appPrefs.setVideoAdChars(object.getString("video_ad_chars"));
                }
                // Read with getInt, unlike the string keys around it, so a value that is not a
                // number throws and skips every key after it, including the ad list.
                if (object.has("min_tmn_credit")) {
                    appPrefs.setMinTmnCredits(object.getInt("min_tmn_credit"));
                }
                if (object.has("iap_tmn")) {
                    appPrefs.setIAPTMN(object.getString("iap_tmn"));
                }
                if (object.has("iap_chars")) {
                    appPrefs.setIAPCharacters(object.getString("iap_chars"));
                }
                if (object.has("survey_chars")) {
                    appPrefs.setSurveyCharacters(object.getString("survey_chars"));
                }
                if (object.has("languages")) {
                    appPrefs.setSupportedLanguage(object.getString("languages"));
                }
                // Each ad entry must carry "image" and "url"; if one lacks either, services for
                // the earlier entries have already started but none of the three ad preferences
                // below are written.
                if (object.has("ad_list")) {
                    JSONArray adList = object.getJSONArray("ad_list");
                    Set<String> splashImages = new HashSet<>();
                    // Comma-joined ad urls in list order: entries with urls a, b and c give
                    // "a,b,c", with no leading comma because the separator is added only once the
                    // string is non-empty.
                    String image_urls = "";
                    for (int i = 0; i < adList.length(); i++) {
                        JSONObject ad = adList.getJSONObject(i);
                        splashImages.add(ad.getString("image"));
                        image_urls += (image_urls.length() > 0 ? "," + ad.getString("url") : ad.getString("url"));
                        Intent intent = new Intent(context, DownloadService.class);
                        intent.putExtra("url", ad.getString("image"));
                        // File names are numbered from 1 by list position, so the third entry
                        // downloads to the interstitial base name followed by 3.png.
                        intent.putExtra("image_name", Constants.INTERSTITIAL_IMAGE_NAME + (i+1) + ".png");
                        context.startService(intent);
                    }
                    // Images are kept as a set, so duplicate image urls collapse to one entry
                    // while the comma list and the download count still include every ad.
                    appPrefs.setSplashImages(splashImages);
                    // Stores the whole ad array as JSON text, read again from the object rather
                    // than rebuilt from the loop.
                    appPrefs.setAdsDays(object.getJSONArray("ad_list").toString());
                    appPrefs.setInterUrls(image_urls);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
