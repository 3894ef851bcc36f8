/*
 * Renders a looping motion video from a Project as an AsyncTask. onPreExecute turns durationMs
 * into a 30 fps frameCount, tells the listener and shows a progress dialog. doInBackground sizes
 * the output from maxSize, builds a Mesh from the background with the mask's area cut out and the
 * scaled points, then draws each frame onto one reused canvas: two renderTransition layers half a
 * cycle apart, the overlay, and optionally a logo band. Each frame goes to a VideoWriter, and the
 * file is then registered in MediaStore. setDuration and setMaxSize only take effect if called
 * before execute, because both values are read once the task starts.
 */
package com.cyletia.PhotoMotionAnimation.drawViews;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import com.cyletia.PhotoMotionAnimation.Utility.Mesh;
import com.cyletia.PhotoMotionAnimation.Utility.MotionPoint;
import com.cyletia.PhotoMotionAnimation.Utility.Project;

import java.io.File;

public class SavingMotion extends AsyncTask<Object, Integer, Object> {
    /**
     * ctx is used both to build the progress dialog and, after encoding, to reach the content
     * resolver; setContext replaces it.
     */
    @SuppressLint("StaticFieldLeak")
    private Context ctx;
    /**
     * The default of 2000 ms gives round(2000 * 30 / 1000) = 60 frames.
     */
    private int durationMs = 2000;
    private int frameCount;
    private SaveInterface listener;
    /**
     * maxSize is the length of the output's longer side; it defaults to the source image's longer
     * side.
     */
    private int maxSize;
    private File outputFile;
    private final Project source;
    private boolean dialogVisible = false;
    private boolean showOverlay = true;
    private ProgressDialog progressDialog;

    /**
     * onSaveStarted receives frameCount, onFrameSaved a 1-based frame number, onSaveFinished the
     * output file, and onSaveFailed a message.
     */
    public interface SaveInterface {
        void onSaveStarted(int i);

        void onSaveFinished(File file);

        void onSaveFailed(String str);

        void onFrameSaved(int i);
    }

    public SavingMotion(Context ctx, Project source) {
        this.ctx = ctx;
        this.source = source;
        this.maxSize = Math.max(source.getWidthImage(), source.getHeightImage());
    }

    public void setContext(Context context) {
        this.ctx = context;
    }

    public void setShowOverlay(boolean showOverlay) {
        System.out.println("rrrr..............." + showOverlay);
        this.showOverlay = showOverlay;
    }

    public void setDuration(int timeMs) {
        this.durationMs = timeMs;
    }

    public void setMaxSize(int newSize) {
        this.maxSize = newSize;
    }

    public boolean isDialogVisible() {
        return this.dialogVisible;
    }

    public void setListener(SaveInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // frameCount is derived here rather than in doInBackground, so the listener and the loop
        // both see the same count.
        this.frameCount = Math.round(this.durationMs * 30.0f / 1000.0f);
        if (this.listener != null) {
            this.listener.onSaveStarted(this.frameCount);
        }
        showDialogue();
        this.dialogVisible = true;
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (this.progressDialog != null) {
            // values[0] is the 0-based frame index, so frame index 29 of 60 gives round(30 / 60 *
            // 100) = 50, which matches the dialog's max of 100.
            this.progressDialog.setProgress(Math.round(((values[0] + 1) / (float) this.frameCount) * 100.0f));
        }
        if (this.listener != null) {
            this.listener.onFrameSaved(values[0] + 1);
            Log.w("------INFO", "SALVANDO FRAME " + (values[0] + 1) + " DE " + values[1]);
        }
    }

    @Override
    public void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // Clearing the reference makes a later showDialogue call build a new dialog.
        this.progressDialog = null;
        this.dialogVisible = false;
        if (this.listener != null) {
            this.listener.onSaveFinished(this.outputFile);
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        this.dialogVisible = false;
        if (this.listener != null) {
            this.listener.onSaveFailed("Cancelado");
        }
    }

    @Override
    @RequiresApi(api = 18)
    public Object doInBackground(Object... params) {
        // Callers must pass the output path first and the watermark bitmap second.
        String imagePath = (String) params[0];
        Bitmap watermark = (Bitmap) params[1];
        this.outputFile = new File(imagePath);
        // An existing file at the path is deleted before the writer opens it; the result of the
        // delete is only printed.
        if (this.outputFile.exists()) {
            System.out.println(this.outputFile.delete());
        }
        try {
            Bitmap background;
            int width = 0;
            // Example: a 1200x800 source with maxSize 1200 gives width 1200 and height round(1200
            // * 800 / 1200) = 800. An 800x1200 source with maxSize 1001 gives width round(1001 *
            // 0.6667) = 667, which is bumped to 668, and height 1001, bumped to 1002.
            if (this.source.getWidthImage() > this.source.getHeightImage()) {
                width = maxSize;
            } else {
                width = Math.round(this.maxSize * (this.source.getWidthImage() / (float) this.source.getHeightImage()));
            }
            // Both sides are rounded up to even numbers before they reach VideoWriter.
            if (width % 2 != 0) {
                width++;
            }

            int height = 0;

            // A square source takes the else branch on both axes, so each side becomes
            // round(maxSize * 1) = maxSize.
            if (this.source.getWidthImage() < this.source.getHeightImage()) {
                height = maxSize;
            } else {
                height = Math.round(this.maxSize * (this.source.getHeightImage() / (float) this.source.getWidthImage()));
            }
            if (height % 2 != 0) {
                height++;
            }
            VideoWriter video = new VideoWriter(this.outputFile, width, height, 30.0f, this.durationMs);
            float logoRatio = watermark.getHeight() / (float) watermark.getWidth();
            // The logo is 15% of the longer side but never under 80 px; for example, a 400 px side
            // gives 60, which is raised to 80.
            float maxImageSize = (width > height ? width : height) * 0.15f;

            if (maxImageSize < 80.0f) {
                maxImageSize = 80.0f;
            }

            // The logo is scaled to maxImageSize wide, and its height keeps the watermark's aspect
            // ratio.
            Bitmap logoBitmap = Bitmap.createScaledBitmap(watermark, Math.round(maxImageSize), Math.round(maxImageSize * logoRatio), true);

            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setFilterBitmap(true);
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(Color.WHITE);
            // Both gradient points share the same y, so the gradient runs horizontally: opaque
            // white at x = 0, fading to transparent at width / 2. CLAMP leaves everything to the
            // right of that point transparent.
            paint.setShader(new LinearGradient(0, logoBitmap.getHeight(), width / 2, logoBitmap.getHeight(), Color.WHITE, Color.argb(0, 255, 255, 255), Shader.TileMode.CLAMP));

            System.out.println("edede......." + this.source.getPicture() + "-----" + width + "----" + height);
             background = Bitmap.createScaledBitmap(this.source.getPicture(), width, height, true);

            if(Toolsmotion.bg != null){
                // When Toolsmotion.bg is set, it replaces the scaled picture and is stretched to
                // width x height; getResizedBitmap recycles the bitmap it is given.
                background = getResizedBitmap(Toolsmotion.bg, background.getWidth(), background.getHeight());
            }
            // The same ratio scales the mask and every MotionPoint, so they line up with the resized
            // background.
            float scaleBackgroundRatio = width / (float) this.source.getWidthImage();


            Bitmap resizedMask = null;
            if(this.source.getMask() != null){
                resizedMask = Bitmap.createScaledBitmap(this.source.getMask(), Math.round(this.source.getMask().getWidth() * scaleBackgroundRatio),
                    Math.round(this.source.getMask().getHeight() * scaleBackgroundRatio), true);
            }
            // This is the background with the mask's opaque area cut out.
            Mesh mesh = new Mesh(Utils.getUnmaskedPart(background, resizedMask, Bitmap.Config.ARGB_8888));
            for (MotionPoint point : this.source.getPoints()) {
                // Each point is scaled by the same ratio as the background before it reaches the
                // mesh.
                mesh.addPoint(point.scale(scaleBackgroundRatio));
            }
            mesh.setBitmap(Utils.getUnmaskedPart(background,resizedMask, Bitmap.Config.ARGB_8888));

            Paint overlayPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // The overlay is mesh's bitmap with the part of the background under the mask's opaque
            // area drawn on top.
            Bitmap   overlayBitmap = Bitmap.createBitmap(mesh.renderBitmap(Bitmap.Config.ARGB_8888));
            new Canvas(overlayBitmap).drawBitmap(Utils.getMaskedPart(background,resizedMask, Bitmap.Config.ARGB_8888), 0,  0, overlayPaint);

            Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            framePaint.setFilterBitmap(true);
            framePaint.setAntiAlias(true);

            // The background is drawn only once. Nothing clears the canvas inside the loop, so
            // each frame paints over the pixels left by the previous one.
            Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas finalCanvas = new Canvas(finalBitmap);
            finalCanvas.drawBitmap(background, 0, 0, framePaint);
            int i = 0;
            System.out.println("vdhgscvhgdvcs     1111111      " + this.frameCount);
            while (i < this.frameCount) {

                // Frame i sits at i / 30 seconds; for example, i = 45 gives 1500 ms.
                float playTimeMs = (i * 1000.0f) / 30.0f;
                Bitmap frame =  FramingMotion.getInstance().renderTransition( mesh, this.durationMs, playTimeMs, Bitmap.Config.ARGB_8888);
                // The second layer runs half a duration ahead and wraps around: with 2000 ms and
                // playTimeMs 1500 it gives (1000 + 1500) % 2000 = 500.
                float reversePlayTimeMs = ((this.durationMs / 2.0f) + playTimeMs) % this.durationMs;
                Bitmap reverseFrame = FramingMotion.getInstance().renderTransition(mesh,this.durationMs, reversePlayTimeMs,Bitmap.Config.ARGB_8888);

                // The alpha for each layer comes from FramingMotion for that layer's own time, so
                // the two layers are weighted separately.
                int alpha = FramingMotion.getInstance().computeAlpha(this.durationMs, playTimeMs);
                framePaint.setAlpha(alpha);
                finalCanvas.drawBitmap(frame, 0, 0, framePaint);

                int reverseAlpha = FramingMotion.getInstance().computeAlpha(this.durationMs, reversePlayTimeMs);
                System.out.println("aaaaaaaaaa        ############      " + reverseAlpha);
                framePaint.setAlpha(reverseAlpha);
                finalCanvas.drawBitmap(reverseFrame, 0, 0, framePaint);

                // framePaint still carries reverseAlpha, so the overlay and logo are drawn at that alpha.
                // The band behind the logo is drawn with the white gradient paint.
                finalCanvas.drawBitmap(overlayBitmap, 0, 0, framePaint);
                System.out.println("aaaaaaaaaa        @@@@@@@@@@@@@@@       " + this.showOverlay + "-----------" + logoBitmap);
                if (this.showOverlay) {
                    // The logo is inset by 10% of its width. The band behind it spans the full
                    // width, held in bandWidth, with 5 px above and below the logo.
                    float logoInset = maxImageSize * 0.1f;
                    float bandWidth = width;
                    finalCanvas.drawRect(0.0f, logoInset - 5.0f, bandWidth, logoInset + logoBitmap.getHeight() + 5.0f, paint);

                    finalCanvas.drawBitmap(logoBitmap, logoInset, logoInset, framePaint);
                }
                // The same finalBitmap is handed to the writer for every frame.
                video.saveAsVideo(finalBitmap);

                // The frame index and total become values[0] and values[1] in onProgressUpdate.
                publishProgress(new Integer[]{i, this.frameCount});
                i++;
            }


            // finish runs only after every frame has been written; an exception skips it and jumps
            // to the catch.
            video.finish();

            // Three entries are stored: the project name as the title, the MP4 mime type, and the
            // absolute file path.
            ContentValues values = new ContentValues(3);
            values.put("title", this.source.getName());
            values.put("mime_type", "video/mp4");
            values.put("_data", this.outputFile.getAbsolutePath());
            this.ctx.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute. Without a
            // listener the task is not cancelled, so onPostExecute still runs and no failure is
            // reported.
            if (this.listener != null) {
                this.listener.onSaveFailed(e.getMessage());
                cancel(true);
            }
        }
        return null;
    }

    /**
     * Scales bm to exactly newWidth x newHeight, ignoring its aspect ratio, and then recycles bm,
     * so the caller must not use the source bitmap afterwards.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / ((float) width);
        float scaleHeight = ((float) newHeight) / ((float) height);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        bm.recycle();
        return resizedBitmap;
    }

    public void showDialogue() {
        // The dialog is built once and reused on later calls, until onPostExecute clears it.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this.ctx);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog is not cancelable, so the back key cannot dismiss it while encoding runs.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setProgress(0);
            this.progressDialog.setMax(100);
            this.progressDialog.setTitle("Creating Motion Picture...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            if (this.progressDialog.getWindow() != null) {
                // The screen stays on while frames are encoded.
                this.progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                this.progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        this.progressDialog.show();
    }
}
