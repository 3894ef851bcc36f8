/*
 * Tests ShareActivity, opened with share_path naming a 64-byte file in the app's external files
 * folder and with delete set to true. The tests cover the playback controls, the hand-off to a
 * full-screen VideoActivity, the share buttons' intents, the delete confirmation and its result,
 * removal of a temp file on destroy, and home and back navigation. setUp rebuilds the file and the
 * activity before each test, and screens started by the activity are read from Robolectric's
 * record of started intents.
 */
package com.cyletia.PhotoMotionAnimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private File video;
    private ShareActivity activity;

    @Before
    public void setUp() throws Exception {
        GalleryTest.forgetFileProviderRoots();
        // playback is not checked (the player is Robolectric's shadow), so any bytes will do
        video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("share_path", video.getAbsolutePath()).putExtra("delete", true);
        // Only this activity gets delete=true; the temp-file test builds its own activity without
        // it.
        activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call sees only screens
        // started since the previous call, and null when none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps a share button and lets its bounce run to the end. */
    private Intent share(int id) {
        activity.findViewById(id).performClick();
        // A second of main-looper time lets the bounce finish before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return nextStarted();
    }

    @Test
    public void playsPausesAndOpensFullScreen() {
        VideoView video = activity.findViewById(R.id.vedioplay);
        View playbutton = activity.findViewById(R.id.playbutton);
        assertEquals(this.video.getAbsolutePath(), shadowOf(video).getVideoPath());
        // Playback starts as soon as the screen is set up, on the path given in share_path.
        assertTrue(video.isPlaying());

        // Pausing with the small control shows the large play button; tapping that button resumes
        // playback and hides it as INVISIBLE, not GONE.
        activity.findViewById(R.id.smallplay).performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, playbutton.getVisibility());
        playbutton.performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.INVISIBLE, playbutton.getVisibility());

        activity.findViewById(R.id.fullview).performClick();
        Intent full = nextStarted();
        assertEquals(VideoActivity.class.getName(), full.getComponent().getClassName());
        // The intent started by the full-view button is used to build VideoActivity, which must
        // play the same path.
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, full).setup().get();
        VideoView fullVideo = player.findViewById(R.id.video_full);
        assertEquals(this.video.getAbsolutePath(), shadowOf(fullVideo).getVideoPath());
        assertTrue(fullVideo.isPlaying());
    }

    @Test
    public void shareButtonsSendTheFileOrSayTheAppIsMissing() {
        // The expected content URI is the file provider's authority with external_files and the
        // file name, since clip.mp4 lies directly in the external files folder.
        Uri content = Uri.parse("content://com.cyletia.PhotoMotionAnimation.fileprovider/external_files/clip.mp4");

        // No Facebook package is installed, so nothing is started and a toast explains why.
        assertEquals(null, share(R.id.facebook));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Facebook is not currently installed"));

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registering a package named com.whatsapp is enough for the WhatsApp button to send.
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        Intent send = share(R.id.whatsapp);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(content, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The more button wraps the same ACTION_SEND in a chooser instead of naming a package.
        Intent chooser = share(R.id.more);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent more = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, more.getAction());
        assertEquals(content, more.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksThenDeletesAndReturns101() {
        activity.findViewById(R.id.delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Answering no leaves both the file and the screen as they were.
        dialog.findViewById(R.id.btn_no).performClick();
        assertTrue(video.exists());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(video.exists());
        // After yes, the file is gone and the screen finishes with result code 101 and deleted set
        // to true.
        assertEquals(101, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("deleted", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTempFileIsDeletedWhenTheScreenCloses() {
        // The file is renamed to temp.mp4 and opened without the delete extra; destroying the
        // screen must still remove it.
        File temp = new File(video.getParentFile(), "temp.mp4");
        assertTrue(video.renameTo(temp));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("share_path", temp.getAbsolutePath());
        Robolectric.buildActivity(ShareActivity.class, intent).setup().destroy();
        assertFalse(temp.exists());
    }

    @Test
    public void homeOpensStartAndBackEndsAfterTheReviewFlow() {
        activity.findViewById(R.id.ic_home).performClick();
        Intent home = nextStarted();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        // Home starts StartActivity with CLEAR_TOP set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        activity.onBackPressed();
        // Back is checked only after the main looper has run what it posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
