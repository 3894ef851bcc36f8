package com.cyletia.PhotoMotionAnimation.drawViews;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.cyletia.PhotoMotionAnimation.Utility.Mesh;
import com.cyletia.PhotoMotionAnimation.Utility.MotionPoint;
import com.cyletia.PhotoMotionAnimation.Utility.Triangle;

/**
 * Makes the frames of the loop from a mesh: moving points slide from their start along their
 * arrow, fixed points stay, and every cell is warped to its vertices' current positions.
 */
public class FramingMotion {
    private static FramingMotion instance;

    public static FramingMotion getInstance() {
        if (instance == null) {
            instance = new FramingMotion();
        }
        return instance;
    }

    /**
     * The frame at playTimeMs of a loop of durationMs: a moving point has covered
     * playTimeMs / durationMs of its arrow.
     */
    public Bitmap renderTransition(Mesh mesh, int durationMs, float playTimeMs, Bitmap.Config config) {
        float t = playTimeMs / durationMs;
        for (MotionPoint p : mesh.getPoints()) {
            if (!p.isFixed()) {
                p.setCurrentPosition(p.getStartX() + (p.getEndX() - p.getStartX()) * t,
                        p.getStartY() + (p.getEndY() - p.getStartY()) * t);
            }
        }
        Bitmap frame = Bitmap.createBitmap(mesh.getBitmap().getWidth(), mesh.getBitmap().getHeight(), config);
        Canvas canvas = new Canvas(frame);
        for (Triangle cell : mesh.getCells()) {
            cell.drawTexture(canvas, config);
        }
        return frame;
    }

    /**
     * 0 at both ends of the loop and 255 at its middle, rising and falling evenly, so two passes
     * half a loop apart always add up to 255 and the loop has no seam.
     */
    public int computeAlpha(int durationMs, float playTimeMs) {
        float t = (playTimeMs % durationMs) / durationMs;
        return Math.round(255f * (1f - Math.abs(2f * t - 1f)));
    }
}
