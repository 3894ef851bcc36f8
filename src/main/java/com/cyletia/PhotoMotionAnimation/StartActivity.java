/*
 * Home screen with two buttons, each starting another activity on top of this one without
 * finishing it, so back returns here.
 */
package com.cyletia.PhotoMotionAnimation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/** The home screen: make a new animation or look at the saved ones. */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        findViewById(R.id.start_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new activity per tap; no launch flags are set, so quick repeated taps can
                // stack more than one instance.
                startActivity(new Intent(StartActivity.this, CropActivity.class));
            }
        });
        findViewById(R.id.start_my_creations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, AppGallery.class));
            }
        });
    }
}
