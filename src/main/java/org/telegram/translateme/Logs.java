package org.telegram.translateme;

public class Logs
{

    // Logging is disabled; these calls do nothing.
    public static void e(String message)
    {
    }

    /**
     * Same as the one-argument form: TAG is dropped too.
     */
    public static void e(String TAG, String message)
    {
    }
}
