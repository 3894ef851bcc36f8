package com.cyletia.PhotoMotionAnimation.drawViews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.cyletia.PhotoMotionAnimation.Utility.Utility1;
import com.cyletia.PhotoMotionAnimation.Utility.Utility2;
import com.cyletia.PhotoMotionAnimation.Utility.Utility3;
import com.cyletia.PhotoMotionAnimation.Utility.Utility4;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's model of the current project: its points in a mesh over the picture, the editor
 * picture with the mesh, arrows and points drawn on it, and the looping preview.
 */
public class AnimationMotion {
    private static AnimationMotion current;
    private final Utility3 project;
    private final Utility1 mesh;
    private Utility2 overlay;
    private AminInterface1 frameListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable previewTick;

    public interface AminInterface1 {
        void AminInterfaceMethod1(Bitmap bitmap);
    }

    public interface AminInterface2 {
        void AminInterfaceMethod2(Utility2 item);
    }

    private AnimationMotion(Utility3 project) {
        this.project = project;
        this.mesh = new Utility1(project.getBitmap3());
        for (Utility2 p : project.getList()) {
            mesh.addCell(p);
        }
    }

    /**
     * Makes the model of the project and makes it the current one.
     */
    public static AnimationMotion animmotion2(Utility3 project) {
        if (current != null) {
            current.animMethod3();
        }
        current = new AnimationMotion(project);
        return current;
    }

    public static AnimationMotion peekInstance() {
        return current;
    }

    public static int getBitmapWidth() {
        return current.project.getWidthImage();
    }

    public static int getBitmapHeight() {
        return current.project.getHeightImage();
    }

    public void addItem(Utility2 item) {
        mesh.addCell(item);
    }

    public boolean amGetBool(Utility2 item) {
        return mesh.getPoints().contains(item);
    }

    public void forEachItem(AminInterface2 visitor) {
        for (Utility2 p : mesh.getPoints()) {
            visitor.AminInterfaceMethod2(p);
        }
    }

    public boolean getBoolean() {
        return !getList1().isEmpty();
    }

    public List<Utility2> getList1() {
        List<Utility2> selected = new ArrayList<>();
        for (Utility2 p : mesh.getPoints()) {
            if (p.isSelected()) {
                selected.add(p);
            }
        }
        return selected;
    }

    public void method4() {
        mesh.removeCells(getList1());
    }

    public void setOverlay(Utility2 anchor) {
        this.overlay = anchor;
    }

    /**
     * The editor picture: the project picture (or the chosen background) with the mesh, every
     * arrow and every point, all drawn at a size that suits the zoom. plain leaves the marks off.
     */
    public Bitmap amGetBitmap(boolean plain, float zoom) {
        Bitmap base = Toolsmotion.bg != null ? Toolsmotion.bg : project.getBitmap3();
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        if (plain) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        for (Utility4 cell : mesh.getCells()) {
            cell.method1(canvas, zoom);
        }
        for (Utility2 p : mesh.getPoints()) {
            if (!p.isHighlighted()) {
                p.drawArrow(canvas, 255, zoom);
            }
            p.drawPoint(canvas, 255, zoom);
        }
        if (overlay != null) {
            overlay.drawPoint(canvas, 255, zoom);
        }
        return result;
    }

    /**
     * (Re)starts the looping preview at the given loop duration. Frames are made as SavingMotion
     * makes them, at the editor picture's size: the picture with the mask cut out is warped by a
     * copy of the mesh, two passes half a loop apart are blended, and the frozen cells and the
     * masked part are drawn over them.
     */
    public void animMethod2(final int durationMs) {
        animMethod3();
        final Bitmap picture = amGetBitmap(true, 1f);
        final Bitmap mask = Toolsmotion.getBit1();
        final Utility1 previewMesh = new Utility1(Utils.getBitmap3(picture, mask, Bitmap.Config.ARGB_8888));
        for (Utility2 p : mesh.getPoints()) {
            previewMesh.addCell(p.scale(1f));
        }
        final Bitmap still = previewMesh.renderBitmap(Bitmap.Config.ARGB_8888);
        new Canvas(still).drawBitmap(Utils.getBitmap1(picture, mask, Bitmap.Config.ARGB_8888), 0, 0, null);
        final long start = SystemClock.uptimeMillis();
        previewTick = new Runnable() {
            @Override
            public void run() {
                float playTimeMs = (SystemClock.uptimeMillis() - start) % durationMs;
                float reversePlayTimeMs = (durationMs / 2.0f + playTimeMs) % durationMs;
                FramingMotion framing = FramingMotion.getInstance();
                Bitmap frame = picture.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(frame);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                paint.setAlpha(framing.computeAlpha(durationMs, playTimeMs));
                canvas.drawBitmap(framing.renderTransition(previewMesh, durationMs, playTimeMs, Bitmap.Config.ARGB_8888), 0, 0, paint);
                paint.setAlpha(framing.computeAlpha(durationMs, reversePlayTimeMs));
                canvas.drawBitmap(framing.renderTransition(previewMesh, durationMs, reversePlayTimeMs, Bitmap.Config.ARGB_8888), 0, 0, paint);
                canvas.drawBitmap(still, 0, 0, null);
                if (frameListener != null) {
                    frameListener.AminInterfaceMethod1(frame);
                }
                handler.postDelayed(this, 1000 / 30);
            }
        };
        handler.post(previewTick);
    }

    public void animMethod3() {
        if (previewTick != null) {
            handler.removeCallbacks(previewTick);
            previewTick = null;
        }
    }

    public void animMethod5(AminInterface1 listener) {
        this.frameListener = listener;
    }

    /**
     * True when at least one point moves (has an arrow rather than being an anchor).
     */
    public boolean animMethod7() {
        for (Utility2 p : mesh.getPoints()) {
            if (!p.isHighlighted()) {
                return true;
            }
        }
        return false;
    }
}
