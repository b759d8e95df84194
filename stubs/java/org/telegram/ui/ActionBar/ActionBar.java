// Stand-in for the host app's ActionBar: back button (item id -1), title, menu items and an action mode, built in code.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.ui.Components.LayoutHelper;

public class ActionBar extends FrameLayout {

    private static final int BACKGROUND_COLOR = 0xff527da3;

    public static class ActionBarMenuOnItemClick {
        public void onItemClick(int id) {
        }
    }

    private final ImageView backButtonImageView;
    private final TextView titleTextView;
    private ActionBarMenu menu;
    private ActionBarMenu actionMode;
    private boolean actionModeShowed;
    private ActionBarMenuOnItemClick actionBarMenuOnItemClick;

    public ActionBar(Context context) {
        super(context);
        setBackgroundColor(BACKGROUND_COLOR);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(0xffffffff);
        titleTextView.setTextSize(18);
        titleTextView.setSingleLine(true);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        addView(titleTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT, 72, 0, 0, 0));
        backButtonImageView = new ImageView(context);
        backButtonImageView.setScaleType(ImageView.ScaleType.CENTER);
        backButtonImageView.setVisibility(GONE);
        backButtonImageView.setOnClickListener(v -> onItemClick(-1));
        addView(backButtonImageView, LayoutHelper.createFrame(54, LayoutHelper.MATCH_PARENT, Gravity.LEFT, 0, 0, 0, 0));
    }

    void onItemClick(int id) {
        if (actionBarMenuOnItemClick != null) {
            actionBarMenuOnItemClick.onItemClick(id);
        }
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        actionBarMenuOnItemClick = listener;
    }

    public void setBackButtonImage(int resource) {
        backButtonImageView.setImageResource(resource);
        backButtonImageView.setVisibility(VISIBLE);
    }

    public void setBackButtonDrawable(Drawable drawable) {
        backButtonImageView.setImageDrawable(drawable);
        backButtonImageView.setVisibility(VISIBLE);
    }

    /** The title always has room here, so there is nothing to overlay. */
    public void setAllowOverlayTitle(boolean value) {
    }

    public void setTitle(CharSequence value) {
        titleTextView.setText(value);
    }

    public CharSequence getTitle() {
        return titleTextView.getText();
    }

    public ActionBarMenu createMenu() {
        if (menu == null) {
            menu = new ActionBarMenu(getContext(), this);
            addView(menu, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT, 0, 0, 0, 0));
        }
        return menu;
    }

    public ActionBarMenu createActionMode() {
        if (actionMode == null) {
            actionMode = new ActionBarMenu(getContext(), this);
            actionMode.setBackgroundColor(0xffffffff);
            actionMode.setVisibility(GONE);
            addView(actionMode, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT, 0, 0, 0, 0));
            backButtonImageView.bringToFront();
        }
        return actionMode;
    }

    /**
     * animated is ignored and the action mode appears at once, whereas the host app's ActionBar
     * can animate it in.
     */
    public void showActionMode(boolean animated) {
        if (actionMode == null || actionModeShowed) {
            return;
        }
        actionModeShowed = true;
        actionMode.setVisibility(VISIBLE);
        backButtonImageView.setColorFilter(Theme.getColor("actionBarActionModeDefaultIcon"));
    }

    /**
     * The action mode disappears at once, with no animation of the kind the host app's ActionBar
     * runs.
     */
    public void hideActionMode() {
        if (!actionModeShowed) {
            return;
        }
        actionModeShowed = false;
        actionMode.setVisibility(GONE);
        backButtonImageView.clearColorFilter();
    }

    public boolean isActionModeShowed() {
        return actionModeShowed;
    }
}
