package com.cyletia.PhotoMotionAnimation;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen telling how the editor's tools work.
 */
public class NewTutorial extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
    }
}
