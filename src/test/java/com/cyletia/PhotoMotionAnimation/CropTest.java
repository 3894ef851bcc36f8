/*
 * Robolectric tests for cropping. The first test drives CropActivity through the picture pick, the
 * framing and Done, then checks the size and corner colours of each saved crop and that the editor
 * opens on it. The second test checks how FrameView turns a drag in view pixels into a rectangle
 * of picture pixels, cut to the picture or null. Both use a 40x30 picture with four coloured
 * quadrants, so where a crop sits shows in its corner pixels.
 */
package com.cyletia.PhotoMotionAnimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CropTest {

    /** 40x30: red top left, green top right, blue bottom left, yellow bottom right. */
    private static Bitmap quadrants() {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 40; x++) {
                b.setPixel(x, y, y < 15 ? (x < 20 ? Color.RED : Color.GREEN) : (x < 20 ? Color.BLUE : Color.YELLOW));
            }
        }
        return b;
    }

    /**
     * A down, one move at the midpoint and an up, so the view receives a complete drag between the
     * two points.
     */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /**
     * Kept between calls so the last step can open the editor with the same intent that Done sent.
     */
    private static Intent started;

    /** Done -> MotionActivity; returns the picture its data Uri holds. */
    private static Bitmap done(Activity activity) throws Exception {
        activity.findViewById(R.id.crop_done).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MotionActivity.class.getName(), started.getComponent().getClassName());
        try (InputStream is = activity.getContentResolver().openInputStream(started.getData())) {
            return BitmapFactory.decodeStream(is);
        }
    }

    @Test
    public void pickedPictureIsCroppedToTheDraggedFrameAndOpensInTheEditor() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            quadrants().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropActivity activity = Robolectric.buildActivity(CropActivity.class).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns the PNG as the pick result, the way a gallery app would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Runs the posted work so the picked picture is loaded before Done is pressed.
        shadowOf(Looper.getMainLooper()).idle();

        // no frame: the whole picture
        Bitmap whole = done(activity);
        assertEquals(40, whole.getWidth());
        assertEquals(30, whole.getHeight());

        // frame picture pixels (10,5)-(30,20), drawn fitted and centred in the view
        View view = activity.findViewById(R.id.crop_view);
        // This is a fit-centre mapping: for example, a 200x90 view gives s = min(5, 3) = 3, dx =
        // (200 - 120) / 2 = 40 and dy = 0.
        float s = Math.min(view.getWidth() / 40f, view.getHeight() / 30f);
        float dx = (view.getWidth() - 40 * s) / 2, dy = (view.getHeight() - 30 * s) / 2;
        drag(view, dx + 10 * s, dy + 5 * s, dx + 30 * s, dy + 20 * s);
        Bitmap framed = done(activity);
        // Picture pixels 10..30 by 5..20 give a 20x15 crop; crop pixel (0,0) is picture (10,5),
        // which is red, and crop (10,10) is picture (20,15), the first yellow pixel.
        assertEquals(20, framed.getWidth());
        assertEquals(15, framed.getHeight());
        assertEquals(Color.RED, framed.getPixel(0, 0));
        assertEquals(Color.RED, framed.getPixel(9, 9));
        assertEquals(Color.GREEN, framed.getPixel(19, 0));
        assertEquals(Color.BLUE, framed.getPixel(0, 14));
        assertEquals(Color.YELLOW, framed.getPixel(10, 10));
        assertEquals(Color.YELLOW, framed.getPixel(19, 14));

        // the editor opens on exactly the framed part
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MotionActivity editor = Robolectric.buildActivity(MotionActivity.class, started).setup().get();
        // 600 ms covers the editor's first load, which starts half a second after onCreate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(20, shown.getWidth());
        assertEquals(15, shown.getHeight());
        assertEquals(Color.GREEN, shown.getPixel(19, 0));
    }

    @Test
    public void frameMapsFromViewToPicturePixels() {
        CropFragment.FrameView view = new CropFragment.FrameView(RuntimeEnvironment.getApplication(), null);
        view.setPicture(quadrants());
        // 200x90 fits the 40x30 picture at scale 3, 40 px in from the left and right
        view.layout(0, 0, 200, 90);

        // A drag up and to the left still makes a frame: view x 55..115, minus the 40 inset and
        // divided by 3, gives picture x 5..25, and view y 6..87 divided by 3 gives 2..29.
        drag(view, 115, 87, 55, 6);
        assertEquals(new Rect(5, 2, 25, 29), view.getFrame());

        // a frame running past the picture is cut to it
        drag(view, 0, 0, 100, 45);
        // View (0,0)-(100,45) maps to picture (-13.3,0)-(20,15), and the negative left edge is cut
        // to 0.
        assertEquals(new Rect(0, 0, 20, 15), view.getFrame());

        // a frame beside the picture, or a tap, frames nothing: the whole picture is kept
        drag(view, 0, 10, 30, 80);
        assertNull(view.getFrame());
        // Start and end are the same point, so the rectangle has no area.
        drag(view, 100, 40, 100, 40);
        assertNull(view.getFrame());
    }
}
