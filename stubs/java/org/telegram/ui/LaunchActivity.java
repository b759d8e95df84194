// Stand-in for the host app's LaunchActivity: start-up calls, the drawer list and the stack of presented fragments.
package org.telegram.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.telegram.VicMacmessenger.AndroidUtilities;
import org.telegram.VicMacmessenger.ContactsController;
import org.telegram.VicMacmessenger.LocaleController;
import org.telegram.VicMacmessenger.R;
import org.telegram.VicMacmessenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.translateme.AppPreference;
import org.telegram.translateme.Constants;
import org.telegram.translateme.asynctasks.AsyncGetCredit;
import org.telegram.translateme.asynctasks.AsyncGetURL;
import org.telegram.translateme.asynctasks.AsyncSignUp;
import org.telegram.translateme.fragments.FragmentAIAssistant;
import org.telegram.translateme.fragments.FragmentClaimTmnCredits;
import org.telegram.translateme.fragments.FragmentEarnTMN;
import org.telegram.translateme.fragments.FragmentPremium;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

public class LaunchActivity extends Activity {

    /** Drawer rows: four balance labels, then one entry per screen. */
    public static final int ITEM_AI_ASSISTANT = 4, ITEM_SUBSCRIPTION = 5, ITEM_EARN_TMN = 6, ITEM_TMN_CREDITS = 7;

    public DrawerLayoutAdapter drawerLayoutAdapter;
    public ListView sideMenu;
    /** Presented fragments, the visible one last. */
    public final ArrayList<BaseFragment> fragmentsStack = new ArrayList<>();
    private FrameLayout containerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        containerView = new FrameLayout(this);
        drawerLayoutAdapter = new DrawerLayoutAdapter();
        drawerLayoutAdapter.resetItems();
        // The side menu is a plain ListView that fills the screen beneath presented pages, not a
        // sliding drawer as in the host app.
        sideMenu = new ListView(this);
        sideMenu.setBackgroundColor(0xffffffff);
        sideMenu.setAdapter(drawerLayoutAdapter);
        sideMenu.setOnItemClickListener((parent, view, position, id) -> {
            if (position == ITEM_AI_ASSISTANT) {
                presentFragment(new FragmentAIAssistant());
            } else if (position == ITEM_SUBSCRIPTION) {
                presentFragment(new FragmentPremium());
            } else if (position == ITEM_EARN_TMN) {
                presentFragment(new FragmentEarnTMN());
            } else if (position == ITEM_TMN_CREDITS) {
                presentFragment(new FragmentClaimTmnCredits());
            }
        });
        containerView.addView(sideMenu);
        setContentView(containerView);

        TLRPC.User user = UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUser();
        AppPreference appPrefs = new AppPreference(this);
        int translatemeUserId = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + user.id);
        if (!appPrefs.getIsRegistered()) {
            String username = ContactsController.formatName(user.first_name, user.last_name);
            new AsyncSignUp(this, translatemeUserId, String.valueOf(user.id), username.trim(), user.phone, user.username, is_new_user -> {
                if (translatemeUserId == 0) {
                    getCredit();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        new AsyncGetURL(this).execute();
        if (translatemeUserId > 0) {
            getCredit();
        }
        Constants.setFCMToken(this);
    }

    private void getCredit() {
        TLRPC.User user = UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUser();
        int translatemeUserId = new AppPreference(this).getIntValue(Constants.TRANSLATEME_USERID + user.id);
        if (translatemeUserId > 0) {
            new AsyncGetCredit(this, translatemeUserId, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** Shows the fragment's action bar above its view, on top of whatever is showing. */
    public boolean presentFragment(BaseFragment fragment) {
        fragment.setParentActivity(this);
        if (!fragment.onFragmentCreate()) {
            return false;
        }
        // Pages stack in one FrameLayout with no transition, and earlier pages stay attached
        // beneath. setClickable keeps touches from reaching them. The host app moves between
        // fragments through its own animated layout.
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(0xffffffff);
        page.setClickable(true);
        page.addView(fragment.getActionBar(), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 56, 0, 0, 0, 0, 0));
        View fragmentView = fragment.createView(this);
        if (fragmentView != null) {
            page.addView(fragmentView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1.0f, 0, 0, 0, 0));
        }
        containerView.addView(page);
        fragmentsStack.add(fragment);
        fragment.onResume();
        return true;
    }

    /** Called by BaseFragment.finishFragment: removes the fragment and resumes the one below. */
    public void closeFragment(BaseFragment fragment) {
        if (!fragmentsStack.remove(fragment)) {
            return;
        }
        containerView.removeView((View) fragment.getActionBar().getParent());
        fragment.onFragmentDestroy();
        if (!fragmentsStack.isEmpty()) {
            fragmentsStack.get(fragmentsStack.size() - 1).onResume();
        }
    }

    @Override
    public void onBackPressed() {
        if (fragmentsStack.isEmpty()) {
            super.onBackPressed();
            return;
        }
        BaseFragment lastFragment = fragmentsStack.get(fragmentsStack.size() - 1);
        if (lastFragment.onBackPressed()) {
            lastFragment.finishFragment();
        }
    }

    public class DrawerLayoutAdapter extends BaseAdapter {

        private final ArrayList<String> items = new ArrayList<>();

        public void resetItems() {
            items.clear();
            AppPreference appPrefs = new AppPreference(LaunchActivity.this);
            TLRPC.User user = UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUser();
            int userId = appPrefs.getIntValue(Constants.TRANSLATEME_USERID + user.id);
            String tmn = appPrefs.getStringValue(Constants.TMN_CREDIT + userId);
            items.add(Constants.getRemainingChars(LaunchActivity.this));
            items.add(Constants.getRemainingTranslateMeChars(LaunchActivity.this));
            items.add(Constants.getRemainingAITokenDrawerMenu(LaunchActivity.this));
            items.add("TMN : " + (tmn.length() > 0 ? tmn : "0"));
            items.add(LocaleController.getString("ai_assistant", R.string.ai_assistant));
            items.add(LocaleController.getString("subscription", R.string.subscription));
            items.add(LocaleController.getString("earn_tmn", R.string.earn_tmn));
            items.add(LocaleController.getString("tmn_credits", R.string.tmn_credits));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(LaunchActivity.this);
                textView.setTextSize(16);
                textView.setTextColor(0xff222222);
                textView.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(14), AndroidUtilities.dp(20), AndroidUtilities.dp(14));
            }
            textView.setText(items.get(position));
            return textView;
        }
    }
}
