// Stand-in for the host app's Theme: plain colours for the keys the module asks for.
package org.telegram.ui.ActionBar;

public class Theme {

    public static int getColor(String key) {
        switch (key) {
            case "avatar_backgroundInProfileBlue":
                return 0xff5085b1;
            case "actionBarActionModeDefaultIcon":
                return 0xff676a6f;
            // Unknown keys give black here, not each key's default colour.
            default:
                return 0xff000000;
        }
    }
}
