/*
 * Holds one lazily created, process-wide handle to the app's private SharedPreferences file, which
 * is named after the package.
 */
package com.lansario.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private static AppPreferences instance;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance(Context context) {
        // Later calls ignore their Context and return the handle built from the first one.
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }
}
