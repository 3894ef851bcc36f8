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

    private Dialog rate_dailog;
    private SharedPreferences preftext;
    private final ArrayList<String> paths = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private UnifiedRecyclerViewAdapter recyclerViewAdapter;
    private ProgressBar progress;
    private boolean isOnlineAdp;
    private TextView loading_text;
    private ImageView no_images;
    private int NUMBER_OF_ADS = 0;
    private final List<Object> mRecyclerViewItems = new ArrayList<>();

    @SuppressLint("StaticFieldLeak")
    public class getData extends AsyncTask<Void, Void, Void> {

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
            mRecyclerViewItems.clear();
            paths.clear();
            getFromSdcard();
            progress.setVisibility(View.INVISIBLE);
            loading_text.setVisibility(View.INVISIBLE);
            NUMBER_OF_ADS = NativeAdsUtils.multipleNativeAds.size();

            if (NUMBER_OF_ADS > 0) {
                insertUnifiedAds(false);
                onlineRecyclerView();
            } else if (NativeAdsUtils.launchNativeAd != null && NativeAdsUtils.launchNativeAd.isUnifiedNativeAppAdLoaded() && NUMBER_OF_ADS == 0) {
                insertUnifiedAds(true);
                onlineRecyclerView();
            } else {
                offLineData();
            }
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_gallery);
        FrameLayout frameLayout = findViewById(R.id.frameLayout);
        AdView mAdView = new AdView(AppGallery.this);
        mAdView.setAdUnitId(getString(R.string.banner_id));
        frameLayout.addView(mAdView);
        AdRequest adRequest;
        adRequest = new AdRequest.Builder().build();
        mAdView.setAdSize(getAdSize());
        mAdView.loadAd(adRequest);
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

        new getData().execute();
        NativeAdsUtils.shareNativeAd = NativeAdsUtils.getInstance().loadSingleNativeAd(getApplicationContext());
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (isOnlineAdp) {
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

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onBackPressed() {
        preftext = getSharedPreferences("rate_dailog_", Context.MODE_PRIVATE);
        boolean s = preftext.getBoolean("rate_freference", true);
        if (s) {
            rate_dailog = new Dialog(AppGallery.this);
            rate_dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rate_dailog.setContentView(R.layout.rate_dialog);
            if (rate_dailog.getWindow() != null) {
                rate_dailog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation1;
                rate_dailog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
            }
            ImageView cancel_btn = rate_dailog.findViewById(R.id.rate_dialog_cancel);
            ImageView rate_us = rate_dailog.findViewById(R.id.rate_us_);
            Button remindlater = rate_dailog.findViewById(R.id.rate_dialog_remindlater);
            Button nothanks = rate_dailog.findViewById(R.id.rate_dialog_no_thanks);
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
                    rate_dailog.dismiss();
                    finish();
                }
            });
            remindlater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rate_dailog.dismiss();
                    System.gc();
                    Runtime.getRuntime().gc();
                    finish();
                }
            });
            nothanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor edit = preftext.edit();
                    edit.putBoolean("rate_freference", false);
                    edit.apply();
                    rate_dailog.dismiss();
                    System.gc();
                    Runtime.getRuntime().gc();
                    finish();
                }
            });
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rate_dailog.dismiss();
                    System.gc();
                    Runtime.getRuntime().gc();
                    finish();
                }
            });
            rate_dailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    rate_dailog.dismiss();
                    System.gc();
                    Runtime.getRuntime().gc();
                    finish();
                }
            });
            rate_dailog.show();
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
        File file = new File(Environment.getExternalStorageDirectory(), getString(R.string.images_folder));
        boolean b = file.mkdirs();
        System.out.println("created " + b);
        File[] files = file.listFiles();
        if (files != null && files.length == 0) {
            no_images.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), "No Saved Videos", Toast.LENGTH_SHORT).show();
        } else if (file.isDirectory()) {
            File[] fList = file.listFiles();
            if (fList != null) {
                Arrays.sort(fList, (f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()));
                for (File f : fList) {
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
        if (resultCode == 101 && data != null) {
            if (data.getBooleanExtra("deleted", false)) {
                new getData().execute();
            }
        }
    }

    private void insertUnifiedAds(boolean isInetrentAvailable) {
        mRecyclerViewItems.addAll(paths);
        int NUMBER_OF_RECYCLERVIEW_ITEMS = paths.size();
        int NUMBER_OF_AD = NUMBER_OF_RECYCLERVIEW_ITEMS / 6 - 2;
        int offset = 6;
        Random random = new Random();
        for (int i = offset; i <= mRecyclerViewItems.size(); i += offset + 1) {
            if (i <= NUMBER_OF_RECYCLERVIEW_ITEMS + NUMBER_OF_AD) {
                if (NUMBER_OF_RECYCLERVIEW_ITEMS != 6) {
                    mRecyclerViewItems.add(i, isInetrentAvailable ? NativeAdsUtils.launchNativeAd.getUnifiedNativeAppAd() : NativeAdsUtils.multipleNativeAds.get(random.nextInt(NUMBER_OF_ADS)));
                }
            }
        }
    }

    private void onlineRecyclerView() {
        isOnlineAdp = true;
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
        if (Splash.interstitial != null) {
            Splash.interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Splash.adCount++;
                    Splash.mCountDownTimer.start();
                    AdRequest adRequest = new AdRequest.Builder().build();
                    Splash.interstitial.loadAd(adRequest);
                    passActivity(position);
                }
            });
        }
        if ((!Splash.timeCompleted && Splash.adCount == 0) || (Splash.timeCompleted && Splash.adCount > 0)) {
            if (Splash.interstitial != null && Splash.interstitial.isLoaded()) {
                Splash.interstitial.show();
            } else {
                passActivity(position);
            }
        } else {
            passActivity(position);
        }
    }

    private void passActivity(int position) {
        Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
        File fileWithinMyDir = new File(paths.get(position));
        Uri photoURI;
        if (Build.VERSION.SDK_INT > 22) {
            photoURI = FileProvider.getUriForFile(getApplicationContext(), "com.cyletia.PhotoMotionAnimation.fileprovider", fileWithinMyDir);
        } else {
            photoURI = Uri.fromFile(fileWithinMyDir);
        }

        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }
        intent.putExtra("delete", true);
        intent.putExtra("share_path", paths.get(position));
        startActivityForResult(intent, 101);
    }

    private void offLineData() {
        isOnlineAdp = false;
        OfflineAdapter offlineAdapter = new OfflineAdapter(AppGallery.this, paths);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(offlineAdapter);
    }

}
