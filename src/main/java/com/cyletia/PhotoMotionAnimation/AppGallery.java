/*
 * Lists saved mp4 videos from a folder on external storage in a two-column grid, newest first,
 * with native ads mixed in when any are available, and opens a share screen for the tapped video.
 * LoadVideosTask rebuilds the list when the screen is created and again after the share screen
 * reports a deletion. Its post-execute step fills paths, then either puts ads between the paths in
 * mRecyclerViewItems or hands paths straight to an offline adapter. Clicks are mapped back to
 * indexes in paths, sometimes after an interstitial, and a rate dialog may intercept the back
 * press.
 */
package com.cyletia.PhotoMotionAnimation;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyletia.PhotoMotionAnimation.unified.NativeAdsUtils;
import com.cyletia.PhotoMotionAnimation.unified.UnifiedRecyclerViewAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class AppGallery extends AppCompatActivity {

    private Dialog rateDialog;
    private SharedPreferences ratePrefs;
    /**
     * Absolute paths of the listed videos, newest first; tapped grid positions are mapped back to
     * indexes in this list when the share screen opens.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private UnifiedRecyclerViewAdapter recyclerViewAdapter;
    private ProgressBar progress;
    /**
     * True once the ad-mixed adapter is installed; the click handler uses it to decide whether to
     * subtract ad slots from the tapped position.
     */
    private boolean listHasAds;
    private TextView loading_text;
    private ImageView no_images;
    /**
     * Size of NativeAdsUtils.multipleNativeAds at the last reload, also used as the bound when
     * picking a random ad from that pool.
     */
    private int numberOfAds = 0;
    /**
     * Items for the ad-mixed adapter: every path as a String, plus ad objects inserted at indexes
     * 6, 13, 20 and so on.
     */
    private final List<Object> mRecyclerViewItems = new ArrayList<>();

    /**
     * Rescans the folder and rebuilds the grid, showing the progress views before and hiding them
     * after. Only loadData runs off the main thread, so the folder scan in onPostExecute runs on
     * the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadVideosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Both lists are cleared first so that a reload after a deletion does not append to
            // the previous entries.
            mRecyclerViewItems.clear();
            paths.clear();
            getFromSdcard();
            progress.setVisibility(View.INVISIBLE);
            loading_text.setVisibility(View.INVISIBLE);
            numberOfAds = NativeAdsUtils.multipleNativeAds.size();

            // Prefers the pool of multiple native ads, falls back to the single launch ad once it
            // has loaded, and otherwise shows the videos alone.
            if (numberOfAds > 0) {
                insertUnifiedAds(false);
                showVideosWithAds();
            } else if (NativeAdsUtils.launchNativeAd != null && NativeAdsUtils.launchNativeAd.isUnifiedNativeAppAdLoaded() && numberOfAds == 0) {
                insertUnifiedAds(true);
                showVideosWithAds();
            } else {
                showVideosWithoutAds();
            }
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_gallery);
        FrameLayout frameLayout = findViewById(R.id.frameLayout);
        AdView adView = new AdView(AppGallery.this);
        adView.setAdUnitId(getString(R.string.banner_id));
        frameLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdSize(getAdSize());
        adView.loadAd(adRequest);
        // The banner is still requested when offline; only its container is hidden.
        if (!NativeAdsUtils.isOnline(getApplicationContext())) {
            frameLayout.setVisibility(View.GONE);
        }

        Typeface font = Typeface.createFromAsset(getAssets(), "Diavlo_MEDIUM_II_37.otf");
        progress = findViewById(R.id.progress);
        loading_text = findViewById(R.id.loading_text);
        TextView toolbarText = findViewById(R.id.toolbarText1);
        toolbarText.setTypeface(font);
        toolbarText.setTextSize(20);
        no_images = findViewById(R.id.no_images);
        mRecyclerView = findViewById(R.id.recyclerView);

        new LoadVideosTask().execute();
        NativeAdsUtils.shareNativeAd = NativeAdsUtils.getInstance().loadSingleNativeAd(getApplicationContext());
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions 6, 13, 20 and so on hold ads and are ignored. Any other position drops
                // one for each ad slot before it: position 8 becomes 8 - 9/7 = 7, and position 14
                // becomes 14 - 15/7 = 12.
                if (listHasAds) {
                    if (position == 6) {
                        return;
                    }
                    if ((position + 1) % 7 == 0) {
                        return;
                    }
                    position = position - ((position + 1) / 7);
                }
                displayInterstitial(position);
            }
        }));
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent pixels; for example, 1080 px at density 3.0 gives
        // an ad width of 360 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onBackPressed() {
        // The flag defaults to true, so the dialog appears on every back press until No thanks
        // stores false; after that, back behaves normally.
        ratePrefs = getSharedPreferences("rate_dailog_", Context.MODE_PRIVATE);
        boolean showRateDialog = ratePrefs.getBoolean("rate_freference", true);
        if (showRateDialog) {
            rateDialog = new Dialog(AppGallery.this);
            rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rateDialog.setContentView(R.layout.rate_dialog);
            if (rateDialog.getWindow() != null) {
                rateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation1;
                rateDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
            }
            ImageView cancel_btn = rateDialog.findViewById(R.id.rate_dialog_cancel);
            ImageView rate_us = rateDialog.findViewById(R.id.rate_us_);
            Button remindlater = rateDialog.findViewById(R.id.rate_dialog_remindlater);
            Button nothanks = rateDialog.findViewById(R.id.rate_dialog_no_thanks);
            rate_us.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Uri uri = Uri.parse("market://details?id=com.cyletia.PhotoMotionAnimation");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goToMarket);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Every dialog action ends with finish(), so closing the dialog in any way
                    // also leaves this screen.
                    rateDialog.dismiss();
                    finish();
                }
            });
            // Leaves the preference untouched, so the dialog shows again on the next back press.
            remindlater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rateDialog.dismiss();
                    System.gc();
                    Runtime.getRuntime().gc();
                    finish();
                }
            });
            nothanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor edit = ratePrefs.edit();
                    edit.putBoolean("rate_freference", false);
                    edit.apply();
                    rateDialog.dismiss();
                    System.gc();
                    Runtime.getRuntime().gc();
                    finish();
                }
            });
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rateDialog.dismiss();
                    System.gc();
                    Runtime.getRuntime().gc();
                    finish();
                }
            });
            rateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    rateDialog.dismiss();
                    System.gc();
                    Runtime.getRuntime().gc();
                    finish();
                }
            });
            rateDialog.show();
        } else {
            System.gc();
            Runtime.getRuntime().gc();
            super.onBackPressed();
        }
    }

    private void loadData() {

    }

    public void getFromSdcard() {
        paths.clear();
        // mkdirs creates the folder if it is absent and returns false when it already exists; the
        // result is only logged.
        File file = new File(Environment.getExternalStorageDirectory(), getString(R.string.images_folder));
        boolean created = file.mkdirs();
        System.out.println("created " + created);
        File[] files = file.listFiles();
        // An empty folder shows the placeholder and a toast, while a null listing falls through to
        // the isDirectory check instead.
        if (files != null && files.length == 0) {
            no_images.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), "No Saved Videos", Toast.LENGTH_SHORT).show();
        } else if (file.isDirectory()) {
            File[] fList = file.listFiles();
            if (fList != null) {
                // Sorted oldest first by modification time, then reversed below so the newest
                // video comes first.
                Arrays.sort(fList, (f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()));
                for (File f : fList) {
                    // The suffix match is case-sensitive and needs no dot, so a name such as
                    // clip.MP4 is skipped.
                    if (f.getAbsolutePath().endsWith("mp4")) {
                        paths.add(f.getAbsolutePath());
                    }
                }
            }
            Collections.reverse(paths);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the result code is 101 and the deleted extra is true; the request code
        // is not checked.
        if (resultCode == 101 && data != null) {
            if (data.getBooleanExtra("deleted", false)) {
                new LoadVideosTask().execute();
            }
        }
    }

    /**
     * Copies paths into mRecyclerViewItems and inserts an ad every seventh slot from index 6, with
     * each insertion shifting later items. The loop bound reads the growing list size, while the
     * cap is paths.size() plus paths.size()/6 - 2. For 20 videos the cap is 21, so ads go in at 6,
     * 13 and 20, and the loop stops at 27. Exactly 6 videos get no ad, and fewer than 6 never
     * enter the loop.
     */
    private void insertUnifiedAds(boolean useLaunchAd) {
        mRecyclerViewItems.addAll(paths);
        int NUMBER_OF_RECYCLERVIEW_ITEMS = paths.size();
        int NUMBER_OF_AD = NUMBER_OF_RECYCLERVIEW_ITEMS / 6 - 2;
        int offset = 6;
        Random random = new Random();
        for (int i = offset; i <= mRecyclerViewItems.size(); i += offset + 1) {
            if (i <= NUMBER_OF_RECYCLERVIEW_ITEMS + NUMBER_OF_AD) {
                if (NUMBER_OF_RECYCLERVIEW_ITEMS != 6) {
                    // With useLaunchAd, the same launch ad fills every slot; otherwise each slot
                    // gets a random entry from the multiple-ad pool.
                    mRecyclerViewItems.add(i, useLaunchAd ? NativeAdsUtils.launchNativeAd.getUnifiedNativeAppAd() : NativeAdsUtils.multipleNativeAds.get(random.nextInt(numberOfAds)));
                }
            }
        }
    }

    private void showVideosWithAds() {
        listHasAds = true;
        recyclerViewAdapter = new UnifiedRecyclerViewAdapter(getApplicationContext(), mRecyclerViewItems);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = recyclerViewAdapter.getItemViewType(position);
                // Ads take the full row, content items one column
                switch (viewType) {

                    case 1:
                        return 2;

                    case 0:
                        return 1;
                    default:
                        return -1;
                }
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(recyclerViewAdapter);
    }

    private void displayInterstitial(final int position) {
        // The listener is attached before the show decision and captures this tap's position, so
        // the share screen opens for the right video once the ad closes.
        if (Splash.interstitial != null) {
            Splash.interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Counts the shown ad, starts the cooldown timer and requests the next
                    // interstitial before opening the share screen.
                    Splash.adCount++;
                    Splash.adCooldownTimer.start();
                    AdRequest adRequest = new AdRequest.Builder().build();
                    Splash.interstitial.loadAd(adRequest);
                    openShareScreen(position);
                }
            });
        }
        // Shows the interstitial only when timeCompleted is false and no ad has been counted yet,
        // or when timeCompleted is true and at least one ad has been counted. Every other case,
        // and an ad that has not loaded, goes straight to the share screen.
        if ((!Splash.timeCompleted && Splash.adCount == 0) || (Splash.timeCompleted && Splash.adCount > 0)) {
            if (Splash.interstitial != null && Splash.interstitial.isLoaded()) {
                Splash.interstitial.show();
            } else {
                openShareScreen(position);
            }
        } else {
            openShareScreen(position);
        }
    }

    private void openShareScreen(int position) {
        Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
        File videoFile = new File(paths.get(position));
        Uri videoUri;
        // Above API 22 a content URI from the FileProvider authority is used; older versions get a
        // plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            videoUri = FileProvider.getUriForFile(getApplicationContext(), "com.cyletia.PhotoMotionAnimation.fileprovider", videoFile);
        } else {
            videoUri = Uri.fromFile(videoFile);
        }

        // Grants read and write access on the URI to each package that resolves this explicit
        // ShareActivity intent.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, videoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }
        intent.putExtra("delete", true);
        intent.putExtra("share_path", paths.get(position));
        // Request code 101 and the delete extra pair with onActivityResult, which reloads the list
        // when the result reports a deletion.
        startActivityForResult(intent, 101);
    }

    private void showVideosWithoutAds() {
        listHasAds = false;
        // Without ads, the adapter indexes paths directly, which matches click positions because
        // listHasAds is false.
        OfflineAdapter offlineAdapter = new OfflineAdapter(AppGallery.this, paths);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(offlineAdapter);
    }

}
