// Stand-in for the Appboy analytics SDK: no server; sessions go to android.util.Log.
package com.appboy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Appboy {
    private static final Appboy INSTANCE = new Appboy();

    public static Appboy getInstance(Context context) {
        return INSTANCE;
    }

    public void openSession(Activity activity) {
        Log.i("Appboy", "session opened: " + activity);
    }

    public void closeSession(Activity activity) {
        Log.i("Appboy", "session closed: " + activity);
    }
}
