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

import androidx.annotation.RequiresApi;

import com.cyletia.PhotoMotionAnimation.Utility.Mesh;
import com.cyletia.PhotoMotionAnimation.Utility.MotionPoint;
import com.cyletia.PhotoMotionAnimation.Utility.Project;

import java.io.File;

/**
 * Renders the motion picture to a 30 fps video on a background thread. It reports progress through
 * a ProgressDialog and SaveInterface, then registers the file with MediaStore.
 */
public class SavingMotion extends AsyncTask<Object, Integer, Object> {
    @SuppressLint("StaticFieldLeak")
    private Context ctx;
    private int durationMs = 2000;
    private int frameCount;
    private SaveInterface listener;
    private int maxSize;
    private File outputFile;
    private final Project source;
    private boolean dialogVisible = false;
    private boolean showOverlay = true;
    private ProgressDialog progressDialog;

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

    /**
     * Call this before execute(), because frameCount is derived from durationMs in onPreExecute.
     */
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
        // Gives 30 frames per second of duration, e.g. 2000 ms gives 60 frames.
        this.frameCount = Math.round(((float) this.durationMs) * 30.0f / 1000.0f);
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
            // Frame indices start at zero, so the last of 60 frames shows (59+1)/60 = 100%.
            this.progressDialog.setProgress(Math.round((((float) (values[0] + 1)) / ((float) this.frameCount)) * 100.0f));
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
        // params[0] is the output path and params[1] the watermark bitmap. Any existing file at
        // that path is deleted first.
        String imagePath = (String) params[0];
        Bitmap watermark = (Bitmap) params[1];
        this.outputFile = new File(imagePath);
        if (this.outputFile.exists()) {
            boolean bol3 = this.outputFile.delete();
            System.out.println(bol3);
        }
        try {
            Bitmap resizedbackground1;
            int width = 0;
            // The longer side becomes maxSize and the shorter one keeps the aspect ratio. A square
            // image gets maxSize on both sides.
            if (this.source.getWidthImage() > this.source.getHeightImage()) {
                width = maxSize;
            } else {
                width = Math.round(((float) this.maxSize) * (((float) this.source.getWidthImage()) / ((float) this.source.getHeightImage())));
            }
            // Both sides are kept even, e.g. a 1000x1401 source with maxSize 1080 gives 771, which
            // is raised to 772.
            if (width % 2 != 0) {
                width++;
            }

            int height = 0;

            if (this.source.getWidthImage() < this.source.getHeightImage()) {
                height = maxSize;
            } else {
                height = Math.round(((float) this.maxSize) * (((float) this.source.getHeightImage()) / ((float) this.source.getWidthImage())));
            }
            if (height % 2 != 0) {
                height++;
            }
            GlsMotion video = new GlsMotion(this.outputFile, width, height, 30.0f, this.durationMs);
            float logoRatio = ((float) watermark.getHeight()) / ((float) watermark.getWidth());
            // The logo is 15% of the longer side but never under 80 px, e.g. 720 gives 108 and 480
            // gives 80. Its height follows the watermark's ratio.
            float maxImageSize = ((float) (width > height ? width : height)) * 0.15f;

            if (maxImageSize < 80.0f) {
                maxImageSize = 80.0f;
            }

            Bitmap logoBitmap = Bitmap.createScaledBitmap(watermark, Math.round(maxImageSize), Math.round(((float) (
                    maxImageSize)) * logoRatio), true);

            Paint P1 = new Paint(Paint.FILTER_BITMAP_FLAG);
            P1.setFilterBitmap(true);

            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setFilterBitmap(true);
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(Color.WHITE);
            paint.setShader(new LinearGradient(0, logoBitmap.getHeight(), width / 2, logoBitmap.getHeight(), Color.WHITE, Color.argb(0, 255, 255, 255), Shader.TileMode.CLAMP));

            System.out.println("edede......." + this.source.getPicture() + "-----" + width + "----" + height);
             resizedbackground1 = Bitmap.createScaledBitmap(this.source.getPicture(), width, height, true);

            if(Toolsmotion.bg != null){
                // getResizedBitmap recycles the bitmap it is given, so Toolsmotion.bg cannot be
                // drawn again after this.
                resizedbackground1 = getResizedBitmap(Toolsmotion.bg, resizedbackground1.getWidth(), resizedbackground1.getHeight());
            }
            // The same ratio scales bitmap2 and every MotionPoint, so they line up with the resized
            // background.
            float scaleBackgroundRatio = ((float) width) / ((float) this.source.getWidthImage());


            Bitmap resizedbackground2 = null;
            if(this.source.getMask() != null){
                resizedbackground2 = Bitmap.createScaledBitmap(this.source.getMask(), Math.round(this.source.getMask().getWidth() * scaleBackgroundRatio),
                    Math.round(this.source.getMask().getHeight() * scaleBackgroundRatio), true);
            }
            // This is the background with bitmap2's opaque area cut out.
            Mesh mesh = new Mesh(Utils.getUnmaskedPart(resizedbackground1, resizedbackground2, Bitmap.Config.ARGB_8888));
            for (MotionPoint point : this.source.getPoints()) {
                mesh.addPoint(point.scale(scaleBackgroundRatio));
            }
            mesh.setBitmap(Utils.getUnmaskedPart(resizedbackground1,resizedbackground2, Bitmap.Config.ARGB_8888));

            Paint drawingPaintPendsUshape = new Paint(Paint.FILTER_BITMAP_FLAG);
            // The overlay is mesh's bitmap with the part of the background under bitmap2's opaque
            // area drawn on top.
            Bitmap   overlayBitmap = Bitmap.createBitmap(mesh.renderBitmap(Bitmap.Config.ARGB_8888));
            new Canvas(overlayBitmap).drawBitmap(Utils.getMaskedPart(resizedbackground1,resizedbackground2, Bitmap.Config.ARGB_8888), 0,  0, drawingPaintPendsUshape);
            Bitmap senddentwork = Utils.getMaskedPart(resizedbackground1,resizedbackground2, Bitmap.Config.ARGB_8888);

            Paint ss = new Paint(Paint.FILTER_BITMAP_FLAG);
            ss.setFilterBitmap(true);
            ss.setAntiAlias(true);

            // finalBitmap is never cleared. The background is drawn once here, and each frame is
            // painted over the previous one.
            Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas finalcanvas = new Canvas(finalBitmap);
            finalcanvas.drawBitmap(resizedbackground1, 0, 0, ss);
            int i = 0;
            System.out.println("vdhgscvhgdvcs     1111111      " + this.frameCount);
            while (i < this.frameCount) {

                // Frame i plays at i*1000/30 ms. The second render runs half a duration ahead,
                // wrapped, e.g. 1500 ms of 2000 gives 500 ms.
                float playTimeMs = (((float) i) * 1000.0f) / 30.0f;
                Bitmap frame =  FramingMotion.getInstance().renderTransition( mesh, this.durationMs, playTimeMs, Bitmap.Config.ARGB_8888);
                float reversePlayTimeMs = ((this.durationMs / 2.0f) + playTimeMs) % ((float) this.durationMs);
                Bitmap reverseFrame = FramingMotion.getInstance().renderTransition(mesh,this.durationMs, reversePlayTimeMs,Bitmap.Config.ARGB_8888);

                int alpha = FramingMotion.getInstance().computeAlpha(this.durationMs, playTimeMs);
                ss.setAlpha(alpha);
                finalcanvas.drawBitmap(frame, 0, 0, ss);

                int reverseAlpha = FramingMotion.getInstance().computeAlpha(this.durationMs, reversePlayTimeMs);
                System.out.println("aaaaaaaaaa        ############      " + reverseAlpha);
                ss.setAlpha(reverseAlpha);
                finalcanvas.drawBitmap(reverseFrame, 0, 0, ss);

                // ss still carries reverseAlpha, so the overlay and logo are drawn at that alpha.
                // The band behind the logo is drawn with the white gradient paint.
                finalcanvas.drawBitmap(overlayBitmap, 0, 0, ss);
                System.out.println("aaaaaaaaaa        @@@@@@@@@@@@@@@       " + this.showOverlay + "-----------" + logoBitmap);
                if (this.showOverlay) {
                    // The logo is inset by 10% of its width. The band behind it spans the full
                    // width, held in finaly, with 5 px above and below the logo.
                    float finalx = maxImageSize * 0.1f;
                    float finaly = ((float) (width));
                    finalcanvas.drawRect(0.0f, finalx - 5.0f, finaly, finalx + ((float) logoBitmap.getHeight()) + 5.0f, paint);

                    finalcanvas.drawBitmap(logoBitmap, finalx, finalx, ss);
                }
                video.saveAsVideo(finalBitmap);

                publishProgress(new Integer[]{i, this.frameCount});
                i++;
            }


            boolean b1 = video.finish();

            ContentValues values = new ContentValues(3);
            values.put("title", this.source.getName());
            values.put("mime_type", "video/mp4");
            values.put("_data", this.outputFile.getAbsolutePath());
            // Registers the file in the shared video collection by its path so galleries can list
            // it.
            this.ctx.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            // With a listener set, the error is reported and the task cancelled, so onCancelled
            // runs instead of onPostExecute and the listener also receives "Cancelado". Without a
            // listener, onPostExecute still reports outputFile.
            if (this.listener != null) {
                this.listener.onSaveFailed(e.getMessage());
                cancel(true);
            }
        }
        return null;
    }

    /**
     * Scales bm to exactly newWidth x newHeight, ignoring aspect ratio, and recycles bm. Callers
     * must not use bm afterwards.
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
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this.ctx);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setProgress(0);
            this.progressDialog.setMax(100);
            this.progressDialog.setTitle("Creating Motion Picture...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            if (this.progressDialog.getWindow() != null) {
                // 32 is FLAG_NOT_TOUCH_MODAL and 128 is FLAG_KEEP_SCREEN_ON, so the screen stays
                // on while frames are encoded.
                this.progressDialog.getWindow().addFlags(32);
                this.progressDialog.getWindow().addFlags(128);
            }
        }
        this.progressDialog.show();
    }
}
