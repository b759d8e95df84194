/*
 * Keeps every module setting in the private SharedPreferences file "translateme_prefs". All named
 * accessors delegate to four typed generic pairs. A key absent from the file reads as "", 0, 0L or
 * false, so callers get a value even before any server sync has stored one. Writes use apply(),
 * which updates the shared in-memory map at once and saves to disk in the background, so a get
 * right after a set already sees the new value. A key must be read with the type it was written
 * with: SharedPreferences throws ClassCastException when, say, a key stored by setLongValue is
 * read with getIntValue.
 */
package org.telegram.translateme;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * All module settings in one SharedPreferences file. Each named getter/setter uses its own plain
 * key; the generic get/set*Value methods take the key from the caller. The *_price fields are key
 * names for the store prices, read with getStringValue.
 */
public class AppPreference {

    /**
     * BillingClientHelper.getPriceKey maps each store product id to one of these keys, and each
     * constant's value equals its own name. The plain group starts at premium2 and the _tmn and
     * _ai groups at premium1, following the product ids that helper queries.
     */
    public static final String premium2_price = "premium2_price";
    public static final String premium3_price = "premium3_price";
    public static final String premium4_price = "premium4_price";
    public static final String topup1_price = "topup1_price";
    public static final String premium1_price_tmn = "premium1_price_tmn";
    public static final String premium2_price_tmn = "premium2_price_tmn";
    public static final String premium3_price_tmn = "premium3_price_tmn";
    public static final String topup1_price_tmn = "topup1_price_tmn";
    public static final String premium1_price_ai = "premium1_price_ai";
    public static final String premium2_price_ai = "premium2_price_ai";
    public static final String premium3_price_ai = "premium3_price_ai";
    public static final String topup1_price_ai = "topup1_price_ai";

    /**
     * Android hands out one SharedPreferences object per file name within a process, so separate
     * AppPreference instances see each other's writes immediately.
     */
    private final SharedPreferences preferences;

    public AppPreference(Context context) {
        // MODE_PRIVATE limits the file to this app's own user id.
        preferences = context.getSharedPreferences("translateme_prefs", Context.MODE_PRIVATE);
    }

    public String getStringValue(String key) {
        // An unset key and a stored empty string both come back as "", so callers cannot tell them
        // apart; a price not yet fetched, for example, reads as "".
        return preferences.getString(key, "");
    }

    public void setStringValue(String key, String value) {
        // apply() returns no result and never reports a failed disk write, though the new value is
        // visible in memory right away.
        preferences.edit().putString(key, value).apply();
    }

    public int getIntValue(String key) {
        // Missing int keys read as 0, so getMinTmnCredits and getSuggestionVotingLanguageId return
        // 0 until they are first set.
        return preferences.getInt(key, 0);
    }

    public void setIntValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLongValue(String key) {
        // Balances and ids stored as longs read as 0 until set, so a fresh install shows zero
        // remaining characters and tokens.
        return preferences.getLong(key, 0);
    }

    public void setLongValue(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolValue(String key) {
        // Every plan, registration and dialog flag reads false on a fresh install.
        return preferences.getBoolean(key, false);
    }

    public void setBoolValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    // Remote settings (AsyncGetURL)
    public void setAdURL(String value) { setStringValue("AdURL", value); }
    /**
     * Remote settings are stored exactly as given, as strings; AdsDays is not parsed into a number
     * here.
     */
    public void setAdsDays(String value) { setStringValue("AdsDays", value); }
    public void setInterUrls(String value) { setStringValue("InterUrls", value); }
    public void setSupportedLanguage(String value) { setStringValue("SupportedLanguage", value); }
    public void setBaseURL(String value) { setStringValue("BaseURL", value); }

    /**
     * Stored as a string set under "SplashImages". Reading that key through getStringValue would
     * throw ClassCastException because the stored type differs.
     */
    public void setSplashImages(Set<String> value) {
        preferences.edit().putStringSet("SplashImages", value).apply();
    }

    public String getAPIKey() { return getStringValue("APIKey"); }
    public void setAPIKey(String value) { setStringValue("APIKey", value); }

    /**
     * An empty result means no token has been stored yet.
     */
    public String getTranslateMeAccessToken() { return getStringValue("TranslateMeAccessToken"); }
    public void setTranslateMeAccessToken(String value) { setStringValue("TranslateMeAccessToken", value); }

    /**
     * Character allowances per product are kept as the server's strings. An unset one reads as "",
     * so a caller that parses it as a number must handle the empty case.
     */
    public String gettopup1_chars() { return getStringValue("topup1_chars"); }
    public void settopup1_chars(String value) { setStringValue("topup1_chars", value); }
    public String getPremium2_chars() { return getStringValue("premium2_chars"); }
    public void setPremium2_chars(String value) { setStringValue("premium2_chars", value); }
    public String getPremium3_chars() { return getStringValue("premium3_chars"); }
    public void setPremium3_chars(String value) { setStringValue("premium3_chars", value); }
    public String getPremium4_chars() { return getStringValue("premium4_chars"); }
    public void setPremium4_chars(String value) { setStringValue("premium4_chars", value); }

    /**
     * Same pattern as the plain allowances, with _tmn appended to both the key and the method
     * name.
     */
    public String getTopup1_chars_tmn() { return getStringValue("topup1_chars_tmn"); }
    public void setTopup1_chars_tmn(String value) { setStringValue("topup1_chars_tmn", value); }
    public String getPremium1_chars_tmn() { return getStringValue("premium1_chars_tmn"); }
    public void setPremium1_chars_tmn(String value) { setStringValue("premium1_chars_tmn", value); }
    public String getPremium2_chars_tmn() { return getStringValue("premium2_chars_tmn"); }
    public void setPremium2_chars_tmn(String value) { setStringValue("premium2_chars_tmn", value); }
    public String getPremium3_chars_tmn() { return getStringValue("premium3_chars_tmn"); }
    public void setPremium3_chars_tmn(String value) { setStringValue("premium3_chars_tmn", value); }

    /**
     * The _ai allowances mirror the _tmn ones one for one.
     */
    public String getTopup1_chars_ai() { return getStringValue("topup1_chars_ai"); }
    public void setTopup1_chars_ai(String value) { setStringValue("topup1_chars_ai", value); }
    public String getPremium1_chars_ai() { return getStringValue("premium1_chars_ai"); }
    public void setPremium1_chars_ai(String value) { setStringValue("premium1_chars_ai", value); }
    public String getPremium2_chars_ai() { return getStringValue("premium2_chars_ai"); }
    public void setPremium2_chars_ai(String value) { setStringValue("premium2_chars_ai", value); }
    public String getPremium3_chars_ai() { return getStringValue("premium3_chars_ai"); }
    public void setPremium3_chars_ai(String value) { setStringValue("premium3_chars_ai", value); }

    public String getVideoAdChars() { return getStringValue("VideoAdChars"); }
    public void setVideoAdChars(String value) { setStringValue("VideoAdChars", value); }
    public String getSurveyCharacters() { return getStringValue("SurveyCharacters"); }
    public void setSurveyCharacters(String value) { setStringValue("SurveyCharacters", value); }
    /**
     * IAPTMN is a String like the other remote amounts, while MinTmnCredits below is stored as an
     * int.
     */
    public String getIAPTMN() { return getStringValue("IAPTMN"); }
    public void setIAPTMN(String value) { setStringValue("IAPTMN", value); }
    public String getIAPCharacters() { return getStringValue("IAPCharacters"); }
    public void setIAPCharacters(String value) { setStringValue("IAPCharacters", value); }

    public int getMinTmnCredits() { return getIntValue("MinTmnCredits"); }
    public void setMinTmnCredits(int value) { setIntValue("MinTmnCredits", value); }

    // User profile (AsyncSignUp, AsyncGetCredit)
    public boolean getIsRegistered() { return getBoolValue("IsRegistered"); }
    public void setIsRegistered(boolean value) { setBoolValue("IsRegistered", value); }
    /**
     * 0 means no Telegram user id has been stored.
     */
    public long getTelegramUserID() { return getLongValue("TelegramUserID"); }
    public void setTelegramUserID(long value) { setLongValue("TelegramUserID", value); }
    public void setFullName(String value) { setStringValue("FullName", value); }
    public void setUserName(String value) { setStringValue("UserName", value); }
    public void setPhoneNumber(String value) { setStringValue("PhoneNumber", value); }
    public String getFCMToken() { return getStringValue("FCMToken"); }
    /**
     * Writes the key "FCMToken", the same key getFCMToken reads, despite the different
     * capitalisation of the method name.
     */
    public void setFCMTOken(String value) { setStringValue("FCMToken", value); }
    public String getReferralCode() { return getStringValue("ReferralCode"); }
    public void setReferralCode(String value) { setStringValue("ReferralCode", value); }
    /**
     * The date is kept as an opaque string. Comparing it to the current day is left to the caller,
     * and a fresh install reads "".
     */
    public String getTodayDate() { return getStringValue("TodayDate"); }
    public void setTodayDate(String value) { setStringValue("TodayDate", value); }
    public void setIsBanned(boolean value) { setBoolValue("IsBanned", value); }
    public String getSubscription() { return getStringValue("Subscription"); }
    public void setSubscription(String value) { setStringValue("Subscription", value); }

    // Balances and usage counters
    public long getRemainingGoogleChars() { return getLongValue("RemainingGoogleChars"); }
    /**
     * Each translation source has its own long balance; nothing here keeps them consistent with
     * each other or clamps them at zero.
     */
    public void setRemainingGoogleChars(long value) { setLongValue("RemainingGoogleChars", value); }
    public long getTranslateMeRemainingChars() { return getLongValue("TranslateMeRemainingChars"); }
    public void setTranslateMeRemainingChars(long value) { setLongValue("TranslateMeRemainingChars", value); }
    public long getTranslateMeTranslatedLength() { return getLongValue("TranslateMeTranslatedLength"); }
    public void setTranslateMeTranslatedLength(long value) { setLongValue("TranslateMeTranslatedLength", value); }
    public long getRemainingAIToken() { return getLongValue("RemainingAIToken"); }
    public void setRemainingAIToken(long value) { setLongValue("RemainingAIToken", value); }
    public long getUsedAIToken() { return getLongValue("UsedAIToken"); }
    public void setUsedAIToken(long value) { setLongValue("UsedAIToken", value); }

    /**
     * One count per TranslateMe user id.
     */
    public long getTotalOutGoingGroupedMessages(String userId) {
        // The key is the fixed prefix plus the id as text. For example, userId "42" reads
        // "TotalOutGoingGroupedMessages42", and a null id uses the literal suffix "null" through
        // string concatenation.
        return getLongValue("TotalOutGoingGroupedMessages" + userId);
    }

    public void setTotalOutGoingGroupedMessages(String userId, long value) {
        setLongValue("TotalOutGoingGroupedMessages" + userId, value);
    }

    // Plan flags
    public boolean isPremium2Active() { return getBoolValue("IsPremium2Active"); }
    /**
     * Each plan flag is an independent boolean; nothing here stops several from being true at
     * once.
     */
    public void setIsPremium2Active(boolean value) { setBoolValue("IsPremium2Active", value); }
    public boolean isPremium3Active() { return getBoolValue("IsPremium3Active"); }
    public void setIsPremium3Active(boolean value) { setBoolValue("IsPremium3Active", value); }
    public boolean isPremium4Active() { return getBoolValue("IsPremium4Active"); }
    public void setIsPremium4Active(boolean value) { setBoolValue("IsPremium4Active", value); }
    public boolean isPremium1TMNActive() { return getBoolValue("IsPremium1TMNActive"); }
    public void setIsPremium1TMNActive(boolean value) { setBoolValue("IsPremium1TMNActive", value); }
    public boolean isPremium2TMNActive() { return getBoolValue("IsPremium2TMNActive"); }
    public void setIsPremium2TMNActive(boolean value) { setBoolValue("IsPremium2TMNActive", value); }
    public boolean isPremium3TMNActive() { return getBoolValue("IsPremium3TMNActive"); }
    public void setIsPremium3TMNActive(boolean value) { setBoolValue("IsPremium3TMNActive", value); }
    public boolean isPremium1AIActive() { return getBoolValue("IsPremium1AIActive"); }
    public void setIsPremium1AIActive(boolean value) { setBoolValue("IsPremium1AIActive", value); }
    public boolean isPremium2AIActive() { return getBoolValue("IsPremium2AIActive"); }
    public void setIsPremium2AIActive(boolean value) { setBoolValue("IsPremium2AIActive", value); }
    public boolean isPremium3AIActive() { return getBoolValue("IsPremium3AIActive"); }
    public void setIsPremium3AIActive(boolean value) { setBoolValue("IsPremium3AIActive", value); }

    // Translation screens
    public boolean isTutorialDisplayed() { return getBoolValue("IsTutorialDisplayed"); }
    /**
     * Incoming and outgoing limit dialogs have separate keys, so changing one leaves the other
     * unchanged.
     */
    public void setIsShowLimitDialogForIncoming(boolean value) { setBoolValue("IsShowLimitDialogForIncoming", value); }
    public void setIsShowLimitDialogForOutgoing(boolean value) { setBoolValue("IsShowLimitDialogForOutgoing", value); }

    /**
     * The stored incoming language choice, or currentLanguageCode when none is stored.
     */
    public String getInComingMSGLanguageCode(String currentLanguageCode) {
        // The fallback applies only when the key is absent: a stored empty string is returned as
        // "", not as currentLanguageCode.
        return preferences.getString("InComingMSGLanguageCode", currentLanguageCode);
    }

    /**
     * The stored outgoing language choice, or currentLanguageCode when none is stored.
     */
    public String getOutGoingMSGLanguageCode(String currentLanguageCode) {
        return preferences.getString("OutGoingMSGLanguageCode", currentLanguageCode);
    }

    // TMN credits, suggestions and voting
    public boolean isDisplay1000EarnedTMNDialog() { return getBoolValue("Display1000EarnedTMNDialog"); }
    public void setDisplay1000EarnedTMNDialog(boolean value) { setBoolValue("Display1000EarnedTMNDialog", value); }
    public String getNeoAddress() { return getStringValue("NeoAddress"); }
    public void setNeoAddress(String value) { setStringValue("NeoAddress", value); }
    /**
     * Suggestion and vote counts are stored as strings, so an unset count reads as "" rather than
     * 0.
     */
    public String getSuggestionCount() { return getStringValue("SuggestionCount"); }
    public void setSuggestionCount(String value) { setStringValue("SuggestionCount", value); }
    public String getVotesCount() { return getStringValue("VotesCount"); }
    public void setVotesCount(String value) { setStringValue("VotesCount", value); }
    /**
     * Stored as an int; 0 is returned when no voting language has been stored.
     */
    public int getSuggestionVotingLanguageId() { return getIntValue("SuggestionVotingLanguageId"); }
    public void setSuggestionVotingLanguageId(int value) { setIntValue("SuggestionVotingLanguageId", value); }
    public boolean isBannedForSuggestion() { return getBoolValue("IsBannedForSuggestion"); }
    public void setIsBannedForSuggestion(boolean value) { setBoolValue("IsBannedForSuggestion", value); }
    public String getCategoryListForSuggestion() { return getStringValue("CategoryListForSuggestion"); }
    public void setCategoryListForSuggestion(String value) { setStringValue("CategoryListForSuggestion", value); }
}
