// Stand-in of the ad network's SDK (not available here): a full-screen test ad. loadAd readies a
// plain "Test ad" while online; show() puts it over the activity in front, and closing it reports
// onAdClosed. Nothing is fetched or billed.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Marks an ad loaded while online, then show() covers the resumed activity, tracked through
 * lifecycle callbacks shared by all instances, with a full-screen dialog whose dismissal calls
 * onAdClosed.
 */
public class InterstitialAd {

    private static Application trackedApp;
    private static Activity front;

    private final Context context;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context.getApplicationContext();
        Application app = (Application) this.context;
        if (trackedApp != app) {
            trackedApp = app;
            front = null;
            app.registerActivityLifecycleCallbacks(new FrontTracker());
        }
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Decides at once and never calls the listener, unlike the SDK, which loads in the background
     * and reports onAdLoaded or onAdFailedToLoad.
     */
    public void loadAd(AdRequest request) {
        loaded = TestAds.online(context);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded || front == null) {
            return;
        }
        loaded = false;
        final Dialog dialog = new Dialog(front, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView label = new TextView(front);
        label.setText("Test ad\n\nClose");
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setTextSize(24);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(label);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
        dialog.show();
    }

    /** Keeps the resumed activity, the one a shown ad covers. */
    private static class FrontTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            front = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (front == activity) {
                front = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
