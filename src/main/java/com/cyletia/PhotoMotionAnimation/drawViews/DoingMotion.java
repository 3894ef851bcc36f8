package com.cyletia.PhotoMotionAnimation.drawViews;

import android.annotation.SuppressLint;
import android.app.Activity;

/**
 * Keeps the editor activity that is currently bound, as a single shared instance.
 */
public class DoingMotion {
    @SuppressLint("StaticFieldLeak")
    private static DoingMotion instance;
    private final Activity activity;

    private DoingMotion(Activity activity) {
        this.activity = activity;
    }

    public static DoingMotion instance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new DoingMotion(activity);
        }
        return instance;
    }

    /**
     * The current instance, or null when none is bound.
     */
    public static DoingMotion currentInstance() {
        return instance;
    }
}
