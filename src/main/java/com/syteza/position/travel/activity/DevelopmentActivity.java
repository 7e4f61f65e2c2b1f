/*
 * Developer settings screen. Opening it records the development state as on. A switch, or a tap on
 * its row, toggles whether uid -1 is in the travel uids and stores that state. A second row opens
 * a dialog that edits the move speed in units of 0.00001. The row tap goes through
 * mAbsSwitch.setChecked, so saving happens in the switch's listener in both cases.
 */
package com.syteza.position.travel.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.syteza.position.travel.R;
import com.syteza.position.travel.Utils;

public class DevelopmentActivity extends Activity implements View.OnClickListener {
    private Switch mAbsSwitch;
    private View mAbsView;
    private View mSpeedSettingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, before the layout is set, so the development state is stored as
        // soon as this screen opens.
        Utils.setDevelopmentState(this, true);
        setContentView(R.layout.activity_develop);
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        Utils.setStatusBarDarkIcon(this);
        initView();
    }

    private void initView() {
        mAbsSwitch = findViewById(R.id.switch_abs);
        // The initial state is set before the listener is attached. Syncing the switch to the
        // stored value therefore does not call updateTravelUid or setAbsLocationState.
        mAbsSwitch.setChecked(Utils.isAbsTravel(this));
        mAbsSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean check) {
                        // Turning on adds -1 (all apps) to the travel uids; turning off removes it.
                        // The switch state is stored afterwards in both cases.
                        if (check) {
                            Utils.updateTravelUid(DevelopmentActivity.this,
                                -1, true);
                        } else {
                            Utils.updateTravelUid(DevelopmentActivity.this, -1, false);
                        }
                        Utils.setAbsLocationState(DevelopmentActivity.this,
                                check);
                    }
                });
        mAbsView = findViewById(R.id.abs_travel_layout);
        mAbsView.setOnClickListener(this);
        mSpeedSettingView = findViewById(R.id.speed_setting_layout);
        mSpeedSettingView.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true, so home is reported as handled after finish. Other items take the
        // superclass's answer.
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.abs_travel_layout:
            // The new value comes from the stored state, not the switch. setChecked then fires the
            // switch listener, which saves it.
            mAbsSwitch.setChecked(!Utils.isAbsTravel(this));
            break;
        case R.id.speed_setting_layout:
            // Each tap builds a new dialog, so the hint always shows the speed stored at that
            // moment.
            MySpeedDialog.Builder builder = new MySpeedDialog.Builder(this);
            builder.getDialog().show();
            break;
        default:
            break;
        }

    }

    /**
     * Adds only constructors to Dialog. The one-argument form uses the edit_dialog style.
     */
    static class MySpeedDialog extends Dialog {

        public MySpeedDialog(Context context, int theme) {
            super(context, theme);
        }

        public MySpeedDialog(Context context) {
            this(context, R.style.edit_dialog);
        }

        public static class Builder {
            public static final int TYPE_INFO = 0;
            public static final int TYPE_DELE = 1;

            private Context mContext;

            public Builder(Context context) {
                mContext = context;
            }

            public Dialog getDialog() {
                // Final so the two click listeners can dismiss this same dialog.
                final MySpeedDialog dialog = new MySpeedDialog(mContext);
                View layout = LayoutInflater.from(mContext).inflate(
                        R.layout.dialog_item_info, null);
                // The entered value is read only when confirm is pressed. The hint shows the
                // current value, but pressing confirm without typing sends no text to parse.
                final EditText editText = layout.findViewById(R.id.message);
                // The stored speed is shown multiplied by 100000, the same factor that confirm
                // divides by, so the user types 10 rather than 0.0001.
                editText.setHint(Utils.getMoveSpeed(mContext) * 100000 + "");
                View cancelBt = layout.findViewById(R.id.cancle);
                cancelBt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                View confirmBt = layout.findViewById(R.id.confirm);
                confirmBt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Entering 5 saves 5 × 0.00001 = 0.00005; 2.5 saves 0.000025.
                        try {
                            float value = Float.parseFloat(editText.getText().toString());
                            Utils.saveMoveSpeed(mContext,value*0.00001f);
                        } catch (NumberFormatException e) {
                            // Empty text (the hint does not count as text) keeps the stored speed.
                        }
                        // Dismisses whether or not parsing succeeded, so invalid input closes the
                        // dialog without saving.
                        dialog.dismiss();
                    }
                });

                // The layout is attached after its buttons are wired. The caller is responsible
                // for show().
                dialog.setContentView(layout);

                return dialog;
            }

        }
    }

}
