/*
 * Drives the photo editor through its tools under Robolectric, using the setup, gesture and lookup
 * helpers it inherits from EditorHarness (open, click, drag, touch, idle, shown, stored). Each
 * test opens the editor on a generated picture, acts through buttons, sliders and touch events,
 * then checks both the displayed bitmap and the project read back from storage. This way each tool
 * is verified on screen and in what persists. Some checks read the AnimationMotion and Toolsmotion
 * instances the editor shares, and preview and list tests advance the main looper so posted frames
 * and layouts run.
 */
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The editor's jobs, each from MotionActivity.createIntent on a PNG made here.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest extends EditorHarness {

    @Test
    public void loadShowsThePictureEnablesTheToolsAndStoresTheProject() throws Exception {
        // Opening must show the picture at its full W by H size, show the tool bar, enable the
        // motion button and create a stored project that starts with no points and whose picture
        // reloads.
        open();
        assertEquals(W, shown().getWidth());
        assertEquals(H, shown().getHeight());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolBar).getVisibility());
        assertTrue(activity.findViewById(R.id.btMovimento).isEnabled());
        Project project = stored();
        assertNotNull(project);
        assertTrue(project.loadPicture(activity));
        assertEquals(W, project.getWidthImage());
        assertTrue(project.getPoints().isEmpty());
    }

    @Test
    public void aPhotoTheMediaStoreOnlyNamesByPathLoadsReducedAndAGoneOneLeavesTheEditorEmpty() throws Exception {
        // the picked uri can't be opened, so the editor asks the media store for the file's path
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The path of a freshly written 2100 by 60 picture goes into mediaPath before the editor
        // is opened on a uri that cannot be opened directly.
        mediaPath = picture(2100, 60).getPath();
        activity = openEditor(picked);
        view = activity.findViewById(R.id.imageView);
        assertEquals(1050, shown().getWidth()); // decoded at half size, not in full
        assertEquals(1080, stored().getSize()); // the output size is the capped longer side

        mediaPath = null; // removed since it was picked: the media store has no row
        // A second editor is opened on the same uri with mediaPath cleared, so the path lookup has
        // nothing to return.
        MotionActivity gone = openEditor(picked);
        // With no picture to fall back on, the editor must not reach its loaded state, so the tool
        // bar is not visible.
        assertNotEquals(View.VISIBLE, gone.findViewById(R.id.toolBar).getVisibility());
    }

    @Test
    public void motionArrowIsDrawnAndStored() throws Exception {
        open();
        click(R.id.btMovimento);
        // A single drag should create exactly one non-fixed point whose start and end match the
        // drag's ends within one pixel; (70,60) is the arrow's midpoint, where its blue is
        // checked.
        drag(40, 60, 100, 60);
        List<MotionPoint> points = stored().getPoints();
        assertEquals(1, points.size());
        MotionPoint p = points.get(0);
        assertFalse(p.isFixed());
        assertEquals(40, p.getStartX(), 1);
        assertEquals(100, p.getEndX(), 1);
        int c = shown().getPixel(70, 60); // on the arrow: its blue
        assertTrue(Color.blue(c) > 200 && Color.red(c) < 80);
    }

    @Test
    public void motionPathAddsPointsSpacedByTheSliderSize() throws Exception {
        open();
        click(R.id.btMovSequence);
        SeekBar size = activity.findViewById(R.id.seekTamanhoPincel);
        // Calling the listener directly applies the new brush size without a user drag on the
        // slider.
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 16, true); // size 24 + 16
        // The spacing is 40 screen pixels, so in picture pixels it is 40 divided by the zoom
        // scale; at scale 2, for example, step is 20.
        float step = 40 / view.getZoomScale();
        drag(10, 60, 150, 60);
        List<MotionPoint> points = stored().getPoints();
        // A 140 pixel drag gives one point at the start plus one per full step: with step 20 that
        // is 1 + 7 = 8 points.
        assertEquals(1 + (int) (140 / step), points.size());
        // Consecutive points must be one step apart within 2 pixels and chained, each point's end
        // being the next point's start.
        for (int i = 1; i < points.size(); i++) {
            assertEquals(step, points.get(i).getStartX() - points.get(i - 1).getStartX(), 2);
            assertEquals(points.get(i).getStartX(), points.get(i - 1).getEndX(), 0.01);
        }
    }

    @Test
    public void anchorIsAFixedPointAndTheLensShowsWhileTheFingerIsDown() throws Exception {
        open();
        click(R.id.btEstabilizar);
        View lens = activity.findViewById(R.id.imageZoom);
        // The lens view is checked between finger down and up; the anchor is then read back as a
        // fixed point at the tapped spot.
        touch(MotionEvent.ACTION_DOWN, 100, 40);
        assertEquals(View.VISIBLE, lens.getVisibility());
        touch(MotionEvent.ACTION_UP, 100, 40);
        assertEquals(View.INVISIBLE, lens.getVisibility());
        MotionPoint p = stored().getPoints().get(0);
        assertTrue(p.isFixed());
        assertEquals(100, p.getStartX(), 1);
    }

    @Test
    public void maskPaintsRedAndTheEraserRemovesIt() throws Exception {
        open();
        click(R.id.btMask);
        drag(50, 50, 52, 50);
        // The live mask from Toolsmotion may hold the stroke with partial alpha, so the colour is
        // compared with alpha forced to full.
        assertTrue(Color.alpha(Toolsmotion.getMaskBitmap().getPixel(50, 50)) > 0);
        assertEquals(Color.RED, Toolsmotion.getMaskBitmap().getPixel(50, 50) | 0xFF000000);
        Bitmap mask = stored().getMask();
        assertTrue(Color.alpha(mask.getPixel(50, 50)) > 0);
        // (150,110) lies away from the stroke and must stay transparent in the stored mask.
        assertEquals(0, Color.alpha(mask.getPixel(150, 110)));

        click(R.id.eraser);
        drag(50, 50, 52, 50);
        // Erasing the same stroke must bring alpha below 8 both in the live mask and in storage; a
        // small residue is tolerated.
        assertTrue(Color.alpha(Toolsmotion.getMaskBitmap().getPixel(50, 50)) < 8);
        assertTrue(Color.alpha(stored().getMask().getPixel(50, 50)) < 8);
    }

    @Test
    public void selectThenDeleteRemovesOnlyTheChosenPoints() throws Exception {
        open();
        click(R.id.btMovimento);
        // Two arrows are drawn far apart, at (30,30) and (120,90), so a tap and a frame can each
        // pick exactly one of them.
        drag(30, 30, 50, 30);
        drag(120, 90, 140, 90);
        click(R.id.btSelect);
        touch(MotionEvent.ACTION_DOWN, 120, 90); // a tap selects the point under it only
        touch(MotionEvent.ACTION_UP, 120, 90);
        assertEquals(1, AnimationMotion.peekInstance().getSelected().size());
        // Having a selection makes the delete button visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btDelete).getVisibility());

        drag(20, 20, 60, 40); // a frame around the first point selects it instead
        // The frame replaces the earlier selection rather than adding to it, so one point remains
        // and it is the one at x 30.
        List<MotionPoint> selected = AnimationMotion.peekInstance().getSelected();
        assertEquals(1, selected.size());
        assertEquals(30, selected.get(0).getStartX(), 1);

        // Delete must remove only the selected point from the stored project and clear the
        // selection.
        click(R.id.btDelete);
        List<MotionPoint> left = stored().getPoints();
        assertEquals(1, left.size());
        assertEquals(120, left.get(0).getStartX(), 1);
        assertFalse(AnimationMotion.peekInstance().hasSelection());
    }

    @Test
    public void pinchZoomsAndTouchesStillMapToPicturePixels() throws Exception {
        open();
        click(R.id.btZoom);
        float before = view.getZoomScale();
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        // Spreading two fingers from 100 to 300 pixels off the view's centre must raise the scale
        // by more than half.
        pinch(cx, cy, 100, 300);
        assertTrue(view.getZoomScale() > before * 1.5);
        assertNotEquals(before, view.getZoomScale());

        click(R.id.btMovimento);
        // After zooming, a drag still records picture coordinates (60,50), so the touch mapping
        // follows the zoom.
        drag(60, 50, 80, 50);
        MotionPoint p = stored().getPoints().get(0);
        assertEquals(60, p.getStartX(), 1);
        assertEquals(50, p.getStartY(), 1);
    }

    /**
     * Builds a two-finger horizontal pinch around (cx,cy), each finger half pixels left or right
     * of the centre, half moving from 'from' to 'to' in ten equal steps.
     */
    private void pinch(float cx, float cy, float from, float to) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        long t = 0;
        // With from 100 and to 300, step i puts each finger 100 + 20 * i pixels from the centre,
        // reaching 300 at i 10.
        for (int i = 0; i <= 10; i++) {
            float half = from + (to - from) * i / 10;
            MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            c[0].x = cx - half;
            c[0].y = cy;
            c[1].x = cx + half;
            c[1].y = cy;
            // The first step announces the second finger with ACTION_POINTER_DOWN and pointer
            // index 1 shifted into the action; later steps are moves of both fingers.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            if (i == 0) {
                // A one-pointer ACTION_DOWN must come first, because a view only receives a
                // pointer-down after a gesture has started.
                view.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 1, props, c, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            // t += 20 both advances and supplies the event time, so successive events are 20 ms
            // apart.
            view.dispatchTouchEvent(MotionEvent.obtain(0, t += 20, action, 2, props, c, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void previewLoopsTheMotionAndTheSpeedSliderStoresTheDuration() throws Exception {
        open();
        click(R.id.btPreview);
        // With no arrow drawn, preview does not play and shows this toast instead.
        assertEquals("Please Draw Motion Path With Help Of Motion Option", ShadowToast.getTextOfLatestToast());

        click(R.id.btMovimento);
        drag(60, 60, 100, 60);
        // An anchor at (20,20) lets the test check that its colour holds while the area around the
        // arrow animates.
        click(R.id.btEstabilizar);
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        touch(MotionEvent.ACTION_UP, 20, 20);
        Bitmap still = shown();
        click(R.id.btPreview);
        idle(300);
        // The first frame is copied so its pixels are kept when later frames are drawn.
        Bitmap a = shown().copy(Bitmap.Config.ARGB_8888, false);
        idle(700);
        Bitmap b = shown();
        assertNotEquals(a.getPixel(75, 60), b.getPixel(75, 60)); // moving part changes
        // At the anchor, red and blue may differ by at most 2 between the two frames.
        assertEquals(Color.red(a.getPixel(20, 20)), Color.red(b.getPixel(20, 20)), 2); // anchor stays
        assertEquals(Color.blue(a.getPixel(20, 20)), Color.blue(b.getPixel(20, 20)), 2);

        SeekBar speed = activity.findViewById(R.id.seekTempoVelocidade);
        SeekBar.OnSeekBarChangeListener l = shadowOf(speed).getOnSeekBarChangeListener();
        // The change goes through the full start, change and stop sequence; a progress of 6000
        // must end up as a stored duration of 4000.
        l.onStartTrackingTouch(speed);
        speed.setProgress(6000);
        l.onProgressChanged(speed, 6000, true);
        l.onStopTrackingTouch(speed);
        assertEquals(4000, stored().getDuration());

        click(R.id.btPreview_hover); // stop
        idle(500);
        // After stopping, the pixel on the arrow must match the still frame taken before preview.
        assertEquals(still.getPixel(75, 60), shown().getPixel(75, 60));

        // The menu item toggles preview: the first click starts it and the second stops it.
        shadowOf(activity).clickMenuItem(R.id.action_preview); // the action bar's play does the same
        idle(300);
        a = shown().copy(Bitmap.Config.ARGB_8888, false);
        idle(700);
        assertNotEquals(a.getPixel(75, 60), shown().getPixel(75, 60));
        shadowOf(activity).clickMenuItem(R.id.action_preview);
        idle(100);
        assertEquals(still.getPixel(75, 60), shown().getPixel(75, 60));
    }

    @Test
    public void noBackgroundReloadsTheStoredProject() throws Exception {
        open();
        click(R.id.btMovimento);
        drag(40, 40, 60, 40);
        AnimationMotion before = AnimationMotion.peekInstance();
        // Opening the background panel and tapping its first entry must rebuild the
        // AnimationMotion instance from the stored project.
        click(R.id.btbg);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bglay).getVisibility());
        // Storage permissions are granted before the list is used.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView list = activity.findViewById(R.id.bg_recycler);
        // The looper runs so the RecyclerView lays out its children before the first one is read.
        idle(100);
        View first = list.getChildAt(0);
        // The tap lands in the centre of the first child, in the list's coordinates.
        float x = first.getWidth() / 2f + first.getLeft(), y = first.getHeight() / 2f + first.getTop();
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
        // A new instance that still has a moving point shows the project was reloaded, and the
        // panel must close.
        assertNotEquals(before, AnimationMotion.peekInstance());
        assertTrue(AnimationMotion.peekInstance().hasMovingPoint()); // the stored arrow is back
        assertEquals(View.GONE, activity.findViewById(R.id.bglay).getVisibility());
    }

    @Test
    public void infoOpensTheTutorial() throws Exception {
        open();
        click(R.id.infoo);
        // The info button's effect is checked through the next started activity, which must be
        // NewTutorial.
        assertEquals(NewTutorial.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
