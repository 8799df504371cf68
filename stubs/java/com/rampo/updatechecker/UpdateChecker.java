// Stand-in for the UpdateChecker library, which asks the app store for a newer version. No store
// can be reached here, so it never finds one and shows nothing.
package com.rampo.updatechecker;

import android.app.Activity;
import android.util.Log;

public class UpdateChecker {

    public UpdateChecker(Activity activity) {
    }

    public static void start() {
        Log.d("UpdateChecker", "no app store here: no update found");
    }
}
