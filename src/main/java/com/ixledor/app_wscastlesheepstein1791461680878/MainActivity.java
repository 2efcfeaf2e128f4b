/*
 * Puts one GameView in as the whole content and passes the Activity's lifecycle and back-button
 * callbacks to it. The view is created in onCreate, and every later callback relies on it already
 * existing.
 */
package com.ixledor.app_wscastlesheepstein1791461680878;

import android.app.Activity;
import android.os.Bundle;

/** Host Activity: shows the GameView and forwards lifecycle and back callbacks to it. */
public final class MainActivity extends Activity {
    private GameView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new GameView(this);
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        view.onHostResume();
    }

    @Override
    protected void onPause() {
        view.onHostPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        view.onHostDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The view gets the back press first. Only when onBack returns false does the default
        // behaviour, finishing the Activity, run.
        if (!view.onBack()) super.onBackPressed();
    }
}
