/*
 * Shows a finished video, plays it with a seek bar, and lets the user share it, delete it or open
 * it full screen. onCreate reads the file path from the launching intent, wires every button, and
 * starts the video when that path names an existing .mp4 file. A share button only stores a target
 * code and starts a bounce animation that all six buttons share; the bounce's end listener reads
 * the code, clears it and sends the video in an ACTION_SEND intent. A Runnable reposts itself
 * every 300 ms to move the seek bar, and onPause and onResume release and reload the player.
 */
package com.cyletia.PhotoMotionAnimation;

import review.flow.listener.ReviewFlowCompleteListener;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.cyletia.PhotoMotionAnimation.unified.NativeAds;
import com.cyletia.PhotoMotionAnimation.unified.NativeAdsUtils;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.io.File;

public class ShareActivity extends AppCompatActivity
{
    private ImageView facebook;
    private ImageView whatsapp;
    private ImageView twitter;
    private ImageView instagram;
    /**
     * Play controls: smallplay toggles between play and pause, and playbutton is the large overlay
     * shown while the video is stopped.
     */
    private ImageView mail,more,smallplay,playbutton;
    /**
     * Result of the latest package check. The bounce handler writes it just before reading it, so
     * it carries nothing from one share to the next.
     */
    private  boolean installed;
    /**
     * Absolute path of the video from the share_path extra. It stays null when the intent carries
     * no extras.
     */
    private  String path = null;
    private VideoView videoView;
    /**
     * Pending share code: 0 means none, and 1 to 6 pick a target. A click sets it and the end of
     * the bounce clears it.
     */
    private  int shareTarget;
    private SeekBar seekBar;
    /**
     * One Animation object is shared by all six share buttons, so its single listener handles
     * every share.
     */
    private Animation bounce;
    /**
     * Created in onCreate and used by onBackPressed to ask for the in-app review flow.
     */
    private ReviewManager reviewManager;

    /**
     * getPackageInfo throws NameNotFoundException when no package has that name, so the catch
     * branch is the not-installed result.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean appInstalled = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            appInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }
    /**
     * These static accessors take the activity and return or set its private fields, so the
     * anonymous listeners reach state through ShareActivity.this.
     */
    public static SeekBar getSeekBar(ShareActivity activity) {
        return activity.seekBar;
    }

    public static VideoView getVideoView(ShareActivity activity) {
        return activity.videoView;
    }

    public static ImageView getInstagram(ShareActivity activity) {
        return activity.instagram;
    }

    /**
     * Builds the URI placed in EXTRA_STREAM for sharing. It reads path, so it must only be called
     * once onCreate has set it.
     */
    private Uri getVideoUri() {
        Uri uri;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
            uri = FileProvider.getUriForFile(getApplicationContext(), "com.cyletia.PhotoMotionAnimation.fileprovider", new File(path));
        }
        else{
            uri = Uri.fromFile(new File(path));
        }
        return uri;
    }

    public static ImageView getMail(ShareActivity activity) {
        return activity.mail;
    }

    public static ImageView getSmallplay(ShareActivity activity) {
        return activity.smallplay;
    }

    public static ImageView getPlaybutton(ShareActivity activity) {
        return activity.playbutton;
    }

    public static boolean isInstalled(ShareActivity activity) {
        return activity.installed;
    }

    /**
     * Writes the flag and returns the same value it was given, so the return value carries no new
     * information.
     */
    public static boolean setInstalled(ShareActivity activity, boolean installed) {
        activity.installed = installed;
        return installed;
    }

    /**
     * Static wrapper so the anonymous bounce listener can call the private package check.
     */
    public static boolean checkAppInstalled(ShareActivity activity, String packageName) {
        return activity.isAppInstalled(packageName);
    }

    public static Uri getShareVideoUri(ShareActivity activity) {
        return activity.getVideoUri();
    }

    public static Runnable getOnEverySecond(ShareActivity activity) {
        return activity.onEverySecond;
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen right away. It first asks for review info, and the
        // activity then goes to ReviewFlowCompleteListener when the flow launches.
        Task<ReviewInfo> reviewRequest = reviewManager.requestReviewFlow();
        reviewRequest.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<ReviewInfo>(){
            public void onComplete(Task<ReviewInfo> request){
                if(request.isSuccessful()) {
                    ReviewInfo reviewInfo = request.getResult();
                    Task<Void> flow = reviewManager.launchReviewFlow(ShareActivity.this, reviewInfo);
                    flow.addOnCompleteListener(new ReviewFlowCompleteListener(ShareActivity.this));
                }
                else{
                    // If the review request fails, the screen closes here instead of staying open.
                    finish();
                }
            }}
        );
    }


    public static String getPath(ShareActivity activity) {
        return activity.path;
    }

    public static int getShareTarget(ShareActivity activity) {
        return activity.shareTarget;
    }

    public static int setShareTarget(ShareActivity activity, int shareTarget) {
        activity.shareTarget = shareTarget;
        return shareTarget;
    }

    public static Animation getBounce(ShareActivity activity) {
        return activity.bounce;
    }

    public static ImageView getFacebook(ShareActivity activity) {
        return activity.facebook;
    }

    public static ImageView getWhatsapp(ShareActivity activity) {
        return activity.whatsapp;
    }

    public static ImageView getTwitter(ShareActivity activity) {
        return activity.twitter;
    }

    public static ImageView getMore(ShareActivity activity) {
        return activity.more;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Must exist before the first back press, because onBackPressed uses it without a null
        // check.
        reviewManager = ReviewManagerFactory.create(this);

        findViewById(R.id.ic_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(),StartActivity.class);
                // CLEAR_TOP brings back an existing StartActivity and drops the screens above it
                // in the task, this one included.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });


        // When offline, the whole ad area is hidden. When online, an ad already loaded into
        // NativeAdsUtils.shareNativeAd is shown, and otherwise a new one is requested into the
        // same frame and label.
        if (!NativeAdsUtils.isOnline(getApplicationContext())) {
            findViewById(R.id.half_ad).setVisibility(View.GONE);
        } else {
            NativeAdsUtils nativeAdsUtils = NativeAdsUtils.getInstance();
            FrameLayout frameLayout = findViewById(R.id.frameLayout);
            TextView textView = findViewById(R.id.adload);

            NativeAds nativeAds = NativeAdsUtils.shareNativeAd;

            if (nativeAds != null && nativeAds.isUnifiedNativeAppAdLoaded()) {
                nativeAdsUtils.showUnifiedNativeAd(getApplicationContext(), frameLayout, textView, NativeAdsUtils.shareNativeAd.getUnifiedNativeAppAd());
            } else {
                nativeAdsUtils.refreshAd(getApplicationContext(), frameLayout, textView);
            }
        }

        facebook = findViewById(R.id.facebook);
        whatsapp = findViewById(R.id.whatsapp);
        twitter = findViewById(R.id.twitter);
        instagram = findViewById(R.id.instagram);
        mail = findViewById(R.id.mail);
        more = findViewById(R.id.more);
        playbutton = findViewById(R.id.playbutton);
        smallplay = findViewById(R.id.smallplay);

        // The video path arrives as the share_path extra. Without extras, path stays null.
        Bundle extras = getIntent().getExtras();
        if( extras != null)
            this.path = extras.getString("share_path");


        Typeface typeface=Typeface.createFromAsset(getAssets(),"Diavlo_MEDIUM_II_37.otf");
        TextView toolbarText=findViewById(R.id.toolbarText1);

        toolbarText.setTypeface(typeface);
        toolbarText.setTextSize(20);

        // The delete button shows by default only when there are no extras. If extras exist but
        // lack "delete", getBoolean returns false and the button is hidden.
        boolean delete = true;
        if( extras != null)
        {
            delete = extras.getBoolean("delete");
        }



        ImageView deleteButton = findViewById(R.id.delete);
        if (!delete)
        {
            // INVISIBLE keeps the button's space in the layout, so the row does not shift.
            deleteButton.setVisibility(View.INVISIBLE);
        }

        seekBar = findViewById(R.id.seekbar);
        // MULTIPLY tints the seek bar's progress drawable with the accent color.
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        // Loaded once here; each share click restarts this same animation on its own button.
        bounce = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.btn_bounce);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(ShareActivity.this);
                // No title and a transparent window background, so only the delete_dialog layout
                // is drawn.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialog.setContentView(R.layout.delete_dialog);
                dialog.show();

                dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // When the file exists it is deleted, and the caller gets result code 101
                        // with deleted set to whether the delete took before this screen finishes. The media scan runs
                        // either way, so the media store entry for the path is refreshed.
                        File file = new File(getPath(ShareActivity.this));
                        if(file.exists())
                        {
                            boolean deleted = file.delete();
                            System.out.println("deleting.........." + deleted);
                            Intent intent = new Intent();
                            intent.putExtra("deleted", deleted);
                            setResult(101, intent);
                            finish();
                        }
                        MediaScannerConnection.scanFile(ShareActivity.this,
                                new String[] { file.toString() },
                                null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {

                                    }
                                });
                        // Dismissed in both cases. If the file existed, finish() was already
                        // called, but this handler still runs to its end first.
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // Each share button stores its code, from 1 to 6, and plays the bounce. The share itself
        // starts only when the bounce ends, in the bounce listener below.
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShareTarget(ShareActivity.this,1);
                getFacebook(ShareActivity.this).startAnimation(getBounce(ShareActivity.this));
            }
        });

        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShareTarget(ShareActivity.this,2);
                getWhatsapp(ShareActivity.this).startAnimation(getBounce(ShareActivity.this));
            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShareTarget(ShareActivity.this,3);
                getTwitter(ShareActivity.this).startAnimation(getBounce(ShareActivity.this));

            }
        });

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShareTarget(ShareActivity.this,6);
                getMore(ShareActivity.this).startAnimation(getBounce(ShareActivity.this));
            }
        });

        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShareTarget(ShareActivity.this,4);
                getInstagram(ShareActivity.this).startAnimation(getBounce(ShareActivity.this));
            }
        });

        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShareTarget(ShareActivity.this,5);
                getMail(ShareActivity.this).startAnimation(getBounce(ShareActivity.this));
            }
        });

        videoView = findViewById(R.id.vedioplay);
        smallplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback. Pausing shows the overlay button again. Starting also restarts
                // the seek-bar updater, because the Runnable stops reposting once playback stops.
                if (getVideoView(ShareActivity.this).isPlaying()) {
                    getVideoView(ShareActivity.this).pause();

                    getSmallplay(ShareActivity.this).setImageResource(R.drawable.ic_pllay);
                    getPlaybutton(ShareActivity.this).setVisibility(View.VISIBLE);

                } else {
                    getVideoView(ShareActivity.this).start();
                    getSmallplay(ShareActivity.this).setImageResource(R.drawable.ic_pause);
                    getPlaybutton(ShareActivity.this).setVisibility(View.GONE);
                    getSeekBar(ShareActivity.this).postDelayed(getOnEverySecond(ShareActivity.this), 300);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the video. Progress set by the updater arrives with
                // fromUser false and is ignored, so it does not feed back into seekTo.
                if (fromUser) {

                    // Seekbar on change
                    getVideoView(ShareActivity.this).seekTo(progress);

                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        // A missing file ends the screen with a toast. An existing file that does not end in "mp4"
        // loads nothing into the player. In both cases onCreate still goes on to wire the
        // remaining listeners.
        if(new File(path).exists()){
            if(path.endsWith("mp4"))
            {
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Sets the view's minimum size to the video's pixel size, so the view is
                        // at least as large as the video frame.
                        getVideoView(ShareActivity.this).setMinimumHeight(mediaPlayer.getVideoHeight());
                        getVideoView(ShareActivity.this).setMinimumWidth(mediaPlayer.getVideoWidth());

                        // The seek bar's range matches the duration in milliseconds. For a 12 s
                        // video the max is 12000, and progress values are positions in ms.
                        getSeekBar(ShareActivity.this).setMax(getVideoView(ShareActivity.this).getDuration());

                    }
                });
                videoView.setVideoPath(path);
                videoView.requestFocus();
                videoView.start();

                // Starts the updater 300 ms after playback begins. The Runnable keeps reposting
                // itself while the player reports that it is playing.
                seekBar.postDelayed(onEverySecond, 300);
            }
        }
        else
        {
            Toast.makeText(getApplicationContext(), "File not Exists", Toast.LENGTH_LONG).show();
            finish();
        }
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                getPlaybutton(ShareActivity.this).setVisibility(View.VISIBLE);
                getSmallplay(ShareActivity.this).setImageResource(R.drawable.ic_pllay);

                // At completion, the bar goes back to 1 rather than 0, the same offset the updater
                // adds to the position.
                getSeekBar(ShareActivity.this).setProgress(1);

            }
        });

        playbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay starts playback and the updater at once. It also replaces the
                // prepared listener, so a later prepare, such as after onResume reloads the video,
                // only resets the max and restarts the updater, without resizing the view.
                getPlaybutton(ShareActivity.this).setVisibility(View.INVISIBLE);

                getVideoView(ShareActivity.this).start();

                getSeekBar(ShareActivity.this).postDelayed(getOnEverySecond(ShareActivity.this), 300);

                getVideoView(ShareActivity.this).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        getSeekBar(ShareActivity.this).setMax(getVideoView(ShareActivity.this).getDuration());

                        getSeekBar(ShareActivity.this).postDelayed(getOnEverySecond(ShareActivity.this), 300);
                    }
                });
                getSmallplay(ShareActivity.this).setImageResource(R.drawable.ic_pause);
            }
        });

        findViewById(R.id.fullview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hands the same file path to VideoActivity as "videopath" for full-screen
                // playback.
                Intent intent = new Intent(ShareActivity.this, VideoActivity.class);
                intent.putExtra("videopath",getPath(ShareActivity.this));
                startActivity(intent);
            }
        });

        bounce.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs after the bounce finishes on whichever button was clicked. Each case first
                // clears the code to 0, so a later end of the animation with no new click matches
                // no case and does nothing.
                switch (getShareTarget(ShareActivity.this)){
                    case 1 :
                        setShareTarget(ShareActivity.this,0);

                        // The package check runs at share time, not once at startup, so an app
                        // installed or removed while this screen is open is still seen.
                        setInstalled(ShareActivity.this,checkAppInstalled(ShareActivity.this,"com.facebook.katana"));

                        if(isInstalled(ShareActivity.this))
                        {

                            try {
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.putExtra(Intent.EXTRA_STREAM, getShareVideoUri(ShareActivity.this));
                                share.setType("video/*");
                                share.setPackage("com.facebook.katana");
                                // The intent is tied to one package, so the chooser offers only
                                // that app's share targets.
                                startActivity(Intent.createChooser(share, "Share Image"));

                            } catch (Exception e) {
                                e.printStackTrace();
                                // Exceptions from building the URI or starting the activity end in
                                // a long toast with the exception text. The screen stays open.
                                Toast.makeText(getApplicationContext(), "Request failed try again: " + e.toString(), Toast.LENGTH_LONG).show();
                            }

                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 2 :
                        setShareTarget(ShareActivity.this,0);

                        setInstalled(ShareActivity.this,checkAppInstalled(ShareActivity.this,"com.whatsapp"));

                        if(isInstalled(ShareActivity.this))
                        {

                            try {
                                Uri uri = getShareVideoUri(ShareActivity.this);

                                Intent share = new Intent();
                                share.setAction(Intent.ACTION_SEND);
                                share.setPackage("com.whatsapp");
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                share.setType("video/*");
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(share);

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Request failed try again: " + e.toString(), Toast.LENGTH_LONG).show();
                            }

                        }
                        else {
                            Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 3 :
                        setShareTarget(ShareActivity.this,0);

                        // This case calls the package check directly and leaves the installed
                        // field as it was. It opens the app's launch activity and then a chooser
                        // limited to that package with the MIME type video/mp4.
                        if(checkAppInstalled(ShareActivity.this,"com.twitter.android"))
                        {

                            Intent twitterIntent = getPackageManager().getLaunchIntentForPackage("com.twitter.android");
                            startActivity(twitterIntent);
                            System.out.println("App is already installed on your phone");

                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.putExtra(Intent.EXTRA_STREAM, getShareVideoUri(ShareActivity.this));
                            share.setType("video/mp4");
                            share.setPackage("com.twitter.android");
                            startActivity(Intent.createChooser(share, "Share Image"));

                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Twitter is not currently installed on your phone", Toast.LENGTH_LONG).show();
                            System.out.println("App is not currently installed on your phone");
                        }
                        break;
                    case 4 :
                        setShareTarget(ShareActivity.this,0);

                        // Same flow as case 2: package check, then a direct ACTION_SEND to one
                        // package with a read grant, and no chooser.
                        setInstalled(ShareActivity.this,checkAppInstalled(ShareActivity.this,"com.instagram.android"));

                        if(isInstalled(ShareActivity.this))
                        {

                            try {
                                Uri uri = getShareVideoUri(ShareActivity.this);

                                Intent share = new Intent();
                                share.setAction(Intent.ACTION_SEND);
                                share.setPackage("com.instagram.android");
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                share.setType("video/*");
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(share);

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Request failed try again: " + e.toString(), Toast.LENGTH_LONG).show();
                            }

                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 5 :
                        setShareTarget(ShareActivity.this,0);


                        try {

                            Uri videoUri = getShareVideoUri(ShareActivity.this);

                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            // A general send with a fixed body text. The video is attached only
                            // when the URI is not null, and the chooser lists every app that
                            // accepts this type.
                            sendIntent.setType("plain/text");
                            if (videoUri != null) {
                                sendIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                            }

                            sendIntent.putExtra(Intent.EXTRA_TEXT, "Happy Birthday");
                            startActivity(Intent.createChooser(sendIntent, "Sending email..."));

                        } catch (Throwable t) {
                            Toast.makeText(getApplicationContext(), "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();
                        }
                        break;

                    case 6:
                        setShareTarget(ShareActivity.this,0);


                        Uri videoUri = getShareVideoUri(ShareActivity.this);


                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        if (videoUri != null) {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                        }

                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Happy Birthday");
                        startActivity(Intent.createChooser(shareIntent, "Share to"));

                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    // Keeps the seek bar in step with playback while the video is playing
    private final  Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            // Progress is the current position plus 1 ms. At 1500 ms the bar shows 1501.
            if (getSeekBar(ShareActivity.this) != null) {
                getSeekBar(ShareActivity.this).setProgress(getVideoView(ShareActivity.this).getCurrentPosition() + 1);
            }

            // Reposts only while playing, so pausing or completion stops the loop. Every play
            // action must post it again.
            if (getVideoView(ShareActivity.this).isPlaying()) {

                getSeekBar(ShareActivity.this).postDelayed(this, 300);

            }
        }


    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any path containing "temp" is treated as a scratch file and removed when the screen is
        // destroyed. Other paths are kept.
        if(path.contains("temp"))
        {

            new File(path).delete();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow closes this screen. The event still goes to the superclass
        // afterwards.
        if(item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopPlayback releases the media player, so onResume has to call resume() to reload the
        // file before start() can play it.
        if(videoView!=null){
            videoView.pause();
            videoView.stopPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen always reloads the video that onPause released, restarts playback
        // and the updater, and shows the controls in their playing state.
        if(videoView!=null)
        {
            videoView.resume();
            videoView.start();
            seekBar.postDelayed(onEverySecond, 300);
            smallplay.setImageResource(R.drawable.ic_pause);
            playbutton.setVisibility(View.GONE);
        }
    }



}
