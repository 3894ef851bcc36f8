/*
 * Lets the user pick one image and then shows CropFragment for it. onCreate launches the gallery
 * picker at once, and if starting it throws, it falls back to a generic image chooser with the
 * same request code. When the result for that code carries data, its URI is passed to
 * CropFragment.newInstance and the fragment is added to the container.
 */
package com.cyletia.PhotoMotionAnimation;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

public class CropActivity extends AppCompatActivity {

    private static final int REQUEST_PICK_IMAGE = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        Typeface font = Typeface.createFromAsset(getAssets(), "Diavlo_MEDIUM_II_37.otf");
        TextView text_toolbar = findViewById(R.id.one);
        text_toolbar.setTypeface(font);

        try {
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any non-null data intent for the pick request adds a
        // fragment, while a cancel without data adds nothing.
        if (requestCode == REQUEST_PICK_IMAGE && data != null) {
            Uri uri = data.getData();
            System.out.println("rrrrrrrrrrrr......  " + uri);
            getSupportFragmentManager().beginTransaction().add(R.id.container, CropFragment.newInstance(uri)).commit();
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Back handling runs first; the superclass result is then returned unchanged.
        onBackPressed();
        return super.onSupportNavigateUp();

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
