package com.cyletia.PhotoMotionAnimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.cyletia.PhotoMotionAnimation.Editing.ZoomImageView;
import com.cyletia.PhotoMotionAnimation.Utility.MotionPoint;
import com.cyletia.PhotoMotionAnimation.Utility.Project;
import com.cyletia.PhotoMotionAnimation.Utility.ProjectStore;
import com.cyletia.PhotoMotionAnimation.drawViews.AnimationMotion;
import com.cyletia.PhotoMotionAnimation.drawViews.Toolsmotion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Opens the editor from MotionActivity.createIntent on a PNG made here and drives it by touches on
 * the picture as a person would.
 */
public abstract class EditorHarness {
    static final int W = 160, H = 120;
    MotionActivity activity;
    ZoomImageView view;
    /** The file path the media store gives for any row, or null when it has no such row. */
    static String mediaPath;

    @Before
    public void setUp() {
        mediaPath = null;
        // background work runs at once, so each step can be checked right after it
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the device's media store in legacy storage mode, as the app (target SDK 28) gets it:
        // it registers a saved video by its path
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            long rows;

            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor rows = new MatrixCursor(p);
                if (mediaPath != null) {
                    rows.addRow(new Object[]{mediaPath});
                }
                return rows;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return ContentUris.withAppendedId(uri, ++rows);
            }

            public int delete(Uri uri, String s, String[] a) {
                return 0;
            }

            public int update(Uri uri, ContentValues v, String s, String[] a) {
                return 0;
            }
        });
    }

    /** A picture with a colour gradient, so any warp shows in its pixels. */
    static File picture(int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                b.setPixel(x, y, Color.rgb(x * 255 / w, y * 255 / h, (x * 7 + y * 3) % 256));
            }
        }
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + w + "x" + h + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static MotionActivity openEditor(File png) {
        return openEditor(Uri.fromFile(png));
    }

    static MotionActivity openEditor(Uri uri) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = MotionActivity.createIntent(host, uri);
        MotionActivity a = Robolectric.buildActivity(MotionActivity.class, intent).setup().get();
        idle(600); // the first load starts half a second after onCreate
        return a;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void open() throws Exception {
        activity = openEditor(picture(W, H));
        view = activity.findViewById(R.id.imageView);
    }

    /** A touch at picture pixel (x, y), mapped to the view through its image matrix. */
    void touch(int action, float x, float y) {
        float[] p = {x, y};
        view.getImageMatrix().mapPoints(p);
        MotionEvent e = MotionEvent.obtain(0, 0, action, p[0], p[1], 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 70; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 70, y0 + (y1 - y0) * i / 70);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle(10);
    }

    Bitmap shown() {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    Project stored() {
        return ProjectStore.getInstance(activity).getLatestProject();
    }

}
