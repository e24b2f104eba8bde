/*
 * Initialises Prefs when the process starts, so screens, Start and the tests can read and write
 * it.
 */
package com.tormevex.oscedisability;

import android.app.Application;

import com.pixplicity.easyprefs.library.Prefs;

public class OSCEApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.initPrefs(this);
    }
}
