/*
 * An Application subclass whose onCreate only runs the platform's default setup.
 */
package by.melvono.etalonline;

import android.app.Application;

public class EtalonApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
