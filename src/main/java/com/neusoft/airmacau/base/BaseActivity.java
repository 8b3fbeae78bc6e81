package com.neusoft.airmacau.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: counts the started ones, so that work meant for the background
 * (the launcher icon switch) can wait until none is.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The number of the app's activities between onStart and onStop.
     */
    protected static int activeActivityCount = 0;

    @Override
    protected void onStart() {
        super.onStart();
        activeActivityCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        activeActivityCount--;
    }
}
