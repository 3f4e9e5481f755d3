/*
 * Shows the splash layout, then runs a SplashNavigator on the main thread once onCreate has
 * returned.
 */
package org.mivenia.xspeed.activity;

import android.os.Bundle;
import android.os.Handler;

import app.ui.SplashNavigator;
import androidx.appcompat.app.AppCompatActivity;

import org.raptorgame.gameapp.R;

/**
 * Launcher screen: shows the splash layout, then SplashNavigator picks the next screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // Posting rather than running it here lets onCreate finish first; the no-argument Handler
        // uses this thread's looper.
        new Handler().post(new SplashNavigator(this));
    }
}
