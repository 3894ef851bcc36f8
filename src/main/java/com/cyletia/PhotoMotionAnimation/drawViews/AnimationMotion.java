package com.cyletia.PhotoMotionAnimation.drawViews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.cyletia.PhotoMotionAnimation.Utility.Mesh;
import com.cyletia.PhotoMotionAnimation.Utility.MotionPoint;
import com.cyletia.PhotoMotionAnimation.Utility.Project;
import com.cyletia.PhotoMotionAnimation.Utility.Triangle;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's model of the current project: its points in a mesh over the picture, the editor
 * picture with the mesh, arrows and points drawn on it, and the looping preview.
 */
public class AnimationMotion {
    private static AnimationMotion current;
    private final Project project;
    private final Mesh mesh;
    private MotionPoint overlay;
    private FrameListener frameListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable previewTick;

    public interface FrameListener {
        void onFrame(Bitmap bitmap);
    }

    public interface PointVisitor {
        void visit(MotionPoint item);
    }

    private AnimationMotion(Project project) {
        this.project = project;
        this.mesh = new Mesh(project.getPicture());
        for (MotionPoint p : project.getPoints()) {
            mesh.addPoint(p);
        }
    }

    /**
     * Makes the model of the project and makes it the current one.
     */
    public static AnimationMotion newInstance(Project project) {
        if (current != null) {
            current.stopPreview();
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

    public void addItem(MotionPoint item) {
        mesh.addPoint(item);
    }

    public boolean contains(MotionPoint item) {
        return mesh.getPoints().contains(item);
    }

    public void forEachItem(PointVisitor visitor) {
        for (MotionPoint p : mesh.getPoints()) {
            visitor.visit(p);
        }
    }

    public boolean hasSelection() {
        return !getSelected().isEmpty();
    }

    public List<MotionPoint> getSelected() {
        List<MotionPoint> selected = new ArrayList<>();
        for (MotionPoint p : mesh.getPoints()) {
            if (p.isSelected()) {
                selected.add(p);
            }
        }
        return selected;
    }

    public void removeSelected() {
        mesh.removePoints(getSelected());
    }

    public void setOverlay(MotionPoint anchor) {
        this.overlay = anchor;
    }

    /**
     * The editor picture: the project picture (or the chosen background) with the mesh, every
     * arrow and every point, all drawn at a size that suits the zoom. plain leaves the marks off.
     */
    public Bitmap getEditorBitmap(boolean plain, float zoom) {
        Bitmap base = Toolsmotion.bg != null ? Toolsmotion.bg : project.getPicture();
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        if (plain) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        for (Triangle cell : mesh.getCells()) {
            cell.drawCell(canvas, zoom);
        }
        for (MotionPoint p : mesh.getPoints()) {
            if (!p.isFixed()) {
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
    public void startPreview(final int durationMs) {
        stopPreview();
        final Bitmap picture = getEditorBitmap(true, 1f);
        final Bitmap mask = Toolsmotion.getMaskBitmap();
        final Mesh previewMesh = new Mesh(Utils.getUnmaskedPart(picture, mask, Bitmap.Config.ARGB_8888));
        for (MotionPoint p : mesh.getPoints()) {
            previewMesh.addPoint(p.scale(1f));
        }
        final Bitmap still = previewMesh.renderBitmap(Bitmap.Config.ARGB_8888);
        new Canvas(still).drawBitmap(Utils.getMaskedPart(picture, mask, Bitmap.Config.ARGB_8888), 0, 0, null);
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
                    frameListener.onFrame(frame);
                }
                handler.postDelayed(this, 1000 / 30);
            }
        };
        handler.post(previewTick);
    }

    public void stopPreview() {
        if (previewTick != null) {
            handler.removeCallbacks(previewTick);
            previewTick = null;
        }
    }

    public void setFrameListener(FrameListener listener) {
        this.frameListener = listener;
    }

    /**
     * True when at least one point moves (has an arrow rather than being an anchor).
     */
    public boolean hasMovingPoint() {
        for (MotionPoint p : mesh.getPoints()) {
            if (!p.isFixed()) {
                return true;
            }
        }
        return false;
    }
}
