package com.syteza.position.travel.manager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.syteza.position.travel.R;
import com.syteza.position.travel.Utils;

/**
 * The floating control window. Its direction buttons move the move location by the move speed;
 * FloatWindowService pushes the new point on its next tick.
 */
public class MyWindowManager {
    private static final String TAG = "MyWindowManager";

    // Read from FloatWindowService's Timer thread through isWindowShowing().
    private static volatile View sSmallWindow;

    private static final View.OnClickListener sMoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            Location location = Utils.getMoveLocation(context);
            float step = Utils.getMoveSpeed(context);
            switch (v.getId()) {
            case R.id.up:
                location.setLatitude(location.getLatitude() + step);
                break;
            case R.id.down:
                location.setLatitude(location.getLatitude() - step);
                break;
            case R.id.left:
                location.setLongitude(location.getLongitude() - step);
                break;
            case R.id.right:
                location.setLongitude(location.getLongitude() + step);
                break;
            default:
                return;
            }
            Utils.saveMoveLocation(context, location, false);
        }
    };

    /** Adds the window once; nothing when it is already showing. Main thread only. */
    @SuppressWarnings("deprecation")
    public static void createSmallWindow(Context context) {
        if (sSmallWindow != null) {
            return;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        View view = LayoutInflater.from(context).inflate(R.layout.float_window_small, null);
        view.findViewById(R.id.up).setOnClickListener(sMoveListener);
        view.findViewById(R.id.down).setOnClickListener(sMoveListener);
        view.findViewById(R.id.left).setOnClickListener(sMoveListener);
        view.findViewById(R.id.right).setOnClickListener(sMoveListener);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Left edge, a third down the screen.
        params.x = 0;
        params.y = context.getResources().getDisplayMetrics().heightPixels / 3;
        try {
            windowManager.addView(view, params);
            sSmallWindow = view;
        } catch (WindowManager.BadTokenException | SecurityException e) {
            // No overlay permission; the service tries again on a later tick.
            Log.w(TAG, "cannot add the floating window: " + e.getMessage());
        }
    }

    public static void removeSmallWindow(Context context) {
        View view = sSmallWindow;
        if (view != null) {
            sSmallWindow = null;
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            try {
                windowManager.removeView(view);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "floating window was not attached");
            }
        }
    }

    public static boolean isWindowShowing() {
        return sSmallWindow != null;
    }
}
