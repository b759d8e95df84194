/*
 * Robolectric with native graphics renders the app on a 400x780 dp screen. After each step,
 * settle() pumps the main looper so that replies from background work get delivered. Once the
 * chosen drawer entry has been clicked, the decor view is laid out again, its visible texts are
 * printed and it is drawn into a PNG.
 */
package org.telegram.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.translateme.HTTPURLConnection;

import stubserver.ReplacementServer;

/**
 * The start command (not part of the test run): starts the replacement server, then the app from its
 * manifest, opens the screen named by -Dscreen (ai, premium, earn, credits; none: the drawer) through
 * its drawer entry, prints the texts on screen and saves target/start-&lt;screen&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        ReplacementServer server = ReplacementServer.start(0);
        // Set before the activity is built, so the URL is in place before the app's first request.
        System.setProperty(HTTPURLConnection.SERVER_PROPERTY, server.url());
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        settle();
        // Opening the drawer re-reads its labels, as the host does.
        activity.drawerLayoutAdapter.resetItems();
        activity.drawerLayoutAdapter.notifyDataSetChanged();
        settle();
        String screen = System.getProperty("screen", "");
        // An unknown or missing -Dscreen gives -1, which leaves the drawer shown; for example,
        // -Dscreen=credits clicks ITEM_TMN_CREDITS.
        int item = "ai".equals(screen) ? LaunchActivity.ITEM_AI_ASSISTANT : "premium".equals(screen) ? LaunchActivity.ITEM_SUBSCRIPTION
                : "earn".equals(screen) ? LaunchActivity.ITEM_EARN_TMN : "credits".equals(screen) ? LaunchActivity.ITEM_TMN_CREDITS : -1;
        if (item >= 0) {
            activity.sideMenu.performItemClick(null, item, item);
            settle();
        }
        View root = activity.getWindow().getDecorView();
        // Measured and laid out again at the current size, so the drawing reflects everything that
        // changed since the last layout pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        System.out.println("Screen " + (item >= 0 ? screen : "drawer") + ":");
        // With a fragment open, printing starts at the parent of the first fragment's action bar
        // instead of the whole window.
        printTexts(activity.fragmentsStack.isEmpty() ? root : (View) activity.fragmentsStack.get(0).getActionBar().getParent());
        // A dialog has its own window outside this decor view, so its texts are printed
        // separately.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // Bitmap.createBitmap throws IllegalArgumentException if the decor view has zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/start-" + (item >= 0 ? screen : "drawer") + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
        server.stop();
    }

    /**
     * Sixty rounds, each advancing the main looper's clock by 50 ms and then sleeping 50 ms of
     * real time. That gives work on other threads about 3 s to finish and have its posted results
     * run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Walks the tree depth-first. A view that is not shown, by itself or through an ancestor, is
     * skipped along with its subtree. Each non-empty TextView, buttons included, is printed
     * indented by two spaces.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
