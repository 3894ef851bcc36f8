package com.cyletia.PhotoMotionAnimation;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyletia.PhotoMotionAnimation.exit.AdsFunctionality;
import com.cyletia.PhotoMotionAnimation.exit.ThreadCompleteListener;

/**
 * The launcher: starts the promotion-ads sync in the background, then opens the splash screen.
 */
public class LaunchActivity extends AppCompatActivity implements ThreadCompleteListener {

    // keys of one app in the promotion lists, on the server and in the phone copies
    public static final String KEY_APP_NAME = "app_name";
    public static final String KEY_APP_ICON_LINK = "app_icon_link";
    public static final String KEY_LOCAL_PATH_FOR_APP_ICON = "local_path_for_app_icon";
    public static final String KEY_APP_PLAY_STORE_LINK = "app_play_store_link";
    public static final String KEY_VERSION_NUMBER = "version_number";

    // the promotion server, set by the "promo.server" system property (stubs/promo-server stands in for it)
    private static final String SERVER = System.getProperty("promo.server", "http://localhost:8080");
    public static final String URL_SERVER = SERVER + "/all_ads.json";
    public static final String URL_NUMBERS_SERVER = SERVER + "/app_numbers.json";
    public static final String URL_ICONS_SERVER = SERVER + "/exitpage/webp/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AdsFunctionality(this, this).start();
        startActivity(new Intent(this, Splash.class));
        finish();
    }

    // the lists are only handed to their writers here; nothing on this screen waits for them
    @Override
    public void notifyOfExitThreadComplete() {
    }

    @Override
    public void notifyOfMainThreadComplete() {
    }
}
