// Stand-in for the host app's BaseFragment: a screen that LaunchActivity presents with its own action bar.
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import org.telegram.VicMacmessenger.UserConfig;
import org.telegram.ui.LaunchActivity;

public class BaseFragment {

    protected ActionBar actionBar;
    protected View fragmentView;
    protected int currentAccount = UserConfig.selectedAccount;
    private LaunchActivity parentActivity;
    private boolean finished;

    /** Called by LaunchActivity before onFragmentCreate and createView. */
    public void setParentActivity(LaunchActivity activity) {
        parentActivity = activity;
        actionBar = new ActionBar(activity);
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    public View createView(Context context) {
        return null;
    }

    public boolean onFragmentCreate() {
        return true;
    }

    public void onResume() {
    }

    public boolean onBackPressed() {
        return true;
    }

    public void onFragmentDestroy() {
    }

    public boolean presentFragment(BaseFragment fragment) {
        return parentActivity != null && parentActivity.presentFragment(fragment);
    }

    public void finishFragment() {
        if (parentActivity == null || finished) {
            return;
        }
        finished = true;
        parentActivity.closeFragment(this);
    }

    /**
     * Shows the dialog with no tracking, whereas the host app's BaseFragment keeps one visible
     * dialog and dismisses the previous one first.
     */
    public Dialog showDialog(Dialog dialog) {
        dialog.show();
        return dialog;
    }

    public Activity getParentActivity() {
        return parentActivity;
    }

    public Context getContext() {
        return parentActivity;
    }

    public int getThemedColor(String key) {
        return Theme.getColor(key);
    }
}
