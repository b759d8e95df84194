/*
 * Shows a purchase screen with three tabs of offers: tab 0 (Google), tab 1 (TMN) and tab 2 (AI),
 * each with three subscription tiers and a top-up, plus a TMN-credit exchange and a survey reward.
 * createView inflates the layout, blocks the screen with a wait dialog until billing setup reports
 * back, binds the views and lets init fill texts, states and listeners from AppPreference. A
 * purchase tap starts sign-up if no usable user id is stored; otherwise it remembers selected_sku
 * and starts the billing flow. Billing results go to handlePurchase, then callPurchaseAPI, which
 * records the purchase locally, posts it through AsyncPurchase and refreshes the UI. The fields
 * progressDialog, selected_sku, is_translateme_user_id_0, isSurveyClicked and is_api_called are
 * shared by these steps.
 */
package org.telegram.translateme.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.android.billingclient.api.Purchase;
import com.pollfish.Pollfish;
import com.pollfish.builder.Params;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.VicMacmessenger.ContactsController;
import org.telegram.VicMacmessenger.LocaleController;
import org.telegram.VicMacmessenger.R;
import org.telegram.VicMacmessenger.UserConfig;
import org.telegram.VicMacmessenger.browser.Browser;
import org.telegram.tgnet.TLRPC;
import org.telegram.translateme.AppPreference;
import org.telegram.translateme.BillingClientHelper;
import org.telegram.translateme.Constants;
import org.telegram.translateme.HTTPURLConnection;
import org.telegram.translateme.Logs;
import org.telegram.translateme.asynctasks.AsyncPurchase;
import org.telegram.translateme.asynctasks.AsyncSignUp;
import org.telegram.translateme.interfaces.InterfacePurchase;
import org.telegram.translateme.interfaces.InterfaceSignUp;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;

public class FragmentPremium extends BaseFragment implements InterfaceSignUp
{
    /**
     * Parent activity used for toasts, dialogs, preferences and the connectivity check. It is
     * assigned in createView, so methods that use it must not run before that.
     */
    Activity activity;
    private View contentLayout;
    /**
     * Billing wrapper built in createView. Its setup callback closes the initial wait dialog, and
     * its purchase callback passes each Purchase to handlePurchase.
     */
    private BillingClientHelper mBillingClient;
    /**
     * Points to this fragment once createView runs, so AsyncSignUp reports back to onSignupOnPost.
     */
    private InterfaceSignUp interfaceSignUp;
    /**
     * Account index taken once when the fragment object is built. Sign-up, top-up, subscription
     * and purchase reporting use this index, while init, onSignupOnPost and initPollFish read the
     * account separately.
     */
    private final int current_account = UserConfig.selectedAccount;
    /**
     * Views of tab 0: the tab panes, the three tier rows, the top-up row and the TMN exchange row,
     * followed by their price, counter and badge texts and their cards.
     */
    private LinearLayout ll_5_dollar,ll_10_dollar,ll_20_dollar,ll_topup_2_dollar,ll_google,ll_translateme,ll_ai,ll_IAP_TMN;
    private TextView tv_5_dollar,tv_10_dollar,tv_20_dollar,tv_topup_2_dollar,tv_avail_chars,tv_avail_tmn,tv_watch_ads,tv_timer,tv_survey_chars;
    private TextView tv_10_dollar_active,tv_20_dollar_active,tv_5_dollar_active,tv_topup1_chars,tv_IAP_chars;
    private TextView tv_choose_subscription_google,tv_choose_subscription_tmn,tv_video_ad_chars,tv_choose_subscription_ai,tv_IAP_TMN;
    private TextView tv_premium2_chars,tv_premium3_chars,tv_premium4_chars,tv_avail_chars_tmn;
    private CardView cardview_premium_2,cardview_premium_3,cardview_premium_4,cardview_video_ads,cardview_topup,card_view_survey;

    //TMN
    private LinearLayout ll_5_dollar_tmn,ll_10_dollar_tmn,ll_20_dollar_tmn,ll_topup_2_dollar_tmn;
    /**
     * Views of tab 1, laid out the same way as tab 0. Here the "5/10/20" rows map to the SKUs
     * tmnapi.premium1, premium2 and premium3.
     */
    private TextView tv_5_dollar_tmn,tv_10_dollar_tmn,tv_20_dollar_tmn,tv_topup_2_dollar_tmn;
    private TextView tv_10_dollar_active_tmn,tv_20_dollar_active_tmn,tv_5_dollar_active_tmn,tv_topup1_chars_tmn;
    private TextView tv_premium2_chars_tmn,tv_premium3_chars_tmn,tv_premium4_chars_tmn;
    private CardView cardview_premium_2_tmn,cardview_premium_3_tmn,cardview_premium_4_tmn,cardview_topup_tmn;

    //AI
    private LinearLayout ll_5_dollar_ai,ll_10_dollar_ai,ll_20_dollar_ai,ll_topup_2_dollar_ai;
    /**
     * Views of tab 2, mirroring tab 1 with the ai.* SKUs and their own remaining-token counter.
     */
    private TextView tv_5_dollar_ai,tv_10_dollar_ai,tv_20_dollar_ai,tv_topup_2_dollar_ai,tv_avail_chars_ai;
    private TextView tv_10_dollar_active_ai,tv_20_dollar_active_ai,tv_5_dollar_active_ai,tv_topup1_chars_ai;
    private TextView tv_premium2_chars_ai,tv_premium3_chars_ai,tv_premium4_chars_ai;
    private CardView cardview_premium_2_ai,cardview_premium_3_ai,cardview_premium_4_ai,cardview_topup_ai;

    /**
     * Preference store that holds prices, character amounts, subscription states, stored user ids
     * and the local purchase ledger. It is created in createView before any view is filled.
     */
    private AppPreference appPrefs;
    /**
     * The one non-cancelable wait dialog, shared by billing setup, sign-up, purchase reporting,
     * the TMN exchange and the survey wait. Whichever callback ends a wait dismisses it.
     */
    private AlertDialog progressDialog = null;
    /**
     * The SKU most recently handed to the billing flow. It starts empty, so a purchase delivered
     * before any tap on this screen fails the match in callPurchaseAPI and is ignored.
     */
    private String selected_sku = "";

    //boolean
    private boolean is_translateme_user_id_0 = false;
    /**
     * True only while AsyncAddIAPCharacters is running, from onPreExecute to onPostExecute.
     * onBackPressed reads it.
     */
    private boolean is_api_called= false;

    /**
     * Set when the user taps the survey card before a survey is loaded. The Pollfish listeners use
     * it to decide whether to open the survey or show a not-available toast, and clear it once it
     * has been acted on.
     */
    private boolean isSurveyClicked = false;
    private View view_google, view_translateme,view_ai;
    private Button btn_google, btn_translate_me,btn_ai;
    /**
     * Tab to show: 0 is Google, 1 is TMN and 2 is AI. Each tab button writes it and init
     * re-selects it, so the chosen tab survives a rerun of init. Values outside 0 to 2 leave the
     * layout's default panes.
     */
    private int defaultOpenedTab = 1;

    /**
     * Opens on the tab given by the "tab" argument, or tab 1 when the key is absent. args itself
     * must not be null, because getInt is called on it directly.
     */
    public FragmentPremium(Bundle args) {
        super();
        defaultOpenedTab = args.getInt("tab", 1);
    }

    @Override
    public boolean onFragmentCreate() {

        return true;
    }
    /**
     * Opens on tab 1, the field's default.
     */
    public FragmentPremium()
    {
        super();
    }

    @Override
    public View createView(Context context) {

        try {
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setAllowOverlayTitle(false);
            actionBar.setTitle(LocaleController.getString("subscription", R.string.subscription));
            // Every later use of activity depends on this assignment made during createView.
            activity = getParentActivity();
            // The back arrow reports id -1, which closes this fragment.
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    if (id == -1) {
                        finishFragment();
                    }
                }
            });
            FrameLayout layout = new FrameLayout(context);
            layout.setBackgroundColor(Color.WHITE);
            fragmentView = layout;

            // Inflated without a parent and attached to the frame only near the end of createView.
            // If an exception escapes the inner try first, the frame is returned empty.
            contentLayout = LayoutInflater.from(context).inflate(R.layout.fragment_premium, null, false);
            interfaceSignUp = this;

            appPrefs = new AppPreference(activity);
            progressDialog = new AlertDialog(activity, 3);
            progressDialog.setMessage(LocaleController.getString("please_wait", R.string.please_wait));
            progressDialog.setCancelable(false);
            // The dialog stays up until billingSetupFinished, or until onSignupOnPost if sign-up
            // finishes first.
            progressDialog.show();

            mBillingClient = new BillingClientHelper(getParentActivity(), new BillingClientHelper.IBillingClient() {
                @Override
                public void billingSetupFinished() {
                    // Dismissal is posted to the UI thread because this code does not control
                    // which thread the billing callback arrives on.
                    getParentActivity().runOnUiThread(() -> {
                        progressDialog.dismiss();
                    });
                }

                @Override
                public void handlePurchase(Purchase purchase) {

                    // Hands every purchase the billing client reports to the fragment's own
                    // handler. That handler drops any purchase whose product is not selected_sku.
                    FragmentPremium.this.handlePurchase(purchase);
                }
            });
            try {
                find_view_by_id();
                // The first tab's top-up row is forced visible whatever the layout declares.
                // Whether it can be tapped is decided later in init.
                ll_topup_2_dollar.setVisibility(View.VISIBLE);

                // If there is no current user, the dereference below throws into the inner catch,
                // which skips init, the flag check and sign-up.
                TLRPC.User user = UserConfig.getInstance(current_account).getCurrentUser();

                init();

                // A registered account whose stored id is 0 is marked for re-registration, and the
                // purchase taps then start sign-up instead of billing. The key is the prefix plus
                // the Telegram id, so for Telegram id 123 the key is TRANSLATEME_USERID followed
                // by 123.
                if (appPrefs.getIsRegistered() && appPrefs.getIntValue(Constants.TRANSLATEME_USERID + user.id) == 0) {
                    is_translateme_user_id_0 = true;
                }
                // When offline, the user only gets a toast here; sign-up waits for a later
                // purchase tap with connectivity.
                if (!isConnectingToInternet()) {
                    Toast.makeText(activity, LocaleController.getString("noInternet", R.string.noInternet), Toast.LENGTH_SHORT).show();
                } else {
                    if (appPrefs.getIsRegistered() && !is_translateme_user_id_0) {
                        isConnectingToInternet();
                    } else {
                        // Sign-up runs when the account is unregistered or its stored id is 0. It
                        // sends the Telegram id, the trimmed display name, the phone number and
                        // the username, and the result arrives in onSignupOnPost.
                        if (isConnectingToInternet()) {
                            String username = ContactsController.formatName(user.first_name, user.last_name);
                            new AsyncSignUp(activity, 0, String.valueOf(user.id), username.trim(), user.phone, user.username, interfaceSignUp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sign-up is asynchronous, so the stored id may still be 0 here. In that case
            // initPollFish does nothing, and onResume or a survey tap tries again.
            initPollFish();

            // The inflated content goes into the white frame that createView returns.
            layout.addView(contentLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return fragmentView;
    }

    /**
     * Binds every view field from contentLayout. It must run after inflation and before init,
     * which uses these fields without null checks. An exception stops binding where it occurs,
     * leaving the remaining fields null.
     */
    private void find_view_by_id() {
        try {
            //Google
            ll_google = contentLayout.findViewById(R.id.ll_google);
            ll_translateme = contentLayout.findViewById(R.id.ll_translateme);
            ll_ai = contentLayout.findViewById(R.id.ll_ai);

            view_google = contentLayout.findViewById(R.id.view_google);
            view_translateme = contentLayout.findViewById(R.id.view_translateme);
            view_ai = contentLayout.findViewById(R.id.view_ai);

            btn_google = contentLayout.findViewById(R.id.btn_google);
            btn_translate_me = contentLayout.findViewById(R.id.btn_translate_me);
            btn_ai = contentLayout.findViewById(R.id.btn_ai);

            // This card is the video-ad offer; setTimerDisable at the end of this method sets its
            // look.
            cardview_video_ads = contentLayout.findViewById(R.id.cardview_premium_video_ads);

            cardview_premium_2 = contentLayout.findViewById(R.id.cardview_premium_2);
            cardview_premium_3 = contentLayout.findViewById(R.id.cardview_premium_3);
            cardview_premium_4 = contentLayout.findViewById(R.id.cardview_premium_4);
            cardview_topup = contentLayout.findViewById(R.id.cardview_topup);

            tv_5_dollar = contentLayout.findViewById(R.id.tv_premium_5_dollar);
            tv_10_dollar = contentLayout.findViewById(R.id.tv_premium_10_dollar);
            tv_20_dollar = contentLayout.findViewById(R.id.tv_premium_20_dollar);
            tv_topup_2_dollar = contentLayout.findViewById(R.id.tv_premium_topup_2_dollar);

            tv_avail_chars = contentLayout.findViewById(R.id.tv_premium_avail_chars);
            tv_avail_tmn = contentLayout.findViewById(R.id.tv_premium_avail_tmn);

            tv_timer = contentLayout.findViewById(R.id.tv_premium_timer);
            tv_watch_ads = contentLayout.findViewById(R.id.tv_premium_watch_ads);

            tv_5_dollar_active = contentLayout.findViewById(R.id.tv_5_dollar_active);
            tv_10_dollar_active = contentLayout.findViewById(R.id.tv_10_dollar_active);
            tv_20_dollar_active = contentLayout.findViewById(R.id.tv_20_dollar_active);
            tv_choose_subscription_google = contentLayout.findViewById(R.id.tv_choose_subscription_google);

            tv_topup1_chars = contentLayout.findViewById(R.id.tv_premium_topup1_chars);
            tv_video_ad_chars = contentLayout.findViewById(R.id.tv_premium_video_ad_chars);
            tv_IAP_chars = contentLayout.findViewById(R.id.tv_premium_IAP_chars);
            tv_IAP_TMN = contentLayout.findViewById(R.id.tv_premium_IAP_tmn);

            tv_survey_chars = contentLayout.findViewById(R.id.tv_premium_survey_chars);
            tv_premium2_chars = contentLayout.findViewById(R.id.tv_premium2_chars);
            tv_premium3_chars = contentLayout.findViewById(R.id.tv_premium3_chars);
            tv_premium4_chars = contentLayout.findViewById(R.id.tv_premium4_chars);
            card_view_survey = contentLayout.findViewById(R.id.card_view_premium_survey);

            ll_5_dollar = contentLayout.findViewById(R.id.ll_premium_5_dollar);
            ll_10_dollar = contentLayout.findViewById(R.id.ll_premium_10_dollar);
            ll_20_dollar = contentLayout.findViewById(R.id.ll_premium_20_dollar);
            ll_topup_2_dollar = contentLayout.findViewById(R.id.ll_premium_topup_2_dollar);
            ll_IAP_TMN = contentLayout.findViewById(R.id.ll_premium_IAP);

            //TMN
            cardview_premium_2_tmn = contentLayout.findViewById(R.id.cardview_premium_2_tmn);
            cardview_premium_3_tmn = contentLayout.findViewById(R.id.cardview_premium_3_tmn);
            cardview_premium_4_tmn = contentLayout.findViewById(R.id.cardview_premium_4_tmn);
            cardview_topup_tmn = contentLayout.findViewById(R.id.cardview_topup_tmn);

            tv_5_dollar_tmn = contentLayout.findViewById(R.id.tv_premium_5_dollar_tmn);
            tv_10_dollar_tmn = contentLayout.findViewById(R.id.tv_premium_10_dollar_tmn);
            tv_20_dollar_tmn = contentLayout.findViewById(R.id.tv_premium_20_dollar_tmn);
            tv_topup_2_dollar_tmn = contentLayout.findViewById(R.id.tv_premium_topup_2_dollar_tmn);

            tv_5_dollar_active_tmn = contentLayout.findViewById(R.id.tv_5_dollar_active_tmn);
            tv_10_dollar_active_tmn = contentLayout.findViewById(R.id.tv_10_dollar_active_tmn);
            tv_20_dollar_active_tmn = contentLayout.findViewById(R.id.tv_20_dollar_active_tmn);

            tv_topup1_chars_tmn = contentLayout.findViewById(R.id.tv_premium_topup1_chars_tmn);
            tv_premium2_chars_tmn = contentLayout.findViewById(R.id.tv_premium2_chars_tmn);
            tv_premium3_chars_tmn = contentLayout.findViewById(R.id.tv_premium3_chars_tmn);
            tv_premium4_chars_tmn = contentLayout.findViewById(R.id.tv_premium4_chars_tmn);

            tv_avail_chars_tmn = contentLayout.findViewById(R.id.tv_premium_avail_chars_tmn);
            tv_choose_subscription_tmn = contentLayout.findViewById(R.id.tv_choose_subscription_tmn);

            ll_5_dollar_tmn = contentLayout.findViewById(R.id.ll_premium_5_dollar_tmn);
            ll_10_dollar_tmn = contentLayout.findViewById(R.id.ll_premium_10_dollar_tmn);
            ll_20_dollar_tmn = contentLayout.findViewById(R.id.ll_premium_20_dollar_tmn);
            ll_topup_2_dollar_tmn = contentLayout.findViewById(R.id.ll_premium_topup_2_dollar_tmn);

            //AI
            cardview_premium_2_ai = contentLayout.findViewById(R.id.cardview_premium_2_ai);
            cardview_premium_3_ai = contentLayout.findViewById(R.id.cardview_premium_3_ai);
            cardview_premium_4_ai = contentLayout.findViewById(R.id.cardview_premium_4_ai);
            cardview_topup_ai = contentLayout.findViewById(R.id.cardview_topup_ai);

            tv_5_dollar_ai = contentLayout.findViewById(R.id.tv_premium_5_dollar_ai);
            tv_10_dollar_ai = contentLayout.findViewById(R.id.tv_premium_10_dollar_ai);
            tv_20_dollar_ai = contentLayout.findViewById(R.id.tv_premium_20_dollar_ai);
            tv_topup_2_dollar_ai = contentLayout.findViewById(R.id.tv_premium_topup_2_dollar_ai);

            tv_5_dollar_active_ai = contentLayout.findViewById(R.id.tv_5_dollar_active_ai);
            tv_10_dollar_active_ai = contentLayout.findViewById(R.id.tv_10_dollar_active_ai);
            tv_20_dollar_active_ai = contentLayout.findViewById(R.id.tv_20_dollar_active_ai);

            tv_topup1_chars_ai = contentLayout.findViewById(R.id.tv_premium_topup1_chars_ai);
            tv_premium2_chars_ai = contentLayout.findViewById(R.id.tv_premium2_chars_ai);
            tv_premium3_chars_ai = contentLayout.findViewById(R.id.tv_premium3_chars_ai);
            tv_premium4_chars_ai = contentLayout.findViewById(R.id.tv_premium4_chars_ai);

            tv_avail_chars_ai = contentLayout.findViewById(R.id.tv_premium_avail_chars_ai);
            tv_choose_subscription_ai = contentLayout.findViewById(R.id.tv_choose_subscription_ai);

            ll_5_dollar_ai = contentLayout.findViewById(R.id.ll_premium_5_dollar_ai);
            ll_10_dollar_ai = contentLayout.findViewById(R.id.ll_premium_10_dollar_ai);
            ll_20_dollar_ai = contentLayout.findViewById(R.id.ll_premium_20_dollar_ai);
            ll_topup_2_dollar_ai = contentLayout.findViewById(R.id.ll_premium_topup_2_dollar_ai);

            // Runs last, so the video card and its text views are already bound. It also needs
            // activity for its resources.
            setTimerDisable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills all three tabs from preferences and attaches their listeners. Besides createView, it
     * is called after sign-up, after each purchase callback and after a successful server report,
     * so it must give the same result each time. setOnClickListener replaces any earlier listener,
     * so reruns do not stack handlers.
     */
    private void init() {
        try {

            TLRPC.User user = UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUser();
            // The stored user id for this Telegram account. It keys the TMN credit both here and
            // in the exchange listener below, which captures this value at the time init runs.
            int userId = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + user.id);
            // An empty stored credit is shown as "0". Any other stored string, such as "1,250", is
            // shown exactly as stored.
            String tmn = appPrefs.getStringValue(Constants.TMN_CREDIT + userId).length() > 0 ? appPrefs.getStringValue(Constants.TMN_CREDIT + userId) : "0";
            tv_avail_chars_tmn.setText(appPrefs.getTranslateMeRemainingChars() + "");
            tv_avail_chars.setText(appPrefs.getRemainingGoogleChars() + "");
            tv_avail_tmn.setText(tmn + "");
            tv_avail_chars_ai.setText(appPrefs.getRemainingAIToken() + "");


            //Tab click event
            btn_google.setOnClickListener(v -> {
                defaultOpenedTab = 0;
                view_google.setVisibility(View.VISIBLE);
                view_translateme.setVisibility(View.INVISIBLE);
                view_ai.setVisibility(View.INVISIBLE);
                ll_translateme.setVisibility(View.GONE);
                ll_google.setVisibility(View.VISIBLE);
                ll_ai.setVisibility(View.GONE);
            });
            btn_translate_me.setOnClickListener(v -> {
                defaultOpenedTab = 1;
                view_google.setVisibility(View.INVISIBLE);
                view_translateme.setVisibility(View.VISIBLE);
                view_ai.setVisibility(View.INVISIBLE);
                ll_translateme.setVisibility(View.VISIBLE);
                ll_ai.setVisibility(View.GONE);
                ll_google.setVisibility(View.GONE);
            });
            btn_ai.setOnClickListener(v -> {
                defaultOpenedTab = 2;
                view_google.setVisibility(View.INVISIBLE);
                view_translateme.setVisibility(View.INVISIBLE);
                view_ai.setVisibility(View.VISIBLE);
                ll_translateme.setVisibility(View.GONE);
                ll_ai.setVisibility(View.VISIBLE);
                ll_google.setVisibility(View.GONE);
            });
            // performClick runs the same listener code as a real tap, so the visibility rules live
            // in one place.
            if (defaultOpenedTab == 0) {
                btn_google.performClick();
            } else if (defaultOpenedTab == 1){
                btn_translate_me.performClick();
            } else if (defaultOpenedTab == 2) {
                btn_ai.performClick();
            }


            //Survey credit
            card_view_survey.setOnClickListener(v -> {
                // Tapping before Pollfish has a survey ready only arms isSurveyClicked and shows
                // the wait dialog. The received listener then opens the survey, and the
                // not-available listener reports that none exists. initPollFish starts Pollfish
                // for a user who has an id by now, and closes the dialog for one who has none.
                try {
                    if (!Pollfish.isPollfishPresent()) {
                        isSurveyClicked = true;
                        progressDialog.show();
                        initPollFish();
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Pollfish.show();
                    }
                } catch ( Exception e){
                    e.printStackTrace();
                }
            });

            // These SKU strings must match the case labels in callPurchaseAPI exactly. An
            // unmatched SKU gives empty chars there, and the purchase is then neither recorded nor
            // reported.
            ll_5_dollar.setOnClickListener(view -> {
                initSubscription("translateme.premium2");
            });
            ll_10_dollar.setOnClickListener(view -> {
                initSubscription("translateme.premium3");
            });
            ll_20_dollar.setOnClickListener(view -> {
                initSubscription("translateme.premium4");
            });
            ll_topup_2_dollar.setOnClickListener(view -> {
                initTopup("translateme.topup1");
            });

            // A cached store price replaces the layout's placeholder text only when it is
            // non-empty, so the first run before prices are cached keeps the layout text.
            if (appPrefs.getStringValue(appPrefs.premium2_price).length() > 0){
                tv_5_dollar.setText(appPrefs.getStringValue(appPrefs.premium2_price));
            }
            if (appPrefs.getStringValue(appPrefs.premium3_price).length() > 0) {
                tv_10_dollar.setText(appPrefs.getStringValue(appPrefs.premium3_price));
            }
            if (appPrefs.getStringValue(appPrefs.premium4_price).length() > 0) {
                tv_20_dollar.setText(appPrefs.getStringValue(appPrefs.premium4_price));
            }
            if (appPrefs.getStringValue(appPrefs.topup1_price).length() > 0) {
                tv_topup_2_dollar.setText(appPrefs.getStringValue(appPrefs.topup1_price));
            }

            // Amounts are shown with a plus sign. A stored "50000" appears as "+50000".
            tv_premium2_chars.setText("+" + appPrefs.getPremium2_chars() + "");
            tv_premium3_chars.setText("+" + appPrefs.getPremium3_chars() + "");
            tv_premium4_chars.setText( "+" +appPrefs.getPremium4_chars() + "");

            tv_topup1_chars.setText("+" + appPrefs.gettopup1_chars() + "");
            tv_video_ad_chars.setText("+" + appPrefs.getVideoAdChars() + "");

            // The newline puts the unit on a second line under the TMN cost.
            tv_IAP_TMN.setText(appPrefs.getIAPTMN() + "\nTMN");
            tv_IAP_chars.setText("+" + appPrefs.getIAPCharacters() + "");

            tv_survey_chars.setText("+" + appPrefs.getSurveyCharacters() + "");


            // Exchanges TMN credit for characters. Credit and cost are compared as integers after
            // commas are stripped. A non-numeric value throws NumberFormatException into the catch
            // and shows no dialog.
            ll_IAP_TMN.setOnClickListener(view -> {

                try {
                    String tmnCredit = appPrefs.getStringValue(Constants.TMN_CREDIT+userId).length() > 0 ? appPrefs.getStringValue(Constants.TMN_CREDIT + userId) : "0";

                    // For example, a credit of "1,500" parses to 1500 and a cost of "1,000" to
                    // 1000. Since 1500 >= 1000, the confirmation dialog opens; with a credit of
                    // "900" the insufficient-credit dialog opens instead.
                    int totalTMN = Integer.parseInt(tmnCredit.replace(",", ""));
                    int tmnToSubtract = Integer.parseInt(appPrefs.getIAPTMN().replace(",", ""));
                    if (totalTMN >= tmnToSubtract) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(String.format(LocaleController.getString("sure_to_use_tmn", R.string.sure_to_use_tmn), appPrefs.getIAPTMN(), appPrefs.getIAPCharacters()));
                        builder.setPositiveButton(LocaleController.getString("yes", R.string.yes), (dialogInterface, i) -> {
                            // Connectivity is checked again when Yes is pressed, because the
                            // network may have dropped while the dialog was open.
                            if (isConnectingToInternet()) {
                                new AsyncAddIAPCharacters().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                Toast.makeText(activity, LocaleController.getString("noInternet", R.string.noInternet), Toast.LENGTH_SHORT).show();
                            }
                        });
                        builder.setNegativeButton(LocaleController.getString("no", R.string.no), null);
                        Dialog dialog = builder.create();
                        dialog.setCancelable(false);
                        showDialog(dialog);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(LocaleController.getString("insufficient_tmn", R.string.insufficient_tmn));
                        builder.setPositiveButton(LocaleController.getString("earn_tmn", R.string.earn_tmn), (dialogInterface, i) -> {
                            // With too little credit, the positive button opens the screen for
                            // earning TMN rather than a purchase.
                            navigateToSuggestion();
                        });
                        builder.setNegativeButton(LocaleController.getString("dismiss", R.string.dismiss),null);
                        Dialog dialog = builder.create();
                        dialog.setCancelable(false);
                        showDialog(dialog);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

            });

            //Check if premium purchased
            boolean is_premium_2_active = false;
            boolean is_premium_3_active = false;
            boolean is_premium_4_active = false;
            if (appPrefs.isPremium2Active()) {
                ll_5_dollar.setEnabled(false);
                tv_5_dollar_active.setVisibility(View.VISIBLE);
                cardview_premium_2.setAlpha(0.5f);
                is_premium_2_active = true;
            } else {
                ll_5_dollar.setEnabled(true);
                tv_5_dollar_active.setVisibility(View.INVISIBLE);
                cardview_premium_2.setAlpha(1f);
            }
            if (appPrefs.isPremium3Active()) {
                ll_10_dollar.setEnabled(false);
                tv_10_dollar_active.setVisibility(View.VISIBLE);
                cardview_premium_3.setAlpha(0.5f);
                is_premium_3_active = true;
            } else {
                ll_10_dollar.setEnabled(true);
                tv_10_dollar_active.setVisibility(View.INVISIBLE);
                cardview_premium_3.setAlpha(1f);
            }
            if (appPrefs.isPremium4Active()) {
                ll_20_dollar.setEnabled(false);
                tv_20_dollar_active.setVisibility(View.VISIBLE);
                cardview_premium_4.setAlpha(0.5f);
                is_premium_4_active = true;
            } else {
                ll_20_dollar.setEnabled(true);
                tv_20_dollar_active.setVisibility(View.INVISIBLE);
                cardview_premium_4.setAlpha(1f);
            }
            // The top-up needs at least one active tier. Without one, the prompt is shown, the row
            // is made unclickable and the card gets a grey background. setClickable must come
            // after setOnClickListener, because setting a listener makes the view clickable again.
            if (!is_premium_2_active && !is_premium_3_active && !is_premium_4_active) {
                tv_choose_subscription_google.setVisibility(View.VISIBLE);
                ll_topup_2_dollar.setClickable(false);

                cardview_topup.setBackgroundResource(R.drawable.bg_grey);

            } else {
                tv_choose_subscription_google.setVisibility(View.GONE);
                ll_topup_2_dollar.setClickable(true);

                cardview_topup.setBackground(null);
            }


            //TMN
            ll_5_dollar_tmn.setOnClickListener(view -> {
                initSubscription("tmnapi.premium1");
            });
            ll_10_dollar_tmn.setOnClickListener(view -> {
                initSubscription("tmnapi.premium2");
            });
            ll_20_dollar_tmn.setOnClickListener(view -> {
                initSubscription("tmnapi.premium3");
            });
            ll_topup_2_dollar_tmn.setOnClickListener(view -> {
                initTopup("tmnapi.topup");
            });

            // Same rule as tab 0: the layout text is replaced only by a non-empty cached price.
            if (appPrefs.getStringValue(appPrefs.premium1_price_tmn).length() > 0){
                tv_5_dollar_tmn.setText(appPrefs.getStringValue(appPrefs.premium1_price_tmn));
            }
            if (appPrefs.getStringValue(appPrefs.premium2_price_tmn).length() > 0) {
                tv_10_dollar_tmn.setText(appPrefs.getStringValue(appPrefs.premium2_price_tmn));
            }
            if (appPrefs.getStringValue(appPrefs.premium3_price_tmn).length() > 0) {
                tv_20_dollar_tmn.setText(appPrefs.getStringValue(appPrefs.premium3_price_tmn));
            }
            if (appPrefs.getStringValue(appPrefs.topup1_price_tmn).length() > 0) {
                tv_topup_2_dollar_tmn.setText(appPrefs.getStringValue(appPrefs.topup1_price_tmn));
            }
            tv_premium2_chars_tmn.setText("+" + appPrefs.getPremium1_chars_tmn() + "");
            tv_premium3_chars_tmn.setText("+" + appPrefs.getPremium2_chars_tmn() + "");
            tv_premium4_chars_tmn.setText( "+" +appPrefs.getPremium3_chars_tmn() + "");
            tv_topup1_chars_tmn.setText("+" + appPrefs.getTopup1_chars_tmn() + "");

            //Check if premium purchased
            boolean is_premium1_tmn_active = false;
            boolean is_premium2_tmn_active = false;
            boolean is_premium3_tmn_active = false;
            // Tab 1 applies the same active-tier rules, using the TMN subscription flags.
            if (appPrefs.isPremium1TMNActive()) {
                ll_5_dollar_tmn.setEnabled(false);
                tv_5_dollar_active_tmn.setVisibility(View.VISIBLE);
                cardview_premium_2_tmn.setAlpha(0.5f);
                is_premium1_tmn_active = true;
            } else {
                ll_5_dollar_tmn.setEnabled(true);
                tv_5_dollar_active_tmn.setVisibility(View.INVISIBLE);
                cardview_premium_2_tmn.setAlpha(1f);
            }
            if (appPrefs.isPremium2TMNActive()) {
                ll_10_dollar_tmn.setEnabled(false);
                tv_10_dollar_active_tmn.setVisibility(View.VISIBLE);
                cardview_premium_3_tmn.setAlpha(0.5f);
                is_premium2_tmn_active = true;
            } else {
                ll_10_dollar_tmn.setEnabled(true);
                tv_10_dollar_active_tmn.setVisibility(View.INVISIBLE);
                cardview_premium_3_tmn.setAlpha(1f);
            }
            if (appPrefs.isPremium3TMNActive()) {
                ll_20_dollar_tmn.setEnabled(false);
                tv_20_dollar_active_tmn.setVisibility(View.VISIBLE);
                cardview_premium_4_tmn.setAlpha(0.5f);
                is_premium3_tmn_active = true;
            } else {
                ll_20_dollar_tmn.setEnabled(true);
                tv_20_dollar_active_tmn.setVisibility(View.INVISIBLE);
                cardview_premium_4_tmn.setAlpha(1f);
            }
            // As in tab 0, the top-up is gated on any active TMN tier and gets the same grey
            // background when none is active.
            if (!is_premium1_tmn_active && !is_premium2_tmn_active && !is_premium3_tmn_active) {
                tv_choose_subscription_tmn.setVisibility(View.VISIBLE);
                ll_topup_2_dollar_tmn.setClickable(false);
                cardview_topup_tmn.setBackgroundResource(R.drawable.bg_grey);

            } else {
                tv_choose_subscription_tmn.setVisibility(View.GONE);
                ll_topup_2_dollar_tmn.setClickable(true);
                cardview_topup_tmn.setBackground(null);
            }


            //AI
            ll_5_dollar_ai.setOnClickListener(view -> {
                initSubscription("ai.premium1");
            });
            ll_10_dollar_ai.setOnClickListener(view -> {
                initSubscription("ai.premium2");
            });
            ll_20_dollar_ai.setOnClickListener(view -> {
                initSubscription("ai.premium3");
            });
            ll_topup_2_dollar_ai.setOnClickListener(view -> {
                initTopup("ai.topup");
            });

            tv_premium2_chars_ai.setText("+" + appPrefs.getPremium1_chars_ai() + "");
            tv_premium3_chars_ai.setText("+" + appPrefs.getPremium2_chars_ai() + "");
            tv_premium4_chars_ai.setText( "+" +appPrefs.getPremium3_chars_ai() + "");
            tv_topup1_chars_ai.setText("+" + appPrefs.getTopup1_chars_ai() + "");

            // Cached AI prices replace the placeholders only when they are non-empty.
            if (appPrefs.getStringValue(appPrefs.premium1_price_ai).length() > 0){
                tv_5_dollar_ai.setText(appPrefs.getStringValue(appPrefs.premium1_price_ai));
            }
            if (appPrefs.getStringValue(appPrefs.premium2_price_ai).length() > 0) {
                tv_10_dollar_ai.setText(appPrefs.getStringValue(appPrefs.premium2_price_ai));
            }
            if (appPrefs.getStringValue(appPrefs.premium3_price_ai).length() > 0) {
                tv_20_dollar_ai.setText(appPrefs.getStringValue(appPrefs.premium3_price_ai));
            }
            if (appPrefs.getStringValue(appPrefs.topup1_price_ai).length() > 0) {
                tv_topup_2_dollar_ai.setText(appPrefs.getStringValue(appPrefs.topup1_price_ai));
            }

            //Check if premium purchased
            boolean is_premium1_ai_active = false;
            boolean is_premium2_ai_active = false;
            boolean is_premium3_ai_active = false;
            // Tab 2 applies the same active-tier rules, using the AI subscription flags.
            if (appPrefs.isPremium1AIActive()) {
                ll_5_dollar_ai.setEnabled(false);
                tv_5_dollar_active_ai.setVisibility(View.VISIBLE);
                cardview_premium_2_ai.setAlpha(0.5f);
                is_premium1_ai_active = true;
            } else {
                ll_5_dollar_ai.setEnabled(true);
                tv_5_dollar_active_ai.setVisibility(View.INVISIBLE);
                cardview_premium_2_ai.setAlpha(1f);
            }
            if (appPrefs.isPremium2AIActive()) {
                ll_10_dollar_ai.setEnabled(false);
                tv_10_dollar_active_ai.setVisibility(View.VISIBLE);
                cardview_premium_3_ai.setAlpha(0.5f);
                is_premium2_ai_active = true;
            } else {
                ll_10_dollar_ai.setEnabled(true);
                tv_10_dollar_active_ai.setVisibility(View.INVISIBLE);
                cardview_premium_3_ai.setAlpha(1f);
            }
            if (appPrefs.isPremium3AIActive()) {
                ll_20_dollar_ai.setEnabled(false);
                tv_20_dollar_active_ai.setVisibility(View.VISIBLE);
                cardview_premium_4_ai.setAlpha(0.5f);
                is_premium3_ai_active = true;
            } else {
                ll_20_dollar_ai.setEnabled(true);
                tv_20_dollar_active_ai.setVisibility(View.INVISIBLE);
                cardview_premium_4_ai.setAlpha(1f);
            }
            // As in the other tabs, the top-up is gated on any active AI tier.
            if (!is_premium1_ai_active && !is_premium2_ai_active && !is_premium3_ai_active) {
                tv_choose_subscription_ai.setVisibility(View.VISIBLE);
                ll_topup_2_dollar_ai.setClickable(false);
                cardview_topup_ai.setBackgroundResource(R.drawable.bg_grey);

            } else {
                tv_choose_subscription_ai.setVisibility(View.GONE);
                ll_topup_2_dollar_ai.setClickable(true);
                cardview_topup_ai.setBackground(null);
            }


            // Opens in the browser the address held in a string resource.
            contentLayout.findViewById(R.id.tv_buy_now).setOnClickListener(v -> {
                Browser.openUrl(getParentActivity(),activity.getString(R.string.translateMeUrl));
            });

            cardview_video_ads.setOnClickListener(view -> {
            });

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (!Pollfish.isPollfishPresent()) {
                initPollFish();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up Pollfish only when a stored user id above 0 exists. The id is sent as the request
     * UUID, so rewards are tied to that id. Every listener closes the shared wait dialog except
     * the completion listener, which shows a reward dialog instead. Without an id, a pending
     * survey tap is answered with a not-available toast.
     */
    private void initPollFish() {

        TLRPC.User currentUser = UserConfig.getInstance(currentAccount).getCurrentUser();
        int userId = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + currentUser.id);

        if (userId > 0) {
            // Reward mode and release mode are enabled. The UUID is the id as a decimal string, so
            // id 42 becomes "42".
            Params params = new Params.Builder("YOUR_POLLFISH_API_KEY")
                    .rewardMode(true)
                    .requestUUID("" + userId)
                    .releaseMode(true)
                    .pollfishClosedListener(() -> {
                        // Closing the survey ends any wait that is still showing.
                        Logs.e("PollFish closed");
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    })
                    .pollfishOpenedListener(() -> {
                        // Once the survey panel opens, the wait dialog is no longer needed.
                        Logs.e("PollFish opened");
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    })
                    .pollfishSurveyCompletedListener(surveyInfo -> {
                        Logs.e("PollFish : onPollFishSurveyCompleted" + " with CPA: " + surveyInfo.getSurveyCPA() + " and SurveyClass: "
                                + surveyInfo.getSurveyClass() + " and LOI: " + surveyInfo.getSurveyLOI() + " and IR: " + surveyInfo.getSurveyIR());

                        // After a completed survey, a single-button, non-cancelable dialog tells
                        // the user about the reward. The "no" card is hidden, so only the dismiss
                        // card closes it.
                        try {
                            ViewGroup root = getParentActivity().findViewById(android.R.id.content);
                            View dialog_layout = LayoutInflater.from(getParentActivity()).inflate(R.layout.dialog_normal, root, false);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                            builder.setView(dialog_layout);
                            AlertDialog dialog = builder.create();
                            dialog.show();

                            TextView tv_d_title = dialog.findViewById(R.id.tv_d_title);
                            TextView tv_d_msg = dialog.findViewById(R.id.tv_d_msg);
                            TextView tv_d_yes = dialog.findViewById(R.id.tv_d_yes);

                            tv_d_title.setText(LocaleController.getString("surveyCompleted", R.string.surveyCompleted));
                            tv_d_msg.setText(LocaleController.getString("surveyCompletedRewardMSG", R.string.surveyCompletedRewardMSG));
                            tv_d_yes.setText(LocaleController.getString("dismiss", R.string.dismiss));

                            dialog.findViewById(R.id.cardview_d_yes).setOnClickListener(view -> {
                                dialog.dismiss();
                            });
                            dialog.findViewById(R.id.cardview_d_no).setVisibility(View.GONE);
                            dialog.setCancelable(false);
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    })
                    .pollfishSurveyNotAvailableListener(() -> {
                        // The toast appears only when the user asked for a survey; a background
                        // check with no survey stays silent. The flag is not cleared here.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (isSurveyClicked) {
                            Toast.makeText(activity, LocaleController.getString("surveyNotAvailable", R.string.surveyNotAvailable), Toast.LENGTH_SHORT).show();
                        }
                        Logs.e("PollFish survey not available");

                    })
                    .pollfishSurveyReceivedListener(surveyInfo -> {
                        // The dialog is closed even when the survey info is null, but in that case
                        // the flag stays set for a later receipt.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (surveyInfo == null) {
                            return;
                        }
                        // The flag is cleared before the survey is shown, so later receipts do not
                        // open the survey again unless the user taps again.
                        if (isSurveyClicked) {
                            isSurveyClicked = false;
                            Pollfish.show();
                        }

                        Logs.e("PollFish survey received");
                        Logs.e("PollFish : onPollFishSurveyReceived " + "with CPA: " + surveyInfo.getSurveyCPA() + " and SurveyClass: "
                                + surveyInfo.getSurveyClass() + " and LOI: " + surveyInfo.getSurveyLOI() + " and IR: " + surveyInfo.getSurveyIR()
                                + " and Reward Name: " + surveyInfo.getRewardName() + " and Reward Value : " + surveyInfo.getRewardValue());
                    })
                    .pollfishUserNotEligibleListener(() -> {
                        // For an ineligible user, the same single-button dialog layout as the
                        // completion listener is reused, with different texts.
                        try {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            ViewGroup root = getParentActivity().findViewById(android.R.id.content);
                            View dialog_layout = LayoutInflater.from(getParentActivity()).inflate(R.layout.dialog_normal, root, false);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                            builder.setView(dialog_layout);
                            AlertDialog dialog = builder.create();
                            dialog.show();

                            TextView tv_d_title = dialog.findViewById(R.id.tv_d_title);
                            TextView tv_d_msg = dialog.findViewById(R.id.tv_d_msg);
                            TextView tv_d_yes = dialog.findViewById(R.id.tv_d_yes);

                            tv_d_title.setText(LocaleController.getString("surveyNotRewarded", R.string.surveyNotRewarded));
                            tv_d_msg.setText(LocaleController.getString("surveyNotRewardedMSG", R.string.surveyNotRewardedMSG));
                            tv_d_yes.setText(LocaleController.getString("dismiss", R.string.dismiss));

                            dialog.findViewById(R.id.cardview_d_yes).setOnClickListener(view -> {
                                dialog.dismiss();
                            });
                            dialog.findViewById(R.id.cardview_d_no).setVisibility(View.GONE);
                            dialog.setCancelable(false);
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    })
                    .pollfishUserRejectedSurveyListener(() -> {
                        // Declining the survey only ends the wait and logs the event.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Logs.e("PollFish user rejected survey");
                    })
                    .build();
            // Called from createView, onResume and the survey tap, each time with the parent
            // activity.
            Pollfish.initWith(getParentActivity(), params);
        } else {
            Logs.e("PollFish user not registered");
            // Only a pending tap is answered. The flag is reset so that a later successful setup
            // does not open a survey unprompted.
            if (isSurveyClicked) {
                isSurveyClicked = false;
                progressDialog.dismiss();
                Toast.makeText(activity, LocaleController.getString("surveyNotAvailable", R.string.surveyNotAvailable), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFragmentDestroy() {
        // With the flag cleared, a survey received after this screen is destroyed is not opened by
        // the receive listener.
        isSurveyClicked = false;
        super.onFragmentDestroy();
    }

    /**
     * Opens the screen for earning TMN on top of this one; failures are logged.
     */
    private void navigateToSuggestion() {
        try {
            presentFragment(new FragmentEarnTMN());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a top-up for the given SKU. An unregistered user, or one with stored id 0, gets a
     * sign-up instead and must tap again once it completes. The billing flow receives false here,
     * where initSubscription passes true.
     */
    private void initTopup(String sku) {

        try {
            if (!isConnectingToInternet()) {
                Toast.makeText(activity, LocaleController.getString("noInternet", R.string.noInternet), Toast.LENGTH_SHORT).show();
            } else {

                TLRPC.User user = UserConfig.getInstance(current_account).getCurrentUser();

                if (!appPrefs.getIsRegistered() || is_translateme_user_id_0) {
                    // The shared sign-up flag suppresses a second sign-up. With it set, the tap
                    // does nothing beyond the connectivity check.
                    if (!Constants.is_signup_called) {
                        String username = ContactsController.formatName(user.first_name, user.last_name);
                        new AsyncSignUp(activity, 0, String.valueOf(user.id), username.trim(), user.phone, user.username, interfaceSignUp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    // selected_sku is stored before the flow starts, so that callPurchaseAPI can
                    // match the resulting purchase.
                    selected_sku = sku;
                    mBillingClient.launchPurchaseFlow(sku, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a subscription for the given SKU behind the same connectivity and registration gate
     * as initTopup.
     */
    private void initSubscription(String sku) {

        try {
            if (!isConnectingToInternet()) {
                Toast.makeText(activity, LocaleController.getString("noInternet", R.string.noInternet), Toast.LENGTH_SHORT).show();
            } else {

                TLRPC.User user = UserConfig.getInstance(current_account).getCurrentUser();

                if (!appPrefs.getIsRegistered() || is_translateme_user_id_0) {
                    if (!Constants.is_signup_called) {
                        String username = ContactsController.formatName(user.first_name, user.last_name);
                        new AsyncSignUp(activity, 0, String.valueOf(user.id), username.trim(), user.phone, user.username, interfaceSignUp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    selected_sku = sku;
                    // The SKU is remembered first for the same matching reason as in initTopup.
                    mBillingClient.launchPurchaseFlow(sku, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the purchase's first product, then reruns init so the tier badges and top-up gating
     * reflect the preferences.
     */
    private void handlePurchase(Purchase purchase) {
        try {
            callPurchaseAPI(purchase, purchase.getProducts().get(0));
            init();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Matches the purchase to selected_sku and turns the SKU into a character amount and a
     * purchase type. It appends the purchase to a local JSON ledger unless that purchase is
     * already listed, then posts it to the server through AsyncPurchase. On success, the result
     * updates the matching tab and shows the server's message.
     */
    private void callPurchaseAPI(Purchase purchase,String sku_product) {
        try {
            // The comparison ignores case. A purchase for any product other than the one last
            // tapped on this screen stops here without being recorded.
            if (!sku_product.equalsIgnoreCase(selected_sku)) {
                return;
            }

            String chars = "";
            // The purchase type is 0 for tab 0, 1 for TMN and 2 for AI. onPostSuccess and
            // charsAdded branch on the same codes.
            int selectedPurchaseType = 0;
            switch (selected_sku) {
                case "translateme.premium2":
                    chars = appPrefs.getPremium2_chars();
                    break;
                case "translateme.premium3":
                    chars = appPrefs.getPremium3_chars();
                    break;
                case "translateme.premium4":
                    chars = appPrefs.getPremium4_chars();
                    break;
                case "translateme.topup1":
                    chars = appPrefs.gettopup1_chars();
                    break;

                //TMN
                case "tmnapi.premium1":
                    chars = appPrefs.getPremium1_chars_tmn();
                    selectedPurchaseType = 1;
                    break;
                case "tmnapi.premium2":
                    chars = appPrefs.getPremium2_chars_tmn();
                    selectedPurchaseType = 1;
                    break;
                case "tmnapi.premium3":
                    chars = appPrefs.getPremium3_chars_tmn();
                    selectedPurchaseType = 1;
                    break;
                case "tmnapi.topup":
                    chars = appPrefs.getTopup1_chars_tmn();
                    selectedPurchaseType = 1;
                    break;

                //AI
                case "ai.premium1":
                    chars = appPrefs.getPremium1_chars_ai();
                    selectedPurchaseType = 2;
                    break;
                case "ai.premium2":
                    chars = appPrefs.getPremium2_chars_ai();
                    selectedPurchaseType = 2;
                    break;
                case "ai.premium3":
                    chars = appPrefs.getPremium3_chars_ai();
                    selectedPurchaseType = 2;
                    break;
                case "ai.topup":
                    chars = appPrefs.getTopup1_chars_ai();
                    selectedPurchaseType = 2;
                    break;
            }

            // An SKU with no case above leaves chars empty. The method then returns before
            // touching the ledger or the network.
            if (chars.length() <= 0) {
                return;
            }

            // The ledger is stored as {"arr":[{selectedPurchaseType, sku, chars, json_purchase,
            // translate_me_user_id}, ...]}. An entry whose json_purchase equals this purchase's
            // original JSON (ignoring case) clears serverCall, which only skips the append. The
            // request below is sent either way.
            boolean serverCall = true;
            JSONArray jsonArray = new JSONArray();
            try {
                // If the stored ledger is not valid JSON, the exception skips the append, but the
                // request is still sent.
                if (appPrefs.getSubscription().length() > 0) {

                    String subscriptionData = appPrefs.getSubscription();
                    JSONObject subscriptionObject = new JSONObject(subscriptionData);
                    jsonArray = subscriptionObject.getJSONArray("arr");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String json_purchase = jsonObject.getString("json_purchase");
                        if (json_purchase.equalsIgnoreCase(purchase.getOriginalJson())) {
                            serverCall = false;
                            break;
                        }
                    }
                }

                if (serverCall) {
                    // The stored id is looked up by the Telegram id that preferences hold, not by
                    // current_account.
                    int userId = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + appPrefs.getTelegramUserID());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("selectedPurchaseType", selectedPurchaseType);
                    jsonObject.put("sku", purchase.getProducts().get(0));
                    jsonObject.put("chars", chars);
                    jsonObject.put("json_purchase", purchase.getOriginalJson());
                    jsonObject.put("translate_me_user_id", userId + "");
                    // The new entry is appended to the existing array and the whole object is
                    // written back, so earlier entries are kept.
                    jsonArray.put(jsonObject);
                    JSONObject subscriptionObject = new JSONObject();
                    subscriptionObject.put("arr", jsonArray);
                    appPrefs.setSubscription(subscriptionObject.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The wait dialog covers the request. It sends the original purchase JSON, the
            // character amount, the purchase type, the account and the product id.
            if (isConnectingToInternet()) {
                progressDialog.show();
                new AsyncPurchase(getParentActivity(), purchase.getOriginalJson(), chars, selectedPurchaseType, current_account, purchase.getProducts().get(0), new InterfacePurchase() {
                    @Override
                    public void onPostSuccess(boolean isSuccess, int selectedPurchaseType, long remaining_chars, String message) {
                        progressDialog.dismiss();
                        if (isSuccess) {

                            if (selectedPurchaseType == 0) {

                                //For Google play
                                tv_choose_subscription_google.setVisibility(View.GONE);
                                ll_topup_2_dollar.setClickable(true);
                                cardview_topup.setBackground(null);

                            } else if (selectedPurchaseType == 1) {
                                tv_choose_subscription_tmn.setVisibility(View.GONE);
                                ll_topup_2_dollar_tmn.setClickable(true);
                                cardview_topup_tmn.setBackground(null);

                            } else if (selectedPurchaseType == 2) {
                                tv_choose_subscription_ai.setVisibility(View.GONE);
                                ll_topup_2_dollar_ai.setClickable(true);
                                cardview_topup_ai.setBackground(null);
                            }

                            // charsAdded animates the new count first, and init then refreshes the
                            // rest of the screen from preferences.
                            activity.runOnUiThread(() -> {
                                charsAdded(remaining_chars + "", selectedPurchaseType);
                                init();
                            });

                            activity.runOnUiThread(() -> {
                                try {
                                    if (activity != null) {
                                        AlertDialog.Builder alert_box = new AlertDialog.Builder(activity);
                                        alert_box.setTitle(LocaleController.getString("success", R.string.success));
                                        alert_box.setMessage(message);
                                        alert_box.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialog, id) -> {
                                        });
                                        alert_box.show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                        else {
                            activity.runOnUiThread(() -> {
                                try {
                                    if (activity != null) {
                                        AlertDialog.Builder alert_box = new AlertDialog.Builder(activity);
                                        alert_box.setTitle(LocaleController.getString("failed", R.string.failed));
                                        alert_box.setMessage(message);
                                        alert_box.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
                                        alert_box.show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            } else {
                Toast.makeText(activity, LocaleController.getString("noInternet", R.string.noInternet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED; for example, a connected Wi-Fi
     * network is enough even if mobile data is off. It returns false when there is no connectivity
     * service, no network list or an exception occurs.
     */
    private boolean isConnectingToInternet() {

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
                if (networkInfos != null) {
                    for (NetworkInfo networkInfo : networkInfos) {
                        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {

        if (!is_api_called) {
            return super.onBackPressed();
        }
        return false;
    }

    @Override
    public void onSignupOnPost(boolean is_new_user) {
        try {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            TLRPC.User user = UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUser();
            // Recomputed after every sign-up, so purchase taps go to billing once a non-zero id
            // has been stored, and init() shows the new id's counters and credit.
            if (appPrefs.getIntValue(Constants.TRANSLATEME_USERID + user.id) == 0) {
                is_translateme_user_id_0 = true;
            } else {
                is_translateme_user_id_0 = false;
            }
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the new amount in the counter of the tab given by the purchase type and plays the
     * zoom-in animation on it. Types other than 0, 1 and 2 change nothing.
     */
    private void charsAdded(String chars, int selectedPurchaseType) {
        try {
            if (selectedPurchaseType == 0) {
                tv_avail_chars.setText("" + chars);
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
                tv_avail_chars.startAnimation(anim);
            } else if (selectedPurchaseType == 1) {
                tv_avail_chars_tmn.setText("" + chars);
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
                tv_avail_chars_tmn.startAnimation(anim);
            } else if (selectedPurchaseType == 2) {
                tv_avail_chars_ai.setText("" + chars);
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
                tv_avail_chars_ai.startAnimation(anim);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the tab 0 character counter and the TMN credit after an exchange, animating both
     * with the same loaded animation.
     */
    private void charsAddedTMNDecreased(String chars, String TMN)
    {
        try {

            tv_avail_chars.setText("" + chars);
            Animation anim =AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
            tv_avail_chars.startAnimation(anim);
            tv_avail_tmn.setText(TMN);
            tv_avail_tmn.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exchanges TMN credit for characters on the server. onPreExecute sets is_api_called and shows
     * the wait dialog. doInBackground posts action iap_tmn with the stored id and the Telegram id.
     * onPostExecute stores the returned chars and TMN values and shows them. The request and the
     * parsing each catch their own errors.
     */
    private class AsyncAddIAPCharacters extends AsyncTask<Void,Void,Void> {

        private HTTPURLConnection service;
        private final HashMap<String, String> postDataParams = new HashMap<>();
        /**
         * Starts empty, so a failed request leaves it empty and onPostExecute shows the error
         * toast.
         */
        private String response = "";

        AsyncAddIAPCharacters() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // Set before the request starts, so back handling is held off for the whole
                // request.
                is_api_called = true;
                service = new HTTPURLConnection();

                if (progressDialog != null && activity != null) {
                    progressDialog.show();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                postDataParams.put("action", "iap_tmn");
                int userId = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + appPrefs.getTelegramUserID());
                postDataParams.put("user_id", userId + "");
                postDataParams.put("telegram_user_id", appPrefs.getTelegramUserID() + "");
                // Blocking network call on the pool thread. Its result is read only in
                // onPostExecute.
                response = service.ServerData("https://api.service.example", postDataParams, "POST");
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Cleared first, so back navigation works again even if parsing below fails.
                is_api_called = false;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // A non-empty reply must be a JSON object with chars, tmn and message fields. If
                // any field is missing, parsing stops at that point, and the values set before it
                // remain stored.
                if (response != null && response.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int userId = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + appPrefs.getTelegramUserID());
                        // The returned characters are credited to the tab 0 counter. The TMN
                        // credit is stored under the same TMN_CREDIT + id key that init reads.
                        appPrefs.setRemainingGoogleChars(jsonObject.getLong("chars"));
                        appPrefs.setStringValue(Constants.TMN_CREDIT + userId, jsonObject.getString("tmn"));
                        charsAddedTMNDecreased(jsonObject.getString("chars"), jsonObject.getString("tmn"));
                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Toast.makeText(activity, LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred), Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts the video-ad card in its available state: enabled, fully opaque, with the watch icon,
     * the schedule text and the count in the premium blue. It reads colors through activity, so it
     * must run after activity is set.
     */
    private void setTimerDisable() {
        try {
            cardview_video_ads.setEnabled(true);
            tv_timer.setText(LocaleController.getString("every_two_hours", R.string.every_two_hours));
            cardview_video_ads.setAlpha(1f);
            tv_watch_ads.setCompoundDrawablesWithIntrinsicBounds(R.drawable.watch_ads, 0, 0, 0);
            tv_video_ad_chars.setTextColor(activity.getResources().getColor(R.color.blue_premium));

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
