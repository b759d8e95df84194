/*
 * Base class for the Robolectric app tests. Before each test it makes sure one shared replacement
 * server is running and points the app's server property at it. It also gives the current
 * messenger user a fresh id, so per-user server and preference state starts empty. Tests drive the
 * app with launch, open and click, and observe results through await, settle and the toast and
 * text helpers. These helpers pump the paused main looper while background requests run in real
 * time.
 */
package org.telegram.translateme;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.VicMacmessenger.R;
import org.telegram.VicMacmessenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;

import stubserver.ReplacementServer;

/**
 * Runs the app under Robolectric against one replacement server per class loader; every test signs in
 * as a new messenger user, so the server's per-user state starts fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static ReplacementServer server;
    /**
     * Static counter that each test increments, so no two tests in a run sign in with the same
     * messenger id.
     */
    private static long nextUserId = 777100000;
    protected TLRPC.User user;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = ReplacementServer.start(0);
        }
        // Set before every test, ahead of any request, so HTTPURLConnection.serverUrl resolves to
        // this server rather than the default address.
        System.setProperty(HTTPURLConnection.SERVER_PROPERTY, server.url());
        // Changes the id on the account's existing user object in place. Code that reads the
        // current user then sees the new id.
        user = UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUser();
        user.id = nextUserId++;
    }

    /** Runs the main looper, and so the tasks' and callbacks' results, until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        // Up to 400 rounds of roughly 20 ms of looper time plus 10 ms of real sleep. The condition
        // is checked only after a step, so a condition that already holds still costs one step.
        for (int i = 0; i < 400; i++) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("condition not reached");
    }

    /** Lets the main looper and the background requests run for a while. */
    protected static void settle() {
        // Runs a fixed 30 steps with no condition, for effects a test cannot easily poll for.
        for (int i = 0; i < 30; i++) {
            step();
        }
    }

    private static void step() {
        // The main looper is paused under Robolectric, so idleFor advances its clock and runs
        // whatever is due. The sleep gives real time to background threads, such as network
        // requests, whose results are then posted back to the looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected AppPreference prefs() {
        return new AppPreference(org.telegram.VicMacmessenger.ApplicationLoader.applicationContext);
    }

    /** The module's user id the server gave the current messenger user (0 before sign-up). */
    protected int moduleUserId() {
        // The key joins the constant with the messenger user id, so each fresh test user reads its
        // own, initially unset, value.
        return prefs().getIntValue(Constants.TRANSLATEME_USERID + user.id);
    }

    /** Starts the host activity as the manifest does and waits for sign-up and credits. */
    protected LaunchActivity launch() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Waits for both the module user id and the referral code. The second of these only
        // arrives after the credit request that follows sign-up.
        await(() -> moduleUserId() > 0 && prefs().getReferralCode().length() > 0);
        settle();
        return activity;
    }

    /** Presents the fragment on the host activity and returns it once its view is up. */
    protected <T extends BaseFragment> T open(LaunchActivity activity, T fragment) {
        activity.presentFragment(fragment);
        settle();
        return fragment;
    }

    /** Presents Suggest or Voting, picks the spinner entry in its language dialog and confirms; returns the page. */
    protected View openChoosingLanguage(LaunchActivity activity, BaseFragment fragment, int position) {
        View page = page(open(activity, fragment));
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        ((Spinner) dialog.findViewById(R.id.spinner_languages)).setSelection(position);
        settle();
        click(dialog.findViewById(R.id.cardview_dslfs_yes));
        return page;
    }

    /** The visible fragment: the last one presented. */
    protected static BaseFragment top(LaunchActivity activity) {
        // Assumes at least one fragment has been presented; on an empty stack the index is -1 and
        // get throws.
        return activity.fragmentsStack.get(activity.fragmentsStack.size() - 1);
    }

    /** The page LaunchActivity shows for the fragment: its action bar above its view. */
    protected static View page(BaseFragment fragment) {
        return (View) fragment.getActionBar().getParent();
    }

    /** Clicks the view and returns the text of the toast it shows (null when none). */
    protected static String toastOf(View view) {
        // Cleared first so that an earlier toast is not mistaken for this click's result.
        ShadowToast.reset();
        click(view);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(View view) {
        view.performClick();
        settle();
    }

    /** True when a shown TextView under view has exactly this text. */
    protected static boolean showsText(View view, String text) {
        // A hidden view hides its whole subtree, so nothing below it counts.
        if (!view.isShown()) {
            return false;
        }
        // contentEquals compares the characters of any CharSequence, so styled text still matches
        // the plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Depth-first search that stops at the first matching descendant.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
