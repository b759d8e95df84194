/*
 * Holds shared constants and helpers for the translation feature: marker strings, preference key
 * prefixes, limits and a fixed table of languages with codes, flags, numeric ids and server column
 * names. The table built by getLanguages is the reference that getSupportLanguagesArray,
 * setSupportLanguages and getServerColumnName rebuild and search, matching codes taken from a JSON
 * list of "xx-yy" pairs. The counter helpers read AppPreference, shorten large values through
 * coolFormat and put a localized label in front. The other helpers hash strings with MD5, share a
 * referral text through a chooser and store the Firebase instance token in preferences.
 */
package org.telegram.translateme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.util.Log;
import com.google.firebase.iid.FirebaseInstanceId;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.telegram.VicMacmessenger.LocaleController;
import org.telegram.VicMacmessenger.R;

public class Constants {
    public static String TRANSLATEME = "[TranslateMe Network]";
    /**
     * Same text as TRANSLATEME with both square brackets backslash-escaped, so it can be used as a
     * regular-expression pattern (for example with replaceAll), where bare brackets would form a
     * character class.
     */
    public static String TRANSLATEME1 = "\\[TranslateMe Network\\]";

    public static String TRANSLATEME2 = "[Telegram Translator]";
    /**
     * Regex-escaped form of TRANSLATEME2, built the same way as TRANSLATEME1.
     */
    public static String TRANSLATEME3 = "\\[Telegram Translator\\]";

    public static String TMN_CREDIT = "tmnCredit_";
    public static String IS_CLAIM_REQUEST_PENDING = "is_claim_request_pending_";
    public static String TRANSLATION_LIMIT = "translationLimit_";
    public static String TRANSLATEME_USERID = "translateme_user_id";
    public static double TMN_VALUE = .001;
    public static String FOLDERNAME = "/translateme/";
    /**
     * Mutable static flag shared by the whole process; it starts false on each launch because
     * nothing here persists it.
     */
    public static boolean is_signup_called = false;
    public static int TMN_DAYS_LIMIT = 60;
    public static int TMN_MEMBERS_LIMIT = 100;
    public static String INTERSTITIAL_IMAGE_NAME = "image_";
    public static int serverUploadLimit = 25;
    /**
     * GOOGLE_API and TMN_API are two distinct int values that let callers tell the two translation
     * back ends apart.
     */
    public static int GOOGLE_API = 0;
    public static int TMN_API = 1;

    /**
     * Builds a new list on each call, in alphabetical order of name. Lookups match on
     * languageCode; serverColumnName is the same as the code except for Icelandic ("is1"),
     * Indonesian ("ind") and Odia ("or1"). The ids in the table are all distinct.
     */
    public static ArrayList<Language> getLanguages(){
        ArrayList<Language> languages = new ArrayList<>();
        languages.add(new Language("Afrikaans", "af", "🇿🇦",29,"af"));
        languages.add(new Language("Albanian", "sq", "🇦🇱",30,"sq"));
        languages.add(new Language("Amharic", "am", "🇪🇹",31,"am"));
        languages.add(new Language("Arabic", "ar", "🇦🇪",11,"ar"));
        languages.add(new Language("Armenian", "hy", "🇦🇲",32,"hy"));
        languages.add(new Language("Azerbaijani", "az", "🇦🇿",33,"az"));
        languages.add(new Language("Basque", "eu", "🇪🇸",34,"eu"));
        languages.add(new Language("Belarusian", "be", "🇧🇾",35,"be"));
        languages.add(new Language("Bengali", "bn", "🇧🇩",20,"bn"));
        languages.add(new Language("Bosnian", "bs", "🇧🇦",36,"bs"));
        languages.add(new Language("Bulgarian", "bg", "🇧🇬",37,"bg"));
        languages.add(new Language("Catalan", "ca", "🇪🇸",19,"ca"));
        languages.add(new Language("Cebuano", "ceb", "🇵🇭",38,"ceb"));
        languages.add(new Language("Chinese", "zh", "🇨🇳",3,"zh"));
        languages.add(new Language("Corsican", "co", "🇫🇷",39,"co"));
        languages.add(new Language("Croatian", "hr", "🇭🇷",40,"hr"));
        languages.add(new Language("Czech", "cs", "🇨🇿",41,"cs"));
        languages.add(new Language("Danish", "da", "🇩🇰",42,"da"));
        languages.add(new Language("Dutch", "nl", "🇳🇱",7,"nl"));
        languages.add(new Language("English", "en", "🇬🇧",13,"en"));
        languages.add(new Language("Esperanto", "eo", "🇬🇧",43,"eo"));
        languages.add(new Language("Estonian", "et", "🇪🇪",44,"et"));
        languages.add(new Language("Filipino", "fil", "🇵🇭",26,"fil"));
        languages.add(new Language("Finnish", "fi", "🇫🇮",45,"fi"));
        languages.add(new Language("French", "fr", "🇫🇷",1,"fr"));
        languages.add(new Language("Frisian", "fy", "🇩🇪",46,"fy"));
        languages.add(new Language("Galician", "gl", "🇪🇸",47,"gl"));
        languages.add(new Language("Georgian", "ka", "🇬🇪",48,"ka"));
        languages.add(new Language("German", "de", "🇩🇪",5,"de"));
        languages.add(new Language("Greek", "el", "🇬🇷",49,"el"));
        languages.add(new Language("Gujarati", "gu", "🇮🇳",50,"gu"));
        languages.add(new Language("Haitian Creole", "ht", "🇭🇹",51,"ht"));
        languages.add(new Language("Hausa", "ha", "🇳🇪",52,"ha"));
        languages.add(new Language("Hawaiian", "haw", "🇺🇸",53,"haw"));
        languages.add(new Language("Hebrew", "iw", "🇮🇱",16,"iw"));
        languages.add(new Language("Hindi", "hi", "🇮🇳",9,"hi"));
        languages.add(new Language("Hmong", "hmn", "🇨🇳",54,"hmn"));
        languages.add(new Language("Hungarian", "hu", "🇭🇺",55,"hu"));
        languages.add(new Language("Icelandic", "is", "🇮🇸",56,"is1"));
        languages.add(new Language("Igbo", "ig", "🇳🇬",57,"ig"));
        languages.add(new Language("Indonesian", "id", "🇮🇩",15,"ind"));
        languages.add(new Language("Irish", "ga", "🇮🇪",58,"ga"));
        languages.add(new Language("Italian", "it", "🇮🇹",12,"it"));
        languages.add(new Language("Japanese", "ja", "🇯🇵",2,"ja"));
        languages.add(new Language("Javanese", "jv", "🇮🇩",59,"jv"));
        languages.add(new Language("Kannada", "kn", "🇮🇳",28,"kn"));
        languages.add(new Language("Kazakh", "kk", "🇰🇿",60,"kk"));
        languages.add(new Language("Khmer", "km", "🇰🇭",61,"km"));
        languages.add(new Language("Kinyarwanda", "rw", "🇷🇼",62,"rw"));
        languages.add(new Language("Korean", "ko", "🇰🇷",6,"ko"));
        languages.add(new Language("Kurdish", "ku", "🇮🇶",63,"ku"));
        languages.add(new Language("Kyrgyz", "ky", "🇰🇬",64,"ky"));
        languages.add(new Language("Lao", "lo", "🇱🇦",65,"lo"));
        languages.add(new Language("Latin", "la", "🇪🇸",66,"la"));
        languages.add(new Language("Latvian", "lv", "🇱🇻",67,"lv"));
        languages.add(new Language("Lithuanian", "lt", "🇱🇹",68,"lt"));
        languages.add(new Language("Luxembourgish", "lb", "🇱🇺",69,"lb"));
        languages.add(new Language("Macedonian", "mk", "🇬🇷",70,"mk"));
        languages.add(new Language("Malagasy", "mg", "🇲🇬",71,"mg"));
        languages.add(new Language("Malay", "ms", "🇲🇾",27,"ms"));
        languages.add(new Language("Malayalam", "ml", "🇮🇳",72,"ml"));
        languages.add(new Language("Maltese", "mt", "🇲🇹",73,"mt"));
        languages.add(new Language("Maori", "mi", "🇳🇿",74,"mi"));
        languages.add(new Language("Marathi", "mr", "🇮🇳",75,"mr"));
        languages.add(new Language("Mongolian", "mn", "🇲🇳",76,"mn"));
        languages.add(new Language("Myanmar (Burmese)", "my", "🇲🇲",77,"my"));
        languages.add(new Language("Nepali", "ne", "🇳🇵",78,"ne"));
        languages.add(new Language("Norwegian", "no", "🇳🇴",79,"no"));
        languages.add(new Language("Nyanja (Chichewa)", "ny", "🇿🇲",80,"ny"));
        languages.add(new Language("Odia (Oriya)", "or", "🇮🇳",81,"or1"));
        languages.add(new Language("Pashto", "ps", "🇦🇫",82,"ps"));
        languages.add(new Language("Persian", "fa", "🇮🇷",21,"fa"));
        languages.add(new Language("Polish", "pl", "🇵🇱",22,"pl"));
        languages.add(new Language("Portuguese", "pt", "🇵🇹",8,"pt"));
        languages.add(new Language("Punjabi", "pa", "🇮🇳",83,"pa"));
        languages.add(new Language("Romanian", "ro", "🇷🇴",17,"ro"));
        languages.add(new Language("Russian", "ru", "🇷🇺",4,"ru"));
        languages.add(new Language("Samoan", "sm", "🇼🇸",84,"sm"));
        languages.add(new Language("Scots Gaelic", "gd", "🇬🇧",85,"gd"));
        languages.add(new Language("Serbian", "sr", "🇷🇸",86,"sr"));
        languages.add(new Language("Sesotho", "st", "🇱🇸",87,"st"));
        languages.add(new Language("Shona", "sn", "🇿🇼",88,"sn"));
        languages.add(new Language("Sindhi", "sd", "🇵🇰",89,"sd"));
        languages.add(new Language("Sinhala (Sinhalese)", "si", "🇱🇰",90,"si"));
        languages.add(new Language("Slovak", "sk", "🇸🇰",91,"sk"));
        languages.add(new Language("Slovenian", "sl", "🇸🇮",92,"sl"));
        languages.add(new Language("Somali", "so", "🇸🇴",93,"so"));
        languages.add(new Language("Spanish", "es", "🇪🇸",10,"es"));
        languages.add(new Language("Sundanese", "su", "🇲🇨",94,"su"));
        languages.add(new Language("Swahili", "sw", "🇰🇪",95,"sw"));
        languages.add(new Language("Swedish", "sv", "🇸🇪",96,"sv"));
        languages.add(new Language("Tajik", "tg", "🇹🇯",98,"tg"));
        languages.add(new Language("Tamil", "ta", "🇮🇳",99,"ta"));
        languages.add(new Language("Tatar", "tt", "🇷🇺",100,"tt"));
        languages.add(new Language("Telugu", "te", "🇮🇳",101,"te"));
        languages.add(new Language("Thai", "th", "🇹🇭",18,"th"));
        languages.add(new Language("Turkish", "tr", "🇹🇷",14,"tr"));
        languages.add(new Language("Turkmen", "tk", "🇹🇲",102,"tk"));
        languages.add(new Language("Ukrainian", "uk", "🇺🇦",103,"uk"));
        languages.add(new Language("Urdu", "ur", "🇵🇰",23,"ur"));
        languages.add(new Language("Uyghur", "ug", "🇨🇳",104,"ug"));
        languages.add(new Language("Uzbek", "uz", "🇺🇿",25,"uz"));
        languages.add(new Language("Vietnamese", "vi", "🇻🇳",24,"vi"));
        languages.add(new Language("Welsh", "cy", "🇬🇧",105,"cy"));
        languages.add(new Language("Xhosa", "xh", "🇿🇦",106,"xh"));
        languages.add(new Language("Yiddish", "yi", "🇮🇱",107,"yi"));
        languages.add(new Language("Yoruba", "yo", "🇳🇬",108,"yo"));
        languages.add(new Language("Zulu", "zu", "🇿🇦",109,"zu"));
        return languages;
    }

    /**
     * Turns a JSON array of objects whose "short" field holds a pair such as "en-fr" into a list
     * of the languages named, each listed once. On a JSON error or a value with no hyphen,
     * split(...)[1] throws, the catch runs and the method returns null instead of a partial list.
     */
    public static ArrayList<Language> getSupportLanguagesArray(String languages){
        try {
            Log.e("TAG", "Languages : " + languages);
            JSONArray arr = new JSONArray(languages);
            ArrayList<Language> languageList = new ArrayList<>();
            // Remembers codes already emitted across all pairs, so "en-fr" followed by "fr-de"
            // yields English, French, German, with no second French.
            List<String> processedLanguages = new ArrayList<>(); // Keep track of processed languages
            
            for (int i = 0; i < arr.length(); i++) {
                String lang = arr.getJSONObject(i).getString("short");
                // Empty "short" values are skipped. Any value that is not empty must contain a
                // hyphen, because index 1 of the split is read without a check.
                if(lang.length()>0) {
                    String lang1 = lang.split("-")[0];
                    String lang2 = lang.split("-")[1];
                    boolean langAdded1 = false;
                    boolean langAdded2 = false;
                    // Scans the reference table for both codes in one pass and stops once both are
                    // found. A code that matches no table entry is dropped without an error.
                    for (int j = 0; j < getLanguages().size(); j++) {
                        Constants.Language language = getLanguages().get(j);
                        // Codes are compared ignoring case, so "EN" matches English. When both
                        // halves are the same code, this branch adds the language and the second
                        // branch finds it already processed.
                        if (!langAdded1 && language.languageCode.equalsIgnoreCase(lang1)) {
                            // Check for duplicates before adding
                            if (!processedLanguages.contains(language.languageCode)) {
                                // Adds a fresh copy of the table entry rather than the entry
                                // itself.
                                languageList.add(new Constants.Language(language.languageName, language.languageCode, language.flagName, language.language_id, language.serverColumnName));
                            }
                            processedLanguages.add(language.languageCode); // Mark as processed
                            langAdded1 = true;
                        }

                        if (!langAdded2 && language.languageCode.equalsIgnoreCase(lang2)) {
                            // Check for duplicates before adding
                            if (!processedLanguages.contains(language.languageCode)) {
                                languageList.add(new Constants.Language(language.languageName, language.languageCode, language.flagName, language.language_id, language.serverColumnName));
                            }
                            processedLanguages.add(language.languageCode); // Mark as processed
                            langAdded2 = true;
                        }

                        if (langAdded1 && langAdded2) {
                            break;
                        }
                    }
                }
            }

            return languageList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the RecyclerView with one row per language pair from the same JSON format, each side
     * rendered as flag plus name, for example "🇬🇧 English" and "🇫🇷 French". Pairs are not
     * de-duplicated here. If parsing throws, the catch skips the layout-manager and adapter setup,
     * so the view keeps whatever it had before.
     */
    public static void setSupportLanguages(RecyclerView recyclerView, Context context, String languages, boolean is_white) {
        try {
            ArrayList<SupportLanguage> supportedLanguages = new ArrayList<>();
            JSONArray arr = new JSONArray(languages);
            for (int i = 0; i < arr.length(); i++) {
                String lang = arr.getJSONObject(i).getString("short");
                if(lang.length()>0) {
                    // A new row object per pair. It is only added once both sides are resolved, so
                    // a pair with an unknown code never shows up half-filled.
                    SupportLanguage supportLanguage = new SupportLanguage();
                    String lang1 = lang.split("-")[0];
                    String lang2 = lang.split("-")[1];
                    boolean langAdded1 = false;
                    boolean langAdded2 = false;
                    for (int j = 0; j < getLanguages().size(); j++) {
                        Constants.Language language = getLanguages().get(j);
                        if (!langAdded1 && language.languageCode.equalsIgnoreCase(lang1)) {
                            supportLanguage.lang1 = language.flagName + " " + language.languageName;
                            langAdded1 = true;
                        }

                        if (!langAdded2 && language.languageCode.equalsIgnoreCase(lang2)) {
                            supportLanguage.lang2 = language.flagName + " " + language.languageName;
                            langAdded2 = true;
                        }

                        // Only pairs whose both languages are known get listed
                        if (langAdded1 && langAdded2) {
                            supportedLanguages.add(supportLanguage);
                            break;
                        }
                    }
                }
            }

            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            // is_white is passed through to the adapter unchanged.
            recyclerView.setAdapter(new SupportLangAdapter(supportedLanguages, is_white, context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain holder for one row of the language table. The empty-string and zero defaults are
     * always overwritten by the only constructor.
     */
    public static class Language{
        public String languageName = "";
        public String languageCode = "";
        public int language_id = 0;
        public String flagName = "";
        public String serverColumnName = "";

        public Language(String languageName, String languageCode, String flagName, int language_id, String serverColumnName){
            this.languageName = languageName;
            this.languageCode = languageCode;
            this.flagName = flagName;
            this.language_id = language_id;
            this.serverColumnName = serverColumnName;
        }
    }

    /**
     * Maps each language id to its server column name. Because the table's ids are distinct, no
     * entry overwrites another and the map has one entry per language, for example 15 maps to
     * "ind".
     */
    public static HashMap<Integer, String> getServerColumnName(){
        ArrayList<Language> languages =  getLanguages();
        HashMap<Integer, String> serverColumns = new HashMap<>();
        for(int i = 0; i<languages.size(); i++){
            serverColumns.put(languages.get(i).language_id, languages.get(i).serverColumnName);
        }
        return serverColumns;
    }

    /**
     * Returns the label plus the remaining Google character count. The count stays "0" if reading
     * preferences throws. Counts above 999,999 are shortened, so 2,500,000 becomes "2.5M", while
     * 999,999 is shown in full.
     */
    public static String getRemainingChars(Context context) {
        String remaining_chars = "0";
        try {
            AppPreference preference = new AppPreference(context);
            long remainingChars = preference.getRemainingGoogleChars();
            remaining_chars = remainingChars + "";
            if (remainingChars > 999999) {
                remaining_chars = coolFormat(remainingChars, 0);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return LocaleController.getString("remaining_chars", R.string.remaining_chars) + " : " + remaining_chars;
    }

    /**
     * Same formatting as getRemainingChars, but applied to the TranslateMe remaining count with
     * its own localized label.
     */
    public static String getRemainingTranslateMeChars(Context context) {
        String remaining_chars = "0";
        try {
            AppPreference preference = new AppPreference(context);
            long remainingChars = preference.getTranslateMeRemainingChars();
            remaining_chars = remainingChars + "";
            if (remainingChars > 999999) {
                remaining_chars = coolFormat(remainingChars, 0);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return LocaleController.getString("translate_me_chars", R.string.translate_me_chars) + " : " + remaining_chars;
    }

    /**
     * Despite the variable name, this formats the used AI token count from preferences under the
     * "used_ai_token" label, with the same 999,999 shortening threshold.
     */
    public static String getUsedTranslateMeChars(Context context) {
        String remaining_chars = "0";
        try {
            AppPreference preference = new AppPreference(context);
            long usedChars = preference.getUsedAIToken();
            remaining_chars = usedChars + "";
            if (usedChars > 999999) {
                remaining_chars = coolFormat(usedChars, 0);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return LocaleController.getString("used_ai_token", R.string.used_ai_token) + " : " + remaining_chars;
    }

    /**
     * Shares getRemainingAIToken with getRemainingAITokenLabel, and differs only in the localized
     * label put in front.
     */
    public static String getRemainingAITokenDrawerMenu(Context context) {
        String remaining_chars = getRemainingAIToken(context);
        return LocaleController.getString("ai_tokens", R.string.ai_tokens) + " : " + remaining_chars;
    }

    /**
     * Returns only the number as text, either plain or shortened, with "0" if reading preferences
     * throws.
     */
    private static String getRemainingAIToken(Context context){
        String remaining_chars = "0";
        try {
            AppPreference preference = new AppPreference(context);
            long remainingChars = preference.getRemainingAIToken();
            remaining_chars = remainingChars + "";
            if (remainingChars > 999999) {
                remaining_chars = coolFormat(remainingChars, 0);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return remaining_chars;
    }

    public static String getRemainingAITokenLabel(Context context) {
        String remaining_chars = getRemainingAIToken(context);
        return LocaleController.getString("remaining_ai_token", R.string.remaining_ai_token) + " : " + remaining_chars;
    }

    /**
     * The suffix index used by coolFormat rises by one for each further division by a thousand, so
     * 'K' is never reached from the callers here, which only pass values above 999,999 and always
     * recurse at least once.
     */
    private static final char[] SUFFIXES = {'K', 'M', 'B', 'T'};
    /**
     * Divides by 1000 while truncating to one decimal place, and recurses until the value is below
     * 1000. Trace for 1,234,567: 1234567/100 = 12345, /10.0 = 1234.5, which is at least 1000, so
     * it recurses with iteration 1. Then 1234/100 = 12, /10.0 = 1.2, which is below 1000 and not
     * round, so the result is "1.2M".
     */
    private static String coolFormat(double n, int iteration) {

        double d = ((long) n / 100) / 10.0;
        // Round means no tenths digit. Whole values, and any value above 9.99, are printed as an
        // int, so 1,000,000 gives 1.0, which is round, and prints "1M", while 12,345,678 gives
        // 12.3 and prints "12M".
        boolean isRound = (d * 10) % 10 == 0;
        return (d < 1000 ?
                ((d > 99.9 || isRound || (!isRound && d > 9.99) ?
                        (int) d * 10 / 10 : d + "" // <- use at most one decimal place.
                ) + "" + SUFFIXES[iteration])
                : coolFormat(d, iteration + 1));

    }

    /**
     * Returns the lowercase 32-digit hex MD5 of the input after lowercasing and trimming it, so "
     * Foo " and "foo" give the same hash. If the MD5 algorithm is unavailable, the input string is
     * returned unchanged.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            String normalized = s.toLowerCase().trim();
            // getBytes() with no argument uses the platform default charset, so non-ASCII input
            // hashes according to that encoding.
            digest.update(normalized.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            BigInteger bigInt = new BigInteger(1, messageDigest);
            // BigInteger with signum 1 treats the digest as positive, and %032X left-pads with
            // zeros so a digest with leading zero bytes still gives 32 characters.
            return String.format("%032X", bigInt).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Sends a plain-text share with the stored referral code through the system chooser, which has
     * no title. Failures such as a missing code or no handling activity are only printed.
     */
    public static void shareReferralCode(Context context) {
        try {
            AppPreference preference = new AppPreference(context);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Join me on TranslateMe, a Telegram chat app which allows you to communicate with others in many different languages. Get free credits and TMN when you use my referral code : "+preference.getReferralCode()+"\n\nhttps://play.google.com/store/apps/details?id=org.telegram.VicMacmessenger");
            sendIntent.setType("text/plain");
            context.startActivity(Intent.createChooser(sendIntent, null));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks Firebase for the instance ID and saves its token into preferences on success. Because
     * the listener is tied to the activity, it is removed when that activity stops, so a result
     * that arrives later is not stored. Nothing is registered for failure, so the stored token is
     * left as it was.
     */
    public static void setFCMToken(Activity activity){
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(activity,  instanceIdResult -> {
                    String token = instanceIdResult.getToken();
                    try {
                            AppPreference preference = new AppPreference(activity);
                            preference.setFCMTOken(token);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                });
    }

}
