/*
 * Shows a video full screen: the window flag and the hidden action bar come first, then the
 * VideoView gets a MediaController and the path from the "videopath" extra, and it starts playing
 * at once.
 */
package com.cyletia.PhotoMotionAnimation;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the file in the "videopath" extra full screen, with the standard media controls.
 */
public class VideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_video);

        VideoView videoView = findViewById(R.id.video_full);
        // The controller uses the VideoView as its anchor, so a touch on the video brings up play,
        // pause and seek controls.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("videopath"));
        videoView.start();
    }
}
