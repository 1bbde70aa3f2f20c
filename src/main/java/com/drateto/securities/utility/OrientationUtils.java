/*
 * Static helpers that fix or release an activity's requested screen orientation. Three of them set
 * a fixed request. lockOrientation derives the request from the current configuration orientation
 * and the display rotation, so the screen stays the way it is currently held. It uses the reverse
 * orientations only on API levels above Froyo.
 */
package com.drateto.securities.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationUtils {
    private OrientationUtils() {
    }

    public static void lockOrientationPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Sensor landscape lets the screen flip between both landscape sides while staying in
     * landscape.
     */
    public static void lockOrientationLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public static void unlockOrientation(Activity activity) {
        // Hands the choice back to the user's rotation preference, which undoes any of the locks
        // here.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    public static void lockOrientation(Activity activity) {
        // Both values are read at call time: orientation from the resource configuration, rotation
        // from the default display.
        int orientation = activity.getResources().getConfiguration().orientation;
        int rotation = ((WindowManager) activity.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        // reverse portrait (9) / reverse landscape (8) exist only above API 8
        int screen_portrait = 9;
        int screen_landscape = 8;

        // On Froyo and older, the reverse values fall back to plain portrait and landscape, so a
        // device held upside down locks to the normal side.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            screen_portrait = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            screen_landscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        // Rotations 0 and 90 lock to the normal orientation; rotations 180 and 270 lock to the
        // reverse one, except portrait at 90 (reverse) and 270 (normal) on landscape-natural
        // devices, so the screen stays the way the user currently holds the device.
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_90:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(rotation == Surface.ROTATION_90
                            ? screen_portrait : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case Surface.ROTATION_180:
            case Surface.ROTATION_270:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(rotation == Surface.ROTATION_270
                            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : screen_portrait);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // For example, landscape at ROTATION_270 on API 9 or later requests value 8,
                    // reverse landscape, while the same pose at ROTATION_90 gets plain landscape
                    // above.
                    activity.setRequestedOrientation(screen_landscape);
                }
                break;
            // Any other rotation value leaves the current request unchanged.
            default:
                break;
        }
    }
}
