// Stand-in for the host app's LocaleController: strings come from the app's own resources.
package org.telegram.VicMacmessenger;

public class LocaleController {

    /**
     * Ignores key; the host app's LocaleController checks its language pack first.
     */
    public static String getString(String key, int res) {
        return ApplicationLoader.applicationContext.getString(res);
    }

    public static String formatString(String key, int res, Object... args) {
        return String.format(getString(key, res), args);
    }
}
