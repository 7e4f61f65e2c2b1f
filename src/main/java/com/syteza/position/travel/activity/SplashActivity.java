package com.syteza.position.travel.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.syteza.position.travel.R;

/**
 * The launcher screen. The first run shows the start button; its tap marks the splash as done
 * (PositionTravelApp reads that flag) and later runs go straight to the main screen.
 */
public class SplashActivity extends Activity implements View.OnClickListener {
    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = getSharedPreferences("app_init", MODE_PRIVATE);
        if (mPrefs.getBoolean("splash_done", false)) {
            startMain();
            return;
        }
        setContentView(R.layout.splash);
        findViewById(R.id.start_text).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        mPrefs.edit().putBoolean("splash_done", true).commit();
        startMain();
    }

    private void startMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
