package com.cyletia.PhotoMotionAnimation.drawViews;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.cyletia.PhotoMotionAnimation.Utility.Utility1;
import com.cyletia.PhotoMotionAnimation.Utility.Utility2;
import com.cyletia.PhotoMotionAnimation.Utility.Utility4;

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
    public Bitmap renderTransition(Utility1 mesh, int durationMs, float playTimeMs, Bitmap.Config config) {
        float t = playTimeMs / durationMs;
        for (Utility2 p : mesh.getPoints()) {
            if (!p.isHighlighted()) {
                p.setCurrentPosition(p.getFloat3() + (p.getEndX() - p.getFloat3()) * t,
                        p.getFloat6() + (p.getEndY() - p.getFloat6()) * t);
            }
        }
        Bitmap frame = Bitmap.createBitmap(mesh.getBitmap().getWidth(), mesh.getBitmap().getHeight(), config);
        Canvas canvas = new Canvas(frame);
        for (Utility4 cell : mesh.getCells()) {
            cell.method1(canvas, config);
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
