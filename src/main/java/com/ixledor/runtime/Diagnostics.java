package com.ixledor.runtime;

import android.util.Log;

/** Records runtime events (music changes, watchdog repairs) in the Android log. */
public final class Diagnostics {
    /**
     * Tests read events back by this tag, so it must not change.
     */
    static final String TAG = "Diagnostics";

    private Diagnostics() {}

    public static void event(String event) {
        Log.i(TAG, event);
    }
}
