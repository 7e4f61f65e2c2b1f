package com.syteza.position.travel.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.syteza.position.travel.R;
import com.syteza.position.travel.Utils;
import com.syteza.position.travel.XuiUtils;

/**
 * Shows the app's name and version. A tap on the version opens the developer options.
 */
public class AboutActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarDarkIcon(this);
        setContentView(R.layout.activity_about);
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        ((TextView) findViewById(R.id.app_name)).setText(R.string.app_name);
        TextView version = findViewById(R.id.version_name);
        version.setText(getResources().getString(R.string.version_name,
                XuiUtils.getVersionName(this)));
        version.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        startActivity(new Intent(this, DevelopmentActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
