/*
 * Exercises the static helpers of Constants against the app context. It covers the language tables
 * and the parsing of supported pairs into a RecyclerView adapter, the abbreviated balance labels,
 * md5, the referral share chooser and the push token copy.
 */
package org.telegram.translateme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.telegram.VicMacmessenger.R;

/** Language table, supported pairs, balance labels, md5, referral share and push token. */
public class ConstantsTest extends AppTestCase {

    /**
     * Returns null when getSupportLanguagesArray does, so tests can assert that a whole input was
     * rejected.
     */
    private static List<String> codes(String pairs) {
        ArrayList<Constants.Language> languages = Constants.getSupportLanguagesArray(pairs);
        if (languages == null)
            return null;
        List<String> codes = new ArrayList<>();
        for (Constants.Language language : languages)
            codes.add(language.languageCode);
        return codes;
    }

    /**
     * Stores the balance first, because getRemainingChars reads it from preferences rather than
     * taking it as an argument.
     */
    private String googleLabel(long chars) {
        prefs().setRemainingGoogleChars(chars);
        return Constants.getRemainingChars(org.telegram.VicMacmessenger.ApplicationLoader.applicationContext);
    }

    @Test
    public void languagesPairsLabelsHashShareAndPushToken() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("ind", Constants.getServerColumnName().get(15));
        // Equal sizes keep each language's index aligned with its server column name.
        assertEquals(Constants.getLanguages().size(), Constants.getServerColumnName().size());

        RecyclerView list = new RecyclerView(activity);
        // Three pairs go in but only two rows come out; the pair with the unknown code "xx" is
        // dropped. Row 1 is therefore de-en.
        Constants.setSupportLanguages(list, activity, "[{\"short\":\"en-fr\"},{\"short\":\"xx-fr\"},{\"short\":\"de-en\"}]", true);
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 1);
        TextView lang1 = holder.itemView.findViewById(R.id.tv_lang1);
        assertEquals("🇩🇪 German", lang1.getText().toString());
        assertEquals("🇬🇧 English", ((TextView) holder.itemView.findViewById(R.id.tv_lang2)).getText().toString());
        // Asserts the opaque white text colour of the bound row.
        assertEquals(0xFFFFFFFF, lang1.getCurrentTextColor());

        // Balances below a million are printed in full after the remaining_chars label.
        assertEquals(activity.getString(R.string.remaining_chars) + " : 1500", googleLabel(1500));
        prefs().setTranslateMeRemainingChars(2500000);
        // Shows the abbreviation: 2500000 becomes "2.5M".
        assertTrue(Constants.getRemainingTranslateMeChars(activity).endsWith(" : 2.5M"));
        // The expected value is the well-known MD5 digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Constants.md5("abc"));

        prefs().setReferralCode("TM42");
        Constants.shareReferralCode(activity);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("referral code : TM42"));

        // Empty before setFCMToken runs. Afterwards it must equal the token stored in the
        // firebase_iid preferences.
        assertEquals("", prefs().getFCMToken());
        Constants.setFCMToken(activity);
        settle();
        assertEquals(activity.getSharedPreferences("firebase_iid", 0).getString("token", null), prefs().getFCMToken());
    }

    @Test
    public void supportedPairsDropDuplicatesAndUnknownCodesAndRejectPairWithoutDash() {
        // Worked trace: "en-fr" adds en and fr; "fr-en" adds nothing new; the empty entry is
        // skipped; "EN-de" adds only de, so case is ignored; "xx-ja" adds only ja, because the
        // unknown code is skipped.
        assertEquals(List.of("en", "fr", "de", "ja"),
                codes("[{\"short\":\"en-fr\"},{\"short\":\"fr-en\"},{\"short\":\"\"},{\"short\":\"EN-de\"},{\"short\":\"xx-ja\"}]"));
        // A single pair without a dash rejects the whole list, even though "en-fr" before it is
        // valid.
        assertNull(codes("[{\"short\":\"en-fr\"},{\"short\":\"enfr\"}]"));
        assertNull(codes("not json"));
    }

    @Test
    public void balanceLabelsAbbreviateAboveSixDigits() {
        String prefix = org.telegram.VicMacmessenger.ApplicationLoader.applicationContext.getString(R.string.remaining_chars) + " : ";
        // 999999 is still printed whole; from 1234567 on, a one-decimal M appears (1.2M).
        assertEquals(prefix + "999999", googleLabel(999999));
        assertEquals(prefix + "1.2M", googleLabel(1234567));
        assertEquals(prefix + "25M", googleLabel(25000000));
        // 12300000 shows "12M", not "12.3M": with two integer digits the decimal is dropped, as
        // 25000000 showing "25M" also confirms.
        assertEquals(prefix + "12M", googleLabel(12300000));
        // 1500000000 switches to the B suffix, giving 1.5B.
        assertEquals(prefix + "1.5B", googleLabel(1500000000));
    }

    @Test
    public void md5NormalisesCaseAndSpaceAndPadsLeadingZeros() {
        // Surrounding spaces are trimmed and case is lowered before hashing, so "  ABC " hashes
        // like "abc".
        assertEquals(Constants.md5("abc"), Constants.md5("  ABC "));
        // The digest keeps its leading zeros, so it is always 32 hex characters.
        assertEquals("00d3523836625885fa471652116377f4", Constants.md5("m546"));
    }
}
