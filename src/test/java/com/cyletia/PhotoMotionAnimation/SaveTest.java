/*
 * Drives the editor through the EditorHarness helpers to draw a motion arrow, four anchors and a
 * mask, then saves and decodes the written MP4 with JCodec to check its size, frame count and
 * which areas move. A second test makes the write fail. The last test builds a SavingMotion
 * directly on a plain Activity, so its size and frame-count rules are checked without the editor.
 * frames and change turn a video into pictures and measure how much a block of luma differs
 * between two of them.
 */
package com.cyletia.PhotoMotionAnimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyletia.PhotoMotionAnimation.Utility.MotionPoint;
import com.cyletia.PhotoMotionAnimation.Utility.Project;
import com.cyletia.PhotoMotionAnimation.Utility.ProjectStore;
import com.cyletia.PhotoMotionAnimation.drawViews.SavingMotion;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Saving the animation as an MP4 from the editor's save panel, and the size and frame-count rules
 * of SavingMotion.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveTest extends EditorHarness {

    /** Every frame of the video, decoded one by one. */
    static List<Picture> frames(File mp4) throws Exception {
        // The count comes from the video track's metadata. Each frame is then decoded separately
        // by its index, so the list is in index order and has exactly that many entries.
        int count = FrameGrab.createFrameGrab(NIOUtils.readableChannel(mp4)).getVideoTrack().getMeta().getTotalFrames();
        List<Picture> frames = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            frames.add(FrameGrab.getFrameFromFile(mp4, i));
        }
        return frames;
    }

    /** Mean luma difference of two frames over a 12x12 block around video pixel (x, y). */
    static double change(Picture a, Picture b, int x, int y) {
        // i and j each take the 12 values -6 to 5, giving 144 samples, so the block reaches 6
        // pixels left and up but only 5 right and down. x and y must keep the block inside the
        // picture, or the index runs into a neighbouring row or past the array.
        double sum = 0;
        for (int i = -6; i < 6; i++) {
            for (int j = -6; j < 6; j++) {
                // Plane 0 holds luma, and rows are getWidth() apart, which is the stored width
                // rather than the cropped one.
                int k = (y + j) * a.getWidth() + x + i;
                sum += Math.abs(a.getPlaneData(0)[k] - b.getPlaneData(0)[k]);
            }
        }
        return sum / 144;
    }

    @Test
    public void saveWritesAnMp4WhoseFramesMoveWhereTheArrowPoints() throws Exception {
        open();
        click(R.id.btsave);
        // With no motion path yet, saving only shows this hint and the save panel stays hidden.
        assertEquals("Please Draw Motion Path With Help Of Motion Option", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.setting_dialouge).getVisibility());

        click(R.id.btMovimento);
        drag(40, 60, 70, 60);
        click(R.id.btEstabilizar);
        // Four taps in anchor mode whose corners span x 100 to 150 and y 80 to 115; the point
        // (125, 98) checked below lies between them.
        for (float[] a : new float[][]{{100, 80}, {150, 80}, {100, 115}, {150, 115}}) {
            touch(MotionEvent.ACTION_DOWN, a[0], a[1]);
            touch(MotionEvent.ACTION_UP, a[0], a[1]);
        }
        click(R.id.btMask);
        drag(130, 30, 131, 30);

        click(R.id.btsave);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_dialouge).getVisibility());
        // The panel opens with these defaults; 600x450 is the output size offered for this
        // project.
        assertEquals("6 seconds", ((TextView) activity.findViewById(R.id.txTempoSave)).getText().toString());
        assertEquals("600x450", ((TextView) activity.findViewById(R.id.txResolucaoSave)).getText().toString());
        ((SeekBar) activity.findViewById(R.id.seekTempoSave)).setProgress(8000); // 2 s
        click(R.id.btSalvar);
        // idle(100) lets the save run to its end before the dialog and the started screen are
        // read.
        idle(100);

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // A finished save opens ShareActivity and passes the written file's path as share_path.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File mp4 = new File(share.getStringExtra("share_path"));
        assertTrue(mp4.getName().startsWith(ProjectStore.getInstance(activity).getLatestProject().getName()));
        List<Picture> frames = frames(mp4);
        // At 30 frames a second, 2 s gives 60 frames.
        assertEquals(60, frames.size());
        assertEquals(600, frames.get(0).getCroppedWidth());
        assertEquals(450, frames.get(0).getCroppedHeight());
        // k converts the touch coordinates above to output pixels: 600/160 = 3.75, so (60, 60) on
        // the arrow becomes (225, 225).
        float k = 600 / 160f;
        // Frames 0 and 15 are half a second apart at 30 fps.
        Picture a = frames.get(0), b = frames.get(15);
        double moved = 0;
        // Samples x = 55, 60 and 65 along the arrow, which become 206, 225 and 244, and averages
        // the three blocks.
        for (int x = 55; x <= 65; x += 5) {
            moved += change(a, b, Math.round(x * k), Math.round(60 * k)) / 3;
        }
        assertTrue(moved > 3); // along the arrow
        // (125, 98) becomes (469, 368) and (130, 30) becomes (488, 113); pinned and masked areas
        // must stay almost still.
        assertTrue(change(a, b, Math.round(125 * k), Math.round(98 * k)) < 2); // between the anchors
        assertTrue(change(a, b, Math.round(130 * k), Math.round(30 * k)) < 2); // under the mask
    }

    @Test
    public void aSaveThatFailsClosesItsDialogAndSaysWhy() throws Exception {
        open();
        click(R.id.btMovimento);
        drag(40, 60, 70, 60);
        // a file stands where the videos folder should be, so the video can't be written
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.images_folder));
        assertTrue(folder.createNewFile());
        click(R.id.btsave);
        click(R.id.btSalvar);
        idle(100);

        // After the failure, both the progress dialog and the save panel are closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.savingMotion.isDialogVisible());
        assertEquals(2, ShadowToast.shownToastCount()); // the error, then "Cancelado"
        assertEquals("Cancelado", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** Renders a few frames of a still-free project at output size 600 and returns the frames. */
    List<Picture> save(int w, int h, int durationMs, int[] frameCount) throws Exception {
        // A plain Activity hosts SavingMotion without the editor; the project has one motion point
        // from the image centre to 10 pixels to the right.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Project project = new Project("rule", MotionRulesTest.gradient(w, h), Uri.parse("/rule.png"));
        project.getPoints().add(new MotionPoint(w / 2f, h / 2f, w / 2f + 10, h / 2f));
        SavingMotion saving = new SavingMotion(host, project);
        saving.setDuration(durationMs);
        saving.setMaxSize(600);
        // The one-element array lets the anonymous listener hand back the frame count given to
        // onSaveStarted; the other callbacks are ignored.
        saving.setListener(new SavingMotion.SaveInterface() {
            public void onSaveStarted(int i) {
                frameCount[0] = i;
            }

            public void onSaveFinished(File file) {
            }

            public void onSaveFailed(String str) {
            }

            public void onFrameSaved(int i) {
            }
        });
        File out = new File(host.getCacheDir(), "rule.mp4");
        // The output goes to the host's cache dir, and the second argument is a transparent 20x10
        // bitmap.
        saving.execute(out.getPath(), Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
        idle(10);
        return frames(out);
    }

    @Test
    public void outputKeepsTheAspectWithEvenSidesAndThirtyFramesASecond() throws Exception {
        int[] count = new int[1];
        List<Picture> landscape = save(160, 117, 100, count);
        // 100 ms at 30 fps is exactly 3 frames.
        assertEquals(3, count[0]);
        assertEquals(3, landscape.size());
        assertEquals(600, landscape.get(0).getCroppedWidth());
        assertEquals(440, landscape.get(0).getCroppedHeight()); // 438.75 rounds to 439, made even
        for (Picture f : landscape) { // the band behind the logo is the white gradient, not black
            // Reads the luma of pixel (3, 30) in each frame.
            assertTrue(f.getPlaneData(0)[30 * f.getWidth() + 3] > 100);
        }

        // 170 ms gives 5.1 frames and 5 are written; the sides swap, and the long side is again
        // 600.
        List<Picture> portrait = save(117, 160, 170, count);
        assertEquals(5, count[0]);
        assertEquals(440, portrait.get(0).getCroppedWidth());
        assertEquals(600, portrait.get(0).getCroppedHeight());
    }
}
