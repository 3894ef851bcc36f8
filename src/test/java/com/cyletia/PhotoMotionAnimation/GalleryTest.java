/*
 * Exercises the saved-videos gallery and its ads under Robolectric, reaching it through Splash and
 * the home screen as in the app so that Splash can load ads first. Videos are empty .mp4 files
 * written to the images folder in external storage with chosen modification times. The tests check
 * list order, native ad rows, interstitial timing, the share screen started for result with
 * request code 101, and the rate dialog on back. setUp resets the static ad state on Splash and
 * NativeAdsUtils and FileProvider's cached roots, since these outlive each test, and switches the
 * ConnectivityManager shadow between online and offline.
 */
package com.cyletia.PhotoMotionAnimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cyletia.PhotoMotionAnimation.unified.NativeAdsUtils;
import com.cyletia.PhotoMotionAnimation.unified.UnifiedRecyclerViewAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * The tall screen lets the list lay out many rows at once; item() needs a view holder for each
 * position it reads, up to 15 here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class GalleryTest {

    private Context app;
    /**
     * Folder named by the images_folder string under external storage; saveVideos writes the
     * videos here.
     */
    private File folder;

    /** FileProvider keeps its roots for the whole run, but each test has its own storage folder. */
    static void forgetFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, hence setAccessible, and get(null) reads it as a static.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        forgetFileProviderRoots();
        // AsyncTask background work runs inline on the calling thread instead of on a pool.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Ad state kept in statics survives between tests in one process, so each test starts with
        // no interstitial, an ad count of zero, cooldown not completed and no cached native ads.
        Splash.interstitial = null;
        Splash.adCount = 0;
        Splash.timeCompleted = false;
        NativeAdsUtils.multipleNativeAds.clear();
        NativeAdsUtils.launchNativeAd = null;
        app = RuntimeEnvironment.getApplication();
        folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.images_folder));
        folder.mkdirs();
        // Tests start online; the offline cases switch before opening the gallery.
        setOnline(true);
    }

    @Test
    public void galleryFromHomeListsVideosNewestFirstWithAdsInFullRows() throws IOException {
        String[] newestFirst = saveVideos(8);
        // Eight videos plus a non-video file: the list must show only the eight videos, newest
        // first, with one ad, nine items in all.
        new File(folder, "notes.txt").createNewFile();
        AppGallery gallery = openGallery();

        RecyclerView list = gallery.findViewById(R.id.recyclerView);
        assertTrue(list.getAdapter() instanceof UnifiedRecyclerViewAdapter);
        assertEquals(9, list.getAdapter().getItemCount());
        // Position 6 is the ad, so adapter position i shows video i below 6 and video i - 1 above
        // it.
        for (int i = 0; i < 9; i++) {
            if (i != 6) {
                assertEquals(new File(newestFirst[i < 6 ? i : i - 1]).getName(), text(item(list, i), R.id.gallery_name));
            }
        }
        View ad = item(list, 6);
        assertTrue(text(ad, R.id.ad_headline).startsWith("Test ad"));
        // The ad is more than 1.5 times as wide as a video cell, so it spans a full row of the
        // grid.
        assertTrue(ad.getWidth() > 1.5 * item(list, 0).getWidth());
        assertEquals(View.GONE, gallery.findViewById(R.id.no_images).getVisibility());
    }

    @Test
    public void offlineGalleryHasNoAdsAndTapsGoStraightToShare_emptyFolderSaysSo() {
        // Offline, the gallery uses OfflineAdapter, so positions map straight to videos and a tap
        // opens share without an interstitial.
        setOnline(false);
        String[] newestFirst = saveVideos(3);
        AppGallery gallery = openGallery();

        RecyclerView list = gallery.findViewById(R.id.recyclerView);
        assertTrue(list.getAdapter() instanceof OfflineAdapter);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(new File(newestFirst[0]).getName(), text(item(list, 0), R.id.gallery_name));
        tap(list, 2);
        assertEquals(newestFirst[2], nextShare(gallery).getStringExtra("share_path"));

        // With every video deleted, a freshly opened gallery shows the empty view and the toast.
        for (String path : newestFirst) {
            new File(path).delete();
        }
        gallery = openGallery();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.no_images).getVisibility());
        assertEquals("No Saved Videos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingVideoShowsInterstitialThenOpensShare_deletionRefreshesList() {
        String[] newestFirst = saveVideos(3);
        AppGallery gallery = openGallery();
        RecyclerView list = gallery.findViewById(R.id.recyclerView);

        // Online, a tap first shows the interstitial and starts nothing until it is dismissed;
        // dismissing raises Splash.adCount to 1 and then starts share for the tapped video with
        // delete allowed.
        tap(list, 1);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertNull(shadowOf(gallery).peekNextStartedActivityForResult());
        ad.dismiss();
        idle();
        assertEquals(1, Splash.adCount);
        Intent share = nextShare(gallery);
        assertEquals(newestFirst[1], share.getStringExtra("share_path"));
        assertTrue(share.getBooleanExtra("delete", false));
        // the share screen's card shows the native ad the gallery loaded
        ShareActivity shareScreen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertTrue(text(shareScreen.findViewById(R.id.frameLayout), R.id.ad_headline).startsWith("Test ad"));
        assertEquals(View.GONE, shareScreen.findViewById(R.id.adload).getVisibility());

        // The file is deleted and a result with deleted true is delivered for request 101, after
        // which the gallery must list two items.
        new File(newestFirst[1]).delete();
        shadowOf(gallery).receiveResult(share, 101, new Intent().putExtra("deleted", true));
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void interstitialWaitsForTheCooldownAfterEachShow() {
        saveVideos(3);
        AppGallery gallery = openGallery();
        RecyclerView list = gallery.findViewById(R.id.recyclerView);

        tap(list, 0);
        Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();
        idle();
        nextShare(gallery);

        // One second after the first show the cooldown is still running, so the tap goes straight
        // to share and no new dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(list, 0);
        assertTrue(ShadowDialog.getLatestDialog() == first);
        nextShare(gallery);

        // After 30 more seconds the cooldown is over, so a new interstitial shows and holds back
        // the share screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        tap(list, 0);
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(gallery).peekNextStartedActivityForResult());
    }

    @Test
    public void adsTakeEverySeventhItemAndTapsMapPastThem() {
        // Fourteen videos give ads at positions 6 and 13, 16 items in all; adCount 1 keeps the
        // interstitial away so taps go straight to share.
        String[] newestFirst = saveVideos(14);
        AppGallery gallery = openGallery();
        Splash.adCount = 1; // in the cooldown: no interstitial
        RecyclerView list = gallery.findViewById(R.id.recyclerView);
        assertEquals(16, list.getAdapter().getItemCount());

        // Taps on the two ad positions must start nothing.
        tap(list, 6);
        tap(list, 13);
        assertNull(shadowOf(gallery).peekNextStartedActivityForResult());
        // Position 7 maps to video 6 and position 15 to video 13, being one and two ads past them.
        tap(list, 7);
        assertEquals(newestFirst[6], nextShare(gallery).getStringExtra("share_path"));
        tap(list, 15);
        assertEquals(newestFirst[13], nextShare(gallery).getStringExtra("share_path"));
    }

    @Test
    public void backOffersRatingUntilNoThanks() {
        AppGallery gallery = openGallery();
        // Rate us must open the store listing with a view intent and finish the gallery.
        backDialog(gallery).findViewById(R.id.rate_us_).performClick();
        Intent market = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.cyletia.PhotoMotionAnimation", market.getDataString());
        assertTrue(gallery.isFinishing());

        // Each of the other three buttons also finishes the gallery; after them the stored rating
        // preference is false.
        for (int button : new int[] {R.id.rate_dialog_remindlater, R.id.rate_dialog_cancel, R.id.rate_dialog_no_thanks}) {
            gallery = openGallery();
            backDialog(gallery).findViewById(button).performClick();
            assertTrue(gallery.isFinishing());
        }
        assertFalse(app.getSharedPreferences("rate_dailog_", Context.MODE_PRIVATE).getBoolean("rate_freference", true));

        gallery = openGallery();
        // Once rating is turned off, back must show no dialog and finish at once.
        int shown = ShadowDialog.getShownDialogs().size();
        gallery.onBackPressed();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void bannerShowsTheTestAdOnline_hiddenOffline() {
        View banner = openGallery().findViewById(R.id.frameLayout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner frame's first child is the AdView, whose first child carries the test ad's
        // text.
        AdView adView = (AdView) ((ViewGroup) banner).getChildAt(0);
        assertEquals("Test ad", ((TextView) adView.getChildAt(0)).getText().toString());

        setOnline(false);
        assertEquals(View.GONE, openGallery().findViewById(R.id.frameLayout).getVisibility());
    }

    @Test
    public void homeButtonsOpenCreateAndGallery() {
        StartActivity home = Robolectric.setupActivity(StartActivity.class);
        ShadowActivity shadow = shadowOf(home);
        // Home's create button opens CropActivity and its creations button opens AppGallery.
        home.findViewById(R.id.start_create).performClick();
        assertEquals(CropActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.start_my_creations).performClick();
        assertEquals(AppGallery.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /** Splash (loads the ads) -> home -> My creations, as the app goes. */
    private AppGallery openGallery() {
        Splash splash = Robolectric.setupActivity(Splash.class);
        // Two seconds of looper time let Splash's posted work run so it starts home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Each screen is built from the intent the previous one started, so extras pass along as
        // in the app.
        StartActivity home = Robolectric.buildActivity(StartActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.start_my_creations).performClick();
        AppGallery gallery = Robolectric.buildActivity(AppGallery.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        // Activities started during setup are cleared so nextShare and the null checks only see
        // what the test triggers.
        shadowOf(gallery).clearNextStartedActivities();
        return gallery;
    }

    /** Tiny fake videos whose dates are not in name order; returns their paths newest first. */
    private String[] saveVideos(int count) {
        String[] newestFirst = new String[count];
        for (int i = 0; i < count; i++) {
            File video = new File(folder, String.format("Motion%02d.mp4", i));
            try {
                video.createNewFile();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            // age = (i * 5) % count moves files out of name order; with count 3, i = 0, 1, 2 give
            // ages 0, 2, 1, and for 3, 8 and 14 every age is used once.
            int age = (i * 5) % count;
            // Each age step is one minute older, so index 0 of the returned array is the newest
            // file.
            video.setLastModified(1_600_000_000_000L - age * 60_000L);
            newestFirst[age] = video.getAbsolutePath();
        }
        return newestFirst;
    }

    private Dialog backDialog(AppGallery gallery) {
        // Back must show the rate dialog; it is returned so a test can click one of its buttons.
        gallery.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private Intent nextShare(AppGallery gallery) {
        // Consumes the next intent started for result and checks that it targets ShareActivity
        // with request code 101.
        ShadowActivity.IntentForResult next = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(101, next.requestCode);
        return next.intent;
    }

    private void setOnline(boolean online) {
        // Online sets a connected Wi-Fi network as active; offline sets none.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static View item(RecyclerView list, int position) {
        // The position must be laid out, since findViewHolderForAdapterPosition returns null
        // otherwise.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void tap(RecyclerView list, int position) {
        // Taps the item's centre in list coordinates with a down and an up 50 ms apart, then runs
        // the looper so the click handler executes.
        View child = item(list, position);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void idle() {
        // Advances the main looper by 100 ms, running any posted work due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
