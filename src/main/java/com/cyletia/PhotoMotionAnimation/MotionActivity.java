/*
 * Runs a photo-animation editor around one Project at a time. onCreate builds the views, then a
 * 500 ms timer starts LoadImageTask, which posts setUri to the main thread. setUri decodes the
 * intent's image, rotates it, stores it as a Project and hands it to setImageData, which builds
 * the AnimationMotion and draws with refreshPreview. Touches on zoomView become motion points,
 * mask strokes or selections, depending on the mode Toolsmotion reports. Each edit is written
 * through projectStore and pushed to HisMotion. The save panel edits the Project that
 * settingsStore returns, and saveVideo passes it to SavingMotion, then to ShareActivity. hasImage
 * gates both drawing and touch handling.
 */
package com.cyletia.PhotoMotionAnimation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyletia.PhotoMotionAnimation.Editing.LupaView;
import com.cyletia.PhotoMotionAnimation.Editing.ZoomImageView;
import com.cyletia.PhotoMotionAnimation.Utility.MotionPoint;
import com.cyletia.PhotoMotionAnimation.Utility.Project;
import com.cyletia.PhotoMotionAnimation.Utility.ProjectStore;
import com.cyletia.PhotoMotionAnimation.drawViews.AnimationMotion;
import com.cyletia.PhotoMotionAnimation.drawViews.DoingMotion;
import com.cyletia.PhotoMotionAnimation.drawViews.HisMotion;
import com.cyletia.PhotoMotionAnimation.drawViews.SavingMotion;
import com.cyletia.PhotoMotionAnimation.drawViews.Toolsmotion;
import com.cyletia.PhotoMotionAnimation.drawViews.Utils;
import com.cyletia.PhotoMotionAnimation.unified.NativeAdsUtils;

import java.io.File;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The activity is also the touch listener of zoomView, but only once LoadImageTask has run, so
 * touches before the first image load reach nothing here.
 */
public class MotionActivity extends AppCompatActivity implements View.OnTouchListener {


    /**
     * In the background picker, position 0 is handled apart from this array. Any other position
     * indexes it, and LoadBackgroundTask composes the decoded drawable.
     */
    private int[] backgrounds = {R.drawable.noback};

    private ProgressDialog progressDialog;

    public TextView resolutionTextView;
    public SeekBar resolutionSeekBar;
    public TextView tempoTextView;

    private SeekBar speedSeekBar;
    private Button saveButton, saveNoLogoButton;
    private RelativeLayout settingsLayout;
    private Animation slideRightAnimation;

    private ImageView detailImage;
    private RelativeLayout mainLayout;
    private ZoomImageView zoomView;
    private LupaView lupaView;
    private RelativeLayout toolBar;

    /**
     * Set on a down and cleared on an up, so move events that arrive without a preceding down are
     * dropped.
     */
    private boolean isTouchDown = false;
    /**
     * True only after setImageData has installed a picture. resetEditing and setUri clear it, and
     * while it is false refreshPreview draws nothing and onTouch returns false.
     */
    private boolean hasImage = false;
    private Toolsmotion toolController;
    private AnimationMotion animation;
    private MotionPoint currentPoint;
    /**
     * Mask snapshot taken on a down in the paint and erase modes. It is what history receives on
     * the matching up, so undo returns to the state before the stroke.
     */
    private Bitmap brushBitmap;
    /**
     * Last bitmap built by refreshPreview. retainBitmap, onSequenceSizeChanged and
     * onBrushSizeChanged use its size, so it must exist before any of them run.
     */
    private Bitmap currentBitmap;

    private Project imageData;
    /**
     * Decoded on the main thread when a background is picked, then scaled to the mask size in
     * LoadBackgroundTask.onPostExecute.
     */
    private Bitmap background;
    /**
     * Written by retainBitmap on the background thread and read in onPostExecute after it.
     */
    private Bitmap mask;
    private HisMotion history;
    private Menu menu;
    /**
     * Points added during one drag in mode 5. A fresh list is made on each down, so history
     * receives the points of just that drag as one group on the up.
     */
    private List<MotionPoint> touchPoints = new CopyOnWriteArrayList<>();
    /**
     * Longer side of the project, capped at maxSize and raised to even. For example, 1333x750
     * gives 1080, and 999x500 gives 999, which becomes 1000. The ideal-size label moves the
     * resolution bar to it.
     */
    public float idealSize;
    /**
     * Holds the project rows that points, masks and settings are written to. It is obtained during
     * field initialisation, before onCreate runs.
     */
    private ProjectStore projectStore = ProjectStore.getInstance(this);
    /**
     * While true, onPause stops the preview. The Save button sets it false so a pause during
     * saving leaves the preview alone, and back or Cancel set it true again.
     */
    private boolean saveOnPause = true;
    /**
     * Created in the Save click handler with one fraction digit, so a duration of 6500 ms shows as
     * 6.5 seconds.
     */
    public NumberFormat numberFormat;
    static {
        // Runs once when the class loads, before any instance inflates layouts that use vector
        // drawables.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The Project the save panel edits and saveVideo exports. It is fetched from settingsStore by
     * imageData's id each time the panel opens.
     */
    public Project saveProject;

    public ProjectStore settingsStore = ProjectStore.getInstance(this);

    private GalleryListener galleryListener;

    /**
     * Bounds of the export size. The resolution bar spans maxSize - minSize = 480 steps, and
     * midSize = 840 decides whether the ideal-size shortcut is wired.
     */
    public static int minSize = 600;
    public static int maxSize = 1080;
    public static int midSize = (maxSize + minSize) / 2;

    /**
     * Returns the longer side divided by max, rounded to the nearest whole number, for use as
     * inSampleSize. For example, 4000x3000 with max 1000 gives 4, and 1400x900 gives 1.4, which
     * rounds to 1.
     */
    private int calculateImageSize(BitmapFactory.Options options, int max) {
        int srcHeight = options.outHeight;
        int srcWidth = options.outWidth;
        int longerSide = (srcWidth >= srcHeight) ? srcWidth : srcHeight;
        float scale = longerSide / (float) max;
        return Math.round(scale);
    }

    public SavingMotion savingMotion;

    /**
     * The URI becomes the intent data, which LoadImageTask reads to load the image.
     */
    public static Intent createIntent(Activity activity, Uri imageUri) {
        Intent result = new Intent(activity, MotionActivity.class);
        result.setData(imageUri);
        return result;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Loads the most recently stored project into the editor. When the store has none, the editor
     * is left as it is. It serves as the callback passed to the permission check.
     */
    public void checkImage() {
        Project latest = projectStore.getLatestProject();
        System.out.println("rsdc......." + latest);
        if (latest != null) {
            setImageData(latest);
        }
    }

    /**
     * Scales to exactly newWidth x newHeight through a matrix, so the aspect ratio may change. For
     * example, 500x400 to 1000x600 scales by 2 and 1.5. The input is recycled, so callers must not
     * touch inBitmap afterwards.
     */
    public Bitmap getResizedBitmap(Bitmap inBitmap, int newWidth, int newHeight) {
        int width = inBitmap.getWidth();
        int height = inBitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(inBitmap, 0, 0, width, height, matrix, false);
        inBitmap.recycle();
        return resizedBitmap;
    }

    /**
     * Tests whether the point lies near the top-right or top-left corner, within the lens width
     * plus half of it. For example, a 200-pixel lens on a 1080-wide view makes the right test x >
     * 780. Each branch re-applies the lens's current layout params.
     */
    public void moveLupa(float x, float y) {
        int halfWidth = lupaView.getWidth() / 2;
        if (x > zoomView.getWidth() - lupaView.getWidth() - halfWidth && y < zoomView.getY() + lupaView.getHeight() + halfWidth) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lupaView.getLayoutParams();
            lupaView.setLayoutParams(lp);
        }
        if (x < lupaView.getWidth() + halfWidth && y < zoomView.getY() + lupaView.getHeight() + halfWidth) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lupaView.getLayoutParams();
            lupaView.setLayoutParams(lp);
        }
    }

    /**
     * Stops a running preview only when an animation already exists, since none is built before
     * the first setImageData. It then reinitialises and disables the tool controls and resets the
     * zoom.
     */
    public void resetEditing() {
        if (animation != null) {
            animation.stopPreview();
            toolController.stopPreview();
        }
        hasImage = false;
        toolController.initViews();
        toolController.setControlsEnabled(false);
        zoomView.resetZoom();
    }

    /**
     * Does nothing until an image is loaded. Modes 2, 3 and 6 also feed the lens. When
     * Toolsmotion.stabilizing is false, the lens gets a quarter of the zoom, e.g. 2 becomes 0.5.
     */
    public void refreshPreview() {
        if (hasImage) {
            // Rebuilt at the current zoom on every call, so the overlay drawn next and the lens
            // magnification match what zoomView shows.
            currentBitmap = animation.getEditorBitmap(false,zoomView.getZoomScale());
            toolController.drawOverlay(currentBitmap,zoomView.getZoomScale());
            if (toolController.getMode() == 3 || toolController.getMode() == 6 || toolController.getMode() == 2) {
                if (Toolsmotion.stabilizing) {
                    lupaView.setMagnifiedBitmap(currentBitmap, zoomView.getZoomScale());
                } else {
                    lupaView.setMagnifiedBitmap(currentBitmap, zoomView.getZoomScale() / 4f);
                }
            }
            zoomView.setImageBitmap(currentBitmap);
            zoomView.invalidate();
        }
    }

    /**
     * A result without data finishes the activity, whatever the request code. Only request code 1
     * with RESULT_OK loads the returned URI, clearing history first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("rdhdd..............000000");
        if (data != null) {
            System.out.println("rdhdd..............1111");
        } else {
            finish();
            return;
        }

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                System.out.println("rdhdd..............33333");
                history.reset();
                setUri(data.getData());
                mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Closes one layer per press: first the background panel, then the settings panel, which
     * slides out and is hidden when the animation ends, and only then the activity.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.bglay).getVisibility() == View.VISIBLE) {
            findViewById(R.id.bglay).setVisibility(View.GONE);
        } else if (settingsLayout.getVisibility() == View.VISIBLE) {
            saveOnPause = true;
            settingsLayout.startAnimation(slideRightAnimation);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Views and tool wiring are set up here, but the image itself loads later through
     * LoadImageTask, so hasImage stays false until that finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        DoingMotion.instance(MotionActivity.this);

        mainLayout = findViewById(R.id.layoutPrincipal);
        zoomView = findViewById(R.id.imageView);
        detailImage = findViewById(R.id.imageDetalhesTools);
        detailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        hasImage = false;
        mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
        toolBar = findViewById(R.id.toolBar);
        toolBar.setVisibility(View.INVISIBLE);
        detailImage.setVisibility(View.INVISIBLE);
        lupaView = findViewById(R.id.imageZoom);
        lupaView.setVisibility(View.INVISIBLE);

        zoomView.setLayerType(View.LAYER_TYPE_HARDWARE, null);


        // history and toolController come from shared instances, and the EditorToolListener routes
        // tool events such as mode switches, preview start and stop, and delete back into this
        // activity.
        history = HisMotion.getInstance();
        toolController = Toolsmotion.getTM(this);
        toolController.setListener(new EditorToolListener(this));

        // Not cancelable, so a load or background composition cannot be dismissed until the code
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait.......");
        progressDialog.setCancelable(false);

        RecyclerView backgroundRecyclerView = findViewById(R.id.bg_recycler);

        tempoTextView = findViewById(R.id.txTempoSave);
        speedSeekBar = findViewById(R.id.seekTempoSave);
        resolutionSeekBar = findViewById(R.id.seekResolucaoSave);
        resolutionTextView = findViewById(R.id.txResolucaoSave);

        saveNoLogoButton = findViewById(R.id.btSalvarSemLogo);

        saveButton = findViewById(R.id.btSalvar);
        Button cancelButton = findViewById(R.id.btcan);

        // Horizontal list of backgrounds. Taps are detected through RecyclerItemClickListener and
        // not by the adapter.
        RecyclerAdapter recyclerAdapter = new RecyclerAdapter(getApplicationContext(), backgrounds);
        backgroundRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        backgroundRecyclerView.setItemAnimator(new DefaultItemAnimator());
        backgroundRecyclerView.setAdapter(recyclerAdapter);
        backgroundRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Position 0 requests storage permissions with request code 2 and passes
                // checkImage as the callback. Other positions decode that background and compose
                // it in LoadBackgroundTask.
                if (position == 0) {
                    // The dialog is shown and dismissed within this same handler, and the
                    // permission request with code 2 runs in between.
                    progressDialog.show();
                    DoingMotion.instance(MotionActivity.this);
                    toolController.setListener(new EditorToolListener(MotionActivity.this));
                    galleryListener = new GalleryListener() {
                        @Override
                        public void openGallery() {
                            checkImage();
                        }
                    };
                   Utils.checkPermissions(MotionActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, getResources().getText(R.string.read_write).toString(), getResources().getText(R.string.permission_text).toString(), 2, galleryListener);
                    // Clicks the static preview-hover button kept by Toolsmotion and then hides
                    // the background panel.
                    Toolsmotion.btPreviewHover.performClick();
                    findViewById(R.id.bglay).setVisibility(View.GONE);
                    progressDialog.dismiss();
                } else {
                    // The decode happens here on the main thread. The heavier masking and
                    // composing run in LoadBackgroundTask.
                    background = BitmapFactory.decodeResource(getResources(), backgrounds[position]);
                    new LoadBackgroundTask().execute();
                }

            }
        }));

        // slide animation for the settings layout
        slideRightAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_right);

        // Closing the settings panel relies on this listener: startAnimation(slideRightAnimation)
        // alone only plays the slide, and the panel becomes GONE when it ends.
        slideRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                settingsLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        settingsLayout = findViewById(R.id.setting_dialouge);
        // Opens the export settings panel, but only when the animation has a moving point.
        // Otherwise it shows a toast and leaves the panel hidden.
        findViewById(R.id.btsave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Selection, preview and zoom are cleared first, so the panel opens over an
                // unzoomed, still image.
                toolController.clearSelection();
                toolController.stopPreview();
                zoomView.resetZoom();
                // animation is only built by setImageData, so this handler expects an image to
                // have been loaded.
                if (animation.hasMovingPoint()) {
                    settingsLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left));
                    settingsLayout.setVisibility(View.VISIBLE);
                } else {
                    Toolsmotion.btPreviewHover.performClick();
                    Toast.makeText(MotionActivity.this, "Please Draw Motion Path With Help Of Motion Option", Toast.LENGTH_SHORT).show();
                }
                if (DoingMotion.currentInstance() == null) {
                    DoingMotion.instance(MotionActivity.this);
                }
                getResources().getDisplayMetrics();
                saveProject = imageData;
                // From here on the save settings act on the instance settingsStore returns for
                // imageData.getId(), not on imageData itself.
                saveProject = settingsStore.getProject(saveProject.getId());
                // The stored Project may lack its picture, so it is loaded here before the sizes
                // below are read.
                saveProject.loadPicture(MotionActivity.this);
                // Progress runs from 0 to 8000 and maps to durations from 10000 down to 2000 ms.
                speedSeekBar.setMax(8000);
                speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // For example, progress 0 gives 10000 ms, 4000 gives 6000 ms and 8000
                        // gives 2000 ms. The value is kept in memory and written by saveSettings
                        // when the drag ends.
                        saveProject.setDuration(10000 - Math.round((progress / (float) seekBar.getMax()) * 8000));
                        tempoTextView.setText(numberFormat.format(saveProject.getDuration() / 1000f) + " " + getResources().getString(R.string.seconds));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int result = saveProject.saveSettings(settingsStore);
                        System.out.println(result);
                    }
                });

                // Must be created before the setProgress calls below, since they fire
                // onProgressChanged, which formats through it.
                numberFormat = NumberFormat.getInstance();
                numberFormat.setMaximumFractionDigits(1);
                // Stored durations below 6000 ms are raised to 6000 ms for display. For example,
                // 3000 becomes 6000, which gives progress 4000. Like a user drag, this is only
                // persisted by a later saveSettings.
                int duration = saveProject.getDuration();
                if (duration < 6000) {
                    duration = 6000;
                }
                // SeekBar notifies only when the value changes, so stepping through 1 and 2 makes
                // sure onProgressChanged fires at least once for the final value, even if it
                // equals the current one.
                speedSeekBar.setProgress(1);
                speedSeekBar.setProgress(2);
                speedSeekBar.setProgress(10000 - duration);

                // Progress 0 to 480 maps to a size of minSize + progress, which is 600 to 1080.
                resolutionSeekBar.setMax(maxSize - minSize);
                resolutionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Odd sizes are raised to the next even number. For example, progress 333
                        // gives 933, which becomes 934.
                        int size = minSize + Math.round((progress / (float) seekBar.getMax()) * (maxSize - minSize));
                        if (size % 2 != 0) {
                            size += 1;
                        }
                        // Shows both dimensions. A 1600x900 picture at 934 reads 934x525. A
                        // portrait or square picture puts the computed width first, as in 525 x
                        // 934, with spaces around the x.
                        resolutionTextView.setText(saveProject.getWidthImage() > saveProject.getHeightImage() ? size + "x" + Math.round(saveProject.getHeightImage() / (float) saveProject.getWidthImage() * size) : Math.round(saveProject.getWidthImage() / (float) saveProject.getHeightImage() * size) + " x " + size);
                        saveProject.setSize(size);// setting size in image
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        saveProject.saveSettings(settingsStore);
                    }
                });
                // Capped at maxSize, so the ideal-size shortcut never points past the bar's top.
                idealSize = Math.min(Math.max(saveProject.getHeightImage(), saveProject.getWidthImage()), maxSize);
                idealSize = (idealSize % 2f != 0f) ? idealSize + 1f : idealSize;

                int savedSize = saveProject.getSize();
                Log.e("var3 v", savedSize + " " + savedSize);
                // Both branches set progress to savedSize - minSize, and SeekBar clamps it to
                // 0..480. For example, a saved 500 gives progress 0, which means size 600. Only
                // sizes above 840 wire the ideal-size label, and a listener wired earlier stays on
                // the view.
                if (savedSize > midSize) {
                    resolutionSeekBar.setProgress(1);
                    resolutionSeekBar.setProgress(2);
                    resolutionSeekBar.setProgress((savedSize - minSize));
                    findViewById(R.id.txTamanhoIdeal).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resolutionSeekBar.setProgress(((int) idealSize) - minSize);
                        }
                    });
                } else {
                    Log.e("else v", savedSize + "--" + midSize);
                    resolutionSeekBar.setProgress(1);
                    resolutionSeekBar.setProgress(2);
                    resolutionSeekBar.setProgress((savedSize - minSize));
                }


                // Turns off the stop-on-pause so a pause during export leaves the preview alone,
                // then exports without the overlay.
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveOnPause = false;
                        saveVideo(false);
                    }
                });
                // While the panel is open, an outside touch finishes the activity. Saving turns
                // this off, and a failed save turns it back on.
                setFinishOnTouchOutside(true);
                // A SavingMotion kept across a configuration change is reattached to this
                // activity. If its isDialogVisible is true, its dialog is shown again and outside touches
                // no longer finish the activity.
                SavingMotion lastInstance = (SavingMotion) getLastCustomNonConfigurationInstance();
                if (lastInstance != null) {
                    savingMotion = lastInstance;
                    lastInstance.setContext(MotionActivity.this);
                    if (savingMotion.isDialogVisible()) {
                        setFinishOnTouchOutside(false);
                        savingMotion.showDialogue();
                    }
                }

                // Disabled every time the panel opens, and no click listener is set on it here.
                saveNoLogoButton.setEnabled(false);
            }
        });

        // Same effect as back while the panel is open: the pause stop is re-armed and the panel
        // slides out.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOnPause = true;
                settingsLayout.startAnimation(slideRightAnimation);
            }
        });
        //initialise typefaces
        TextView one = findViewById(R.id.one);
        TextView two = findViewById(R.id.two);
        TextView three = findViewById(R.id.three);
        TextView four = findViewById(R.id.four);
        TextView five = findViewById(R.id.five);
        TextView seven = findViewById(R.id.seven);
        TextView eight = findViewById(R.id.eight);
        TextView one1 = findViewById(R.id.one1);
        TextView two1 = findViewById(R.id.two1);
        TextView three1 = findViewById(R.id.three1);
        TextView four1 = findViewById(R.id.four1);
        TextView five1 = findViewById(R.id.five1);
        TextView six1 = findViewById(R.id.six1);
        TextView seven1 = findViewById(R.id.seven1);
        TextView eight1 = findViewById(R.id.eight1);
        TextView nine = findViewById(R.id.nine);
        TextView nine1 = findViewById(R.id.nine1);
        TextView ten = findViewById(R.id.ten);
        TextView ten1 = findViewById(R.id.ten1);

        // One typeface loaded from assets and applied to every labelled view listed here.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Diavlo_MEDIUM_II_37.otf");
        one.setTypeface(typeface);
        two.setTypeface(typeface);
        three.setTypeface(typeface);
        four.setTypeface(typeface);
        five.setTypeface(typeface);
        seven.setTypeface(typeface);
        eight.setTypeface(typeface);
        nine.setTypeface(typeface);
        ten.setTypeface(typeface);
        one1.setTypeface(typeface);
        two1.setTypeface(typeface);
        three1.setTypeface(typeface);
        four1.setTypeface(typeface);
        five1.setTypeface(typeface);
        six1.setTypeface(typeface);
        seven1.setTypeface(typeface);
        eight1.setTypeface(typeface);
        nine1.setTypeface(typeface);
        ten1.setTypeface(typeface);
        TextView one2 = findViewById(R.id.one2);
        TextView two2 = findViewById(R.id.two2);
        TextView three2 = findViewById(R.id.three2);
        TextView four2 = findViewById(R.id.four2);
        TextView five2 = findViewById(R.id.five2);
        one2.setTypeface(typeface);
        two2.setTypeface(typeface);
        three2.setTypeface(typeface);
        four2.setTypeface(typeface);
        five2.setTypeface(typeface);

        resolutionTextView.setTypeface(typeface);
        tempoTextView.setTypeface(typeface);
        saveButton.setTypeface(typeface);
        cancelButton.setTypeface(typeface);
        // Opens the tutorial screen over the editor.
        findViewById(R.id.infoo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MotionActivity.this, NewTutorial.class));

            }
        });
        // LoadImageTask shows the same dialog again and dismisses it in onPostExecute. The ticks
        // do nothing, and only the finish after 500 ms starts the load.
        progressDialog.show();
        new CountDownTimer(500, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                new LoadImageTask().execute();
            }
        }.start();
        // The loaded ad is kept in a static field on NativeAdsUtils for use elsewhere.
        NativeAdsUtils.shareNativeAd = NativeAdsUtils.getInstance().loadSingleNativeAd(getApplicationContext());

    }

    /**
     * Keeps the menu so setMenu and the preview callbacks can change icons and visibility later.
     * Both items stay hidden until imageData is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        setMenu(menu);
        return true;
    }

    /**
     * Requests a garbage collection before the framework's own low-memory handling.
     */
    @Override
    public void onLowMemory() {
        Runtime.getRuntime().gc();
        super.onLowMemory();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * The preview item toggles the preview. The save item only clears the selection, stops the
     * preview and resets the zoom, and the panel is opened by the btsave button instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_preview:
                toolController.clearSelection();
                if (toolController.isPreviewing()) {
                    toolController.stopPreview();
                } else {
                    toolController.startPreview();
                }
                return true;
            case R.id.action_save:
                toolController.clearSelection();
                toolController.stopPreview();
                zoomView.resetZoom();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Skipped while an export is running, that is, after Save set saveOnPause to false.
     */
    @Override
    public void onPause() {
        if (saveOnPause) {
            toolController.stopPreview();
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            // the grant results are only scanned, nothing is done with them
            for (int i = 0; i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED; i++) {
            }
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles only the down, move and up actions, and only while an image is loaded and no preview
     * is playing. Anything else returns false, so the view's own handling still runs.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent touch) {
        if (hasImage) {
            Rect imageBounds = zoomView.getDrawable().getBounds();
            System.out.println(imageBounds);
            if (!toolController.isPreviewing()) {
                // Only the pointer that triggered the event is used, so a second finger's down or
                // up is not treated as the primary touch.
                int pointerIndex = touch.getActionIndex();
                float[] touchPoint = new float[]{touch.getX(pointerIndex), touch.getY(pointerIndex)};

                // Maps the view touch into image coordinates: the inverted image matrix is
                // applied, then the scroll offset is added. For example, a matrix with scale 2 and
                // translate (100, 0) maps a touch at (300, 200) to (100, 100).
                Matrix inverse = new Matrix();
                zoomView.getImageMatrix().invert(inverse);
                inverse.postTranslate(zoomView.getScrollX(), zoomView.getScrollY());
                inverse.mapPoints(touchPoint);

                float touchX = touchPoint[0];
                float touchY = touchPoint[1];
                MotionPoint touchPosition = new MotionPoint(touchX, touchY, true);

                final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setFilterBitmap(true);
                paint.setColor(Color.RED);
                paint.setMaskFilter(toolController.getBlurFilter(zoomView.getZoomScale()));

                // Actions are compared unmasked with ACTION_DOWN, ACTION_MOVE and ACTION_UP.
                // Pointer and cancel events match none of them and fall through to return false.
                if (touch.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouchDown = true;

                    currentPoint = new MotionPoint(touchX, touchY, true);
                    System.out.println("rfgtf..........." + toolController.getMode());

                    // Each mode handles its own down. Modes 1 and 5 start motion points, mode 2
                    // shows the lens overlay, modes 3 and 6 paint and erase the mask, and mode 4
                    // clears the old selection.
                    switch (toolController.getMode()) {
                        case 1: {
                            // A point already in the animation is not added again, but
                            // currentPoint still refers to the new instance, and later moves and
                            // the up update that one.
                            currentPoint = new MotionPoint(touchX, touchY, false);
                            if (!animation.contains(currentPoint)) {
                                imageData.addPoint(projectStore, currentPoint);
                                animation.addItem(currentPoint);
                            }
                            break;
                        }
                        // Mode 2 only previews here. Its point is added to the project and history
                        // on the up, at the release position.
                        case 2:
                            moveLupa(touchX, touchY);
                            refreshPreview();
                            lupaView.setFocus(touchX, touchY);
                            lupaView.setVisibility(View.VISIBLE);
                            animation.setOverlay(touchPosition);
                            break;
                        case 3: {
                            moveLupa(touchX, touchY);
                            toolController.setCircleVisible(true);
                            // brushBitmap is a mutable copy taken before this stroke is drawn, so
                            // later drawing into the original does not change it. It is what
                            // history receives on release. If getMaskBitmap returns null, null is
                            // pushed.
                            Bitmap maskBitmap = Toolsmotion.getMaskBitmap();
                            brushBitmap = maskBitmap;
                            if (maskBitmap != null) {
                                brushBitmap = maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            }
                            Bitmap stroke = toolController.paintMask(touchX, touchY, zoomView.getZoomScale());
                            System.out.println(stroke);
                            refreshPreview();
                            lupaView.setFocus(touchX, touchY);
                            lupaView.setVisibility(View.VISIBLE);
                            break;
                        }
                        // The down position stays in currentPoint and serves as the fixed corner
                        // of the selection the moves draw.
                        case 4:
                            toolController.clearSelection();
                            break;
                        case 5: {
                            currentPoint = new MotionPoint(touchX, touchY, false);
                            // A new list per drag, so earlier drags' points never reach this
                            // drag's history entry.
                            touchPoints = new CopyOnWriteArrayList<>();
                            if (!animation.contains(currentPoint)) {
                                imageData.addPoint(projectStore, currentPoint);
                                animation.addItem(currentPoint);
                                touchPoints.add(currentPoint);
                            }
                            break;
                        }
                        case 6: {
                            moveLupa(touchX, touchY);
                            toolController.setCircleVisible(true);
                            Bitmap maskBitmap = Toolsmotion.getMaskBitmap();
                            brushBitmap = maskBitmap;
                            if (maskBitmap != null) {
                                brushBitmap = maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            }
                            Bitmap stroke = toolController.eraseMask(touchX, touchY, zoomView.getZoomScale());
                            System.out.println(stroke);
                            refreshPreview();
                            lupaView.setFocus(touchX, touchY);
                            lupaView.setVisibility(View.VISIBLE);
                            break;
                        }
                        default:
                            break;
                    }
                    // Every handled down redraws and consumes the event, so the moves and up that
                    // follow are delivered.
                    refreshPreview();
                    return true;
                } else if (touch.getAction() == MotionEvent.ACTION_MOVE) {

                    // Moves are ignored until a down has been seen, so currentPoint is set for the
                    // modes that extend it.
                    if (!isTouchDown) {
                        return true;
                    }
                    // Modes 1 and 5 stretch currentPoint to the finger, modes 3 and 6 keep
                    // painting or erasing, and mode 4 updates the selection rectangle.
                    switch (toolController.getMode()) {
                        case 1:
                            currentPoint.setEnd(touchX, touchY);
                            break;
                        case 2:
                            moveLupa(touch.getX(), touch.getY());
                            refreshPreview();
                            lupaView.setFocus(touchX, touchY);
                            animation.setOverlay(touchPosition);
                            break;
                        case 3:
                            moveLupa(touch.getX(), touch.getY());
                            toolController.paintMask(touchX, touchY, zoomView.getZoomScale());
                            refreshPreview();
                            lupaView.setFocus(touchX, touchY);
                            break;
                        case 4:
                            System.out.println("yyyyyyyyyy...... 00  " + animation.hasSelection());
                            // currentPoint from the down event is the fixed corner. The selection
                            // runs from it to the finger, scaled by the inverse of the zoom.
                            toolController.selectArea(currentPoint, touchPosition, 1f / zoomView.getZoomScale());
                            // The delete control is shown exactly while the animation reports a
                            // selection.
                            if (animation.hasSelection()) {
                                toolController.setDeleteVisible(true);
                            } else {
                                toolController.setDeleteVisible(false);
                            }
                            break;
                        case 5:
                            currentPoint.setEnd(touchX, touchY);
                            // A new point is added each time distanceTo between the last point and
                            // the finger reaches getSequenceSize() divided by the zoom. For example, 40 at
                            // zoom 2 means one point every 20 image pixels.
                            if (currentPoint.distanceTo(touchPosition) >= toolController.getSequenceSize() / zoomView.getZoomScale()) {
                                // Once the threshold is reached, the stretched point is saved with
                                // its end, and a new point starts at the finger. This way a long
                                // drag becomes a chain of short segments, each stored and added to
                                // the animation.
                                int rowsWritten = imageData.savePoint(projectStore, currentPoint);
                                System.out.println(rowsWritten);
                                currentPoint = new MotionPoint(touchX, touchY, false);

                                imageData.addPoint(projectStore, currentPoint);
                                animation.addItem(currentPoint);
                                touchPoints.add(currentPoint);
                            }
                            break;
                        case 6:
                            moveLupa(touch.getX(), touch.getY());
                            toolController.eraseMask(touchX, touchY, zoomView.getZoomScale());
                            refreshPreview();
                            lupaView.setFocus(touchX, touchY);
                            break;
                        default:
                            break;
                    }
                    refreshPreview();
                    return true;
                } else if (touch.getAction() == MotionEvent.ACTION_UP) {

                    isTouchDown = false;
                    // The lens is hidden on every up, whatever the mode.
                    lupaView.setVisibility(View.INVISIBLE);
                    switch (toolController.getMode()) {
                        // The end set by the last move is overwritten with the release position
                        // before the point is saved and recorded.
                        case 1:
                            currentPoint.setEnd(touchX, touchY);
                            imageData.savePoint(projectStore, currentPoint);
                            history.pushPoint(currentPoint, true);
                            break;
                        // touchPosition is built from the release position, so the point added
                        // here is where the finger left the image.
                        case 2:
                            imageData.addPoint(projectStore, touchPosition);
                            animation.addItem(touchPosition);
                            history.pushPoint(touchPosition, true);
                            animation.setOverlay(null);
                            break;
                        case 3:
                            toolController.setCircleVisible(false);
                            // The finished mask is stored into imageData at mask scale and saved
                            // off the main thread. History gets the snapshot taken on the down.
                            setPreviewBitmap(Toolsmotion.getMaskBitmap());
                            history.pushBitmap(brushBitmap, true);
                            break;
                        // The final rectangle is applied once more at the release position and
                        // then deactivated, so later moves cannot change it.
                        case 4:
                            toolController.selectArea(currentPoint, touchPosition, 1f / zoomView.getZoomScale());
                            toolController.setSelectionActive(false);
                            break;
                        case 5:
                            currentPoint.setEnd(touchX, touchY);
                            imageData.savePoint(projectStore, currentPoint);
                            // The whole drag goes into history as one entry, so a single undo step
                            // covers every point added during it.
                            history.pushPoints(touchPoints, true);
                            break;
                        // Same as the paint mode except for the false flag passed with the
                        // snapshot.
                        case 6:
                            toolController.setCircleVisible(false);
                            setPreviewBitmap(Toolsmotion.getMaskBitmap());
                            try {
                                history.pushBitmap(brushBitmap, false);
                            } catch (Exception e) {
                                // a failed history entry is ignored
                            }
                            break;
                        default:
                            break;
                    }
                    refreshPreview();
                    // Menu visibility follows imageData, which may have changed during the
                    // gesture.
                    setMenu(menu);
                    return true;
                }
            }
        }
        // Reached when no image is loaded, during a preview, or for an action none of the branches
        // match.
        return false;
    }

    /**
     * Builds the picture with even dimensions, cut out with the stored mask, and resized to the
     * current preview size. LoadBackgroundTask composes a background behind it.
     */
    public Bitmap retainBitmap() {
        // The longer side is kept and the shorter one scaled to match. For example, 1333x750 gives
        // w 1333, raised to 1334, and h 750. A 750x1333 picture gives w 750 and h 1334.
        int max = Math.max(imageData.getWidthImage(), imageData.getHeightImage());
        int w;
        if (imageData.getWidthImage() > imageData.getHeightImage()) {
            w = max;
        } else {
            w = Math.round((imageData.getWidthImage() / (float) imageData.getHeightImage()) * max);
        }
        if (w % 2 != 0) {
            w += 1;
        }
        int h;
        if (imageData.getWidthImage() >= imageData.getHeightImage()) {
            h = Math.round((imageData.getHeightImage() / (float) imageData.getWidthImage()) * max);
        } else {
            h = max;
        }
        if (h % 2 != 0) {
            h += 1;
        }

        final Bitmap sizedBitmap = Bitmap.createScaledBitmap(imageData.getPicture(), w, h, true);
        // Factor from the original width to the even width, such as 1334 / 1333, used to scale the
        // mask to the same size as the sized picture.
        final float iScale = w / (float) imageData.getWidthImage();

        // With no stored mask, null is passed to getMaskedPart. getResizedBitmap recycles the
        // masked bitmap it receives and returns a new one at currentBitmap's size.
        return getResizedBitmap(Utils.getMaskedPart(sizedBitmap, imageData.getMask() != null ? Bitmap.createScaledBitmap(imageData.getMask(), Math.round(imageData.getMask().getWidth() * iScale), Math.round(imageData.getMask().getHeight() * iScale), true) : null, Bitmap.Config.ARGB_8888), currentBitmap.getWidth(), currentBitmap.getHeight());
    }

    /**
     * showOverlay goes to setShowOverlay. Duration and size come from saveProject, which the settings panel has
     * set.
     */
    public void saveVideo(boolean showOverlay) {
        // Outside touches must not end the activity while an export is running. onSaveFailed turns
        // this back on.
        setFinishOnTouchOutside(false);

        // A new SavingMotion per export, configured from saveProject. The listener set below
        // decides what happens on finish or failure.
        savingMotion = new SavingMotion(this, saveProject);
        savingMotion.setDuration(saveProject.getDuration());
        savingMotion.setMaxSize(saveProject.getSize());
        savingMotion.setShowOverlay(showOverlay);


        Date date = Calendar.getInstance().getTime();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
        File folder = Utils.getStorageFolder(getResources().getString(R.string.images_folder));
        // The name is getName() followed by yyyyMMdd_HHmm and ".mp4", where HH is the 24-hour
        // clock.
        String fileOutputPath = folder.getPath() + "/" + saveProject.getName() + dateFormat.format(date) + ".mp4";
        final File finalFile = new File(fileOutputPath);

        savingMotion.setListener(new SavingMotion.SaveInterface() {
            @Override
            public void onSaveStarted(int max) {
                Log.i("PROGRESSO", "INICIOU");
            }

            // On success the activity opens ShareActivity with the file path and delete set to
            // false, then finishes.
            @Override
            public void onSaveFinished(File output) {
                savingMotion = null;
                Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                intent.putExtra("share_path", output.getAbsolutePath());
                intent.putExtra("delete", false);
                startActivity(intent);
                finish();
            }

            // The message is shown through runOnUiThread, so the toast and the outside-touch reset
            // happen on the main thread.
            @Override
            public void onSaveFailed(String message) {
                runOnUiThread(new Runnable() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        setFinishOnTouchOutside(true);
                    }
                });
            }

            @Override
            public void onFrameSaved(int progress) {

            }
        });
        // The lens mask drawable is decoded here and passed to execute with the output path and
        // this activity.
        Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.lupa_mask, null);
        // Slides the settings panel out if it is still open when the export begins.
        if (settingsLayout.getVisibility() == View.VISIBLE) {
            settingsLayout.startAnimation(slideRightAnimation);
        }
        savingMotion.execute(finalFile.getPath(), mask, this);
    }

    /**
     * Null is ignored. Otherwise the bitmap is scaled by getMaskScale into imageData, and saveSettings
     * then runs on a background task.
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // For example, a 1000x800 mask with a mask scale of 0.5 is stored as 500x400.
            // setImageData scales it back by the inverse when loading.
            imageData.setMask(Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * imageData.getMaskScale()), Math.round(bitmap.getHeight() * imageData.getMaskScale()), true));
            new SaveSettingsTask(this).execute();

        }
    }

    /**
     * A null menu is ignored, which happens when setImageData runs before the options menu is
     * created. onCreateOptionsMenu calls this again with the real menu.
     */
    public void setMenu(Menu menu) {
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.action_save);
            item.setIcon(Utils.getDrawable(this, R.drawable.ic_savee, Color.WHITE));
            item.setVisible(imageData != null);

            item = menu.findItem(R.id.action_preview);
            item.setIcon(Utils.getDrawable(this, R.drawable.play_w, Color.WHITE));
            item.setVisible(imageData != null);
        }
    }


    /**
     * Decodes the URI in two passes, bounds first and then a subsampled decode. A failure in
     * either pass falls back to photoErrorSolution, and the dialog is dismissed afterwards on both
     * paths.
     */
    public void setUri(Uri uri) {
        hasImage = false;
        history.reset();
        System.out.println("rrrrrrrrrrrrrrrrrrrrrr........" + uri);
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        // A local variable that shadows the field. The field changes only when setImageData
        // accepts the project.
        Project imageData = null;
        try {
            InputStream is = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, options);

            if (is != null) {
                is.close();
            }

            // The longer side, capped at maxSize. For example, 800x600 gives 800 and 4000x3000
            // gives 1080. It is both the sampling target and the size stored on the project.
            int length = Math.max(options.outWidth, options.outHeight);
            int max = (length > maxSize) ? maxSize : length;
            options.inSampleSize = Utils.calculateInSampleSize(options, max, max);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inDither = false;
            options.inScaled = false;
            try {
                is = getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(is, null, options);

                // The project name is the string resource plus an underscore and a random integer
                // from 0 to 999999.
                String projectName = getResources().getString(R.string.project_name) + "_" + ((int) (Math.random() * 1000000));

                int orientation = Utils.getOrientation(uri, MotionActivity.this);
                if (is != null) {
                    is.close();
                }

                // Only a positive angle from Utils.getOrientation rotates, and the rotated bitmap
                // replaces the decoded one.
                if (orientation > 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(orientation);
                    if (bitmap != null) {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                }
                if (bitmap != null) {
                    // The Project gets a mutable copy of the bitmap together with the result of
                    // savePng for the same bitmap and name.
                    imageData = new Project(projectName, bitmap.copy(Bitmap.Config.ARGB_8888, true), Utils.savePng(MotionActivity.this, bitmap, projectName));
                }

                if (imageData != null) {
                    imageData.setSize(max);
                }
                if (imageData != null) {
                    imageData.insert(projectStore);
                }
                if (imageData != null) {
                    setImageData(imageData);
                }

            } catch (Exception e) {
                @SuppressLint("ResourceType") String message = getResources().getText(R.string.load_image_fail) + "===" + e.getMessage() + "";
                Log.d("editAct", message + message);
                // A failure in the second pass also goes to the MediaStore fallback.
                photoErrorSolution(uri);
            }
        } catch (Exception e) {
            String message = getResources().getText(R.string.load_image_fail) + "==e2==" + e.getMessage();
            Log.d("editAct", message + message);
            photoErrorSolution(uri);
        }
        // Runs after either path, so the dialog opened by LoadImageTask or the background picker
        // is closed even when nothing loaded.
        progressDialog.dismiss();
    }

    /**
     * An inner class, so it reads and writes the activity's mask, background and currentBitmap
     * fields directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadBackgroundTask extends AsyncTask<Void, Void, Void> {

        private LoadBackgroundTask() {
        }

        /**
         * Runs retainBitmap on the background thread. retainBitmap reads imageData and
         * currentBitmap, so these must be set before the task starts.
         */
        public Void buildMask() {
            mask = retainBitmap();
            return null;
        }

        @Override
        public Void doInBackground(Void[] args) {
            return buildMask();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            int bgWidth = mask.getWidth();
            int bgHeight = mask.getHeight();
            // The chosen background is stretched to the masked picture's size, and the picture is
            // drawn over it at full size.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(background, bgWidth, bgHeight, true);
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.drawBitmap(mask, null, new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight()), new Paint());
            // The result is stored in the static Toolsmotion.bg field and then drawn by
            // refreshPreview.
            Toolsmotion.bg = scaledBitmap;
            refreshPreview();

            // Clicks btPreview on each tick and btPreviewHover when the timer ends, then closes the
            // background panel and the dialog.
            new CountDownTimer(1000, 900) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Toolsmotion.btPreview.performClick();
                }

                @Override
                public void onFinish() {
                    Toolsmotion.btPreviewHover.performClick();
                    findViewById(R.id.bglay).setVisibility(View.GONE);
                    progressDialog.dismiss();
                }
            }.start();

        }
    }

    /**
     * The background thread only posts a runnable. All the loading work, setUri included, runs on
     * the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadImageTask extends AsyncTask<Void, Void, Void> {

        private LoadImageTask() {
        }

        /**
         * The view work, stopPreview included, is posted to the main thread. That post is queued
         * ahead of onPostExecute, so the dialog is dismissed after setUri has run.
         */
        public Void prepareLoad() {
            runOnUiThread(new Runnable() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public void run() {
                    toolController.stopPreview();
                    zoomView.resetZoom();

                    history.reset();
                    setUri(getIntent().getData());
                    mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    // Each pinch step redraws, so the overlay and the lens follow the new zoom
                    // scale.
                    zoomView.setScaleListener(new ScaleGestureDetector.SimpleOnScaleGestureListener() {

                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            refreshPreview();
                            return super.onScale(detector);
                        }
                    });
                    // Touch handling is attached only here, after setUri, so onTouch is never
                    // called before the first load.
                    zoomView.setOnTouchListener(MotionActivity.this);
                    // Zooming the view is allowed only in mode 7. The other modes use touches for
                    // editing.
                    if (toolController.getMode() == 7) {
                        zoomView.setZoomAtivado(true);
                    } else {
                        zoomView.setZoomAtivado(false);
                    }
                }
            });
            return null;
        }

        @Override
        public Void doInBackground(Void[] args) {
            return prepareLoad();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
        }
    }

    /**
     * Static, with an explicit activity reference. It persists the settings of whatever imageData
     * holds when the task runs, off the main thread.
     */
    public static class SaveSettingsTask extends AsyncTask<Object, Object, Object> {
        @SuppressLint("StaticFieldLeak")
        public final MotionActivity activity;

        public SaveSettingsTask(MotionActivity activity) {
            this.activity = activity;
        }

        @Override
        public Object doInBackground(Object[] params) {
            activity.imageData.saveSettings(activity.projectStore);
            return null;
        }
    }

    /**
     * Bridges Toolsmotion callbacks to the activity. It is installed in onCreate and again when
     * the background picker's first item is chosen.
     */
    public static class EditorToolListener implements Toolsmotion.ToolListener {
        public final MotionActivity activity;

        public EditorToolListener(MotionActivity activity) {
            this.activity = activity;
        }

        /**
         * Settings are reloaded from the store first, so the preview uses the stored duration and
         * not an unsaved one. The zoom disabled here in mode 7 is restored by onPreviewStopped.
         */
        @Override
        public void onPreviewStarted() {
            activity.zoomView.resetZoom();
            if (activity.toolController.getMode() == 7) {
                activity.zoomView.setZoomAtivado(false);
            }
            activity.imageData.loadSettings(activity.projectStore);
            activity.toolController.setDuration(activity.imageData.getDuration());
            activity.animation.startPreview(activity.imageData.getDuration());
            if (!activity.animation.hasMovingPoint()) {
                Toast.makeText(activity, "Please Draw Motion Path With Help Of Motion Option", Toast.LENGTH_SHORT).show();
            }
            // Switches the preview item to the pause icon; onPreviewStopped switches it back to
            // play.
            if (activity.menu != null) {
                activity.menu.findItem(R.id.action_preview).setIcon(Utils.getDrawable(activity, R.drawable.pause_w, Color.WHITE));
            }
        }

        /**
         * Restarts the preview at the new duration without storing it. onDurationSelected is the
         * callback that persists.
         */
        @Override
        public void onDurationChanged(int value) {
            activity.animation.startPreview(value);
        }

        @Override
        public void onSequenceSizeChanged(int type, Bitmap bitmap) {
            if (bitmap != null) {
                // A 50-pixel strip as wide as the preview, filled black at Toolsmotion.getPreviewAlpha()
                // alpha. The icon is centred horizontally with its top at the strip's middle.
                Bitmap strip = Bitmap.createBitmap(activity.currentBitmap.getWidth(), 50, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(strip);
                canvas.drawColor(Color.argb(Toolsmotion.getPreviewAlpha(), 0, 0, 0));
                // For example, on a 1080-wide strip a 100-wide icon is drawn with its left edge at
                // 490 and its top at 25.
                canvas.drawBitmap(bitmap, strip.getWidth() / 2 - bitmap.getWidth() / 2, strip.getHeight() / 2, null);
                activity.detailImage.setImageBitmap(strip);
                // The icon strip is cleared after one second by ClearSequenceIconTask. A null
                // bitmap instead turns off view zoom and redraws.
                new Handler().postDelayed(new ClearSequenceIconTask(), 1000);
            } else {

                activity.zoomView.setZoomAtivado(false);
                activity.refreshPreview();
            }
        }

       public class ClearSequenceIconTask implements Runnable {
            @Override
            public void run() {
                activity.detailImage.setImageBitmap(null);
            }
        }

        @Override
        public void onPreviewStopped() {
            if (activity.toolController.getMode() == 7) {
                activity.zoomView.setZoomAtivado(true);
            }
            if (activity.animation != null) {
                activity.animation.stopPreview();
            }
            if (activity.menu != null) {
                activity.menu.findItem(R.id.action_preview).setIcon(Utils.getDrawable(activity, R.drawable.play_w, Color.WHITE));
            }
            activity.refreshPreview();
        }

        /**
         * The value goes to both the animation and imageData, and then saveSettings runs on imageData.
         */
        @Override
        public void onDurationSelected(int value) {
            activity.animation.startPreview(value);
            activity.imageData.setDuration(value);
            activity.imageData.saveSettings(activity.projectStore);
        }

        /**
         * Draws the brush icon centred on a transparent overlay the size of the preview, at
         * preview alpha. A null bitmap does nothing.
         */
        @Override
        public void onBrushSizeChanged(int type, Bitmap bitmap) {
            if (bitmap != null) {
                Bitmap overlay = Bitmap.createBitmap(activity.currentBitmap.getWidth(), activity.currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(overlay);
                // For example, a 200x200 icon on a 1080x1350 overlay is drawn at (440, 575).
                float left = overlay.getWidth() / 2f - bitmap.getWidth() / 2f;
                float top = overlay.getHeight() / 2f - bitmap.getHeight() / 2f;
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setFilterBitmap(true);
                paint.setAlpha(Toolsmotion.getPreviewAlpha());
                canvas.drawBitmap(bitmap, left, top, paint);
                activity.detailImage.setImageBitmap(overlay);
                new Handler().postDelayed(new ClearBrushIconTask(), 1000);
            }
        }

        public class ClearBrushIconTask implements Runnable {
            @Override
            public void run() {
                activity.detailImage.setImageBitmap(null);
            }
        }

        /**
         * Every tool-selection callback turns off view zoom except onZoomSelected, which turns it
         * on. Each one redraws so the overlay matches the new tool.
         */
        @Override
        public void onSequenceSelected() {
            activity.zoomView.setZoomAtivado(false);
            activity.refreshPreview();
        }

        @Override
        public void onStabilizeSelected() {
            activity.zoomView.setZoomAtivado(false);
            activity.refreshPreview();
        }

        @Override
        public void onZoomSelected() {
            activity.zoomView.setZoomAtivado(true);
            activity.refreshPreview();
        }

        @Override
        public void onMovementSelected() {
            activity.zoomView.setZoomAtivado(false);
            activity.refreshPreview();
        }

        @Override
        public void onMaskSelected() {
            activity.zoomView.setZoomAtivado(false);
            activity.refreshPreview();
        }

        @Override
        public void onSelectSelected() {
            activity.zoomView.setZoomAtivado(false);
            activity.refreshPreview();
        }

        @Override
        public void onEraserSelected() {
            activity.zoomView.setZoomAtivado(false);
            activity.refreshPreview();
        }

        /**
         * Selected points are removed from the store and the animation, and pushed to history as
         * one entry. The delete control is hidden and the menu refreshed even when nothing was
         * selected.
         */
        @Override
        public void onDeleteSelected() {
            List<MotionPoint> selected = activity.animation.getSelected();
            if (selected != null && !selected.isEmpty()) {
                activity.imageData.removePoints(activity.projectStore, selected);
                activity.animation.removeSelected();
                activity.history.pushPoints(selected, false);
            }
            activity.toolController.setDeleteVisible(false);
            activity.zoomView.setZoomAtivado(false);
            activity.refreshPreview();
            activity.setMenu(activity.menu);
        }
    }

    /**
     * Callback passed to Utils.checkPermissions. The background picker's first item sets it to
     * checkImage.
     */
    public interface GalleryListener {
        void openGallery();
    }

    /**
     * Decodes a file subsampled towards 1000 pixels on its longer side, then applies the EXIF
     * rotation. For example, 4000x3000 with inSampleSize 4 gives about 1000x750, and ROTATE_90
     * turns that into 750x1000.
     */
    private Bitmap getBitmap(String path) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateImageSize(options, 1000);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        try {

            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // Only the 90, 180 and 270 degree tags rotate. Any other orientation value leaves the
            // identity matrix.
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            Matrix matrix = new Matrix();
            switch (orientation){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;

                default:
                    break;
            }
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            Toast.makeText(getApplicationContext(), "Low memory", Toast.LENGTH_SHORT).show();
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return BitmapFactory.decodeFile(path, options);
        }

    }


    /**
     * Fallback for setUri. It resolves the URI to a file path through the MediaStore DATA column
     * and loads that file with getBitmap.
     */
    @SuppressLint("ResourceType")
    private void photoErrorSolution(Uri selectedImage) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        String projectName = getResources().getString(R.string.project_name) + "_" + ((int) (Math.random() * 1000000));

        int max = Math.max(options.outWidth, options.outHeight);
        if (max > maxSize) {
            max = maxSize;
        }
        String[] projection = new String[]{MediaStore.Images.Media.DATA};

        // A null cursor skips everything, so nothing is loaded and no message is shown.
        Cursor cursor = getContentResolver().query(selectedImage, projection, null, null, null);

        if (cursor != null) {
            String path = null;
            // A photo removed since it was picked gives an empty cursor, and then nothing loads.
            if (cursor.moveToFirst() && cursor.getColumnIndex(projection[0]) >= 0) {
                path = cursor.getString(cursor.getColumnIndex(projection[0]));
            }
            cursor.close();
            // The stored size is the file's capped longer side, as in setUri.
            BitmapFactory.decodeFile(path, options);
            max = Math.min(Math.max(options.outWidth, options.outHeight), maxSize);
            // A bitmap that fails to decode leaves imageData null, so the steps below are skipped.
            Bitmap bitmap = getBitmap(path);


            Project imageData;
            if (bitmap != null) {
                imageData = new Project(projectName, bitmap.copy(Bitmap.Config.ARGB_8888, true), Utils.savePng(MotionActivity.this, bitmap, projectName));
            } else {
                imageData = null;
            }


            if (imageData != null) {
                imageData.setSize(max);
            }
            if (imageData != null) {
                imageData.insert(projectStore);
            }
            if (imageData != null) {
                setImageData(imageData);
            }


        }
    }

    /**
     * Clears the editor first. If the image has no picture and loadPicture reports false, it is
     * handed to delete and the method returns with hasImage still false. Otherwise the image is
     * installed.
     */
    public void setImageData(Project imageData) {
        resetEditing();
        System.out.println("rdhdd..............777777" + imageData);

        // A project whose picture is missing and cannot be reloaded is removed from the store
        // instead of being shown.
        if (imageData.getPicture() == null && !imageData.loadPicture(this)) {
            imageData.delete(projectStore);
            return;
        }
        // The editor becomes usable only after this point: hasImage is set, the controls are
        // enabled and the toolbar is shown.
        detailImage.setClickable(false);
        this.imageData = imageData;
        hasImage = true;

        toolController.setControlsEnabled(true);
        if (imageData.getMask() != null) {
            // The second layer is scaled by the inverse of getMaskScale before it goes to the tool
            // controller, so 0.5 doubles it.
            toolController.setMaskBitmap(Bitmap.createScaledBitmap(imageData.getMask(), Math.round(imageData.getMask().getWidth()*(1f/imageData.getMaskScale())) , Math.round(imageData.getMask().getHeight()*(1f/imageData.getMaskScale())), true));
        }
        toolBar.setVisibility(View.VISIBLE);
        detailImage.setVisibility(View.VISIBLE);
        setMenu(menu);


        // A new AnimationMotion for each installed project. Its frame listener puts preview frames
        // straight into zoomView, skipping the overlay drawing in refreshPreview.
        animation = AnimationMotion.newInstance(this.imageData);
        animation.setFrameListener(new AnimationMotion.FrameListener() {
            @Override
            public void onFrame(Bitmap bitmap) {
                zoomView.setImageBitmap(bitmap);
            }
        });
        refreshPreview();
    }

}
