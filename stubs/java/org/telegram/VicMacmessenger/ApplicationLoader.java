// Stand-in for the host app's Application (the manifest's application): keeps the app context and the module's database.
package org.telegram.VicMacmessenger;

import android.app.Application;
import android.content.Context;

import org.telegram.translateme.database.DatabaseHelper;

public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;
    public static DatabaseHelper db;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        db = new DatabaseHelper(this);
    }
}
