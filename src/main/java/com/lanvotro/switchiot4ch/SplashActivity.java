/*
 * Opens SimpleListCardsActivity, waits one second on the main thread, then finishes so back
 * navigation skips this screen.
 */
package com.lanvotro.switchiot4ch;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent mainActivity = new Intent(this, SimpleListCardsActivity.class);
        startActivity(mainActivity);
        SystemClock.sleep(1000);
        finish();
    }
}
