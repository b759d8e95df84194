// Stand-in for the host app's ActionBarMenu: a row of icon items that report their ids to the ActionBar.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.telegram.VicMacmessenger.AndroidUtilities;

public class ActionBarMenu extends LinearLayout {

    private final ActionBar parentActionBar;

    public ActionBarMenu(Context context, ActionBar actionBar) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        parentActionBar = actionBar;
    }

    public View addItem(int id, int icon) {
        return addItemWithWidth(id, icon, AndroidUtilities.dp(48), null);
    }

    public View addItemWithWidth(int id, int icon, int width, CharSequence title) {
        // Items are plain ImageViews, not the host app's menu item views, so they have no
        // sub-menus or search field.
        ImageView item = new ImageView(getContext());
        item.setTag(id);
        item.setScaleType(ImageView.ScaleType.CENTER);
        item.setImageResource(icon);
        item.setContentDescription(title);
        item.setOnClickListener(v -> parentActionBar.onItemClick(id));
        addView(item, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
        return item;
    }

    public View getItem(int id) {
        return findViewWithTag(id);
    }
}
