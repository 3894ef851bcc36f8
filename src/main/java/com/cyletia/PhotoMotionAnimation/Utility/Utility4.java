package com.cyletia.PhotoMotionAnimation.Utility;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cyletia.PhotoMotionAnimation.drawViews.Toolsmotion;

import java.util.ArrayList;

public class Utility4 implements Cloneable {
    private Utility2 vertexA;
    private Utility2 vertexB;
    private Utility2 vertexC;

    private Bitmap sourceBitmap;
    private BitmapShader bitmapShader;
    private Paint texturePaint = new Paint(1);
    private Paint bitmapPaint = new Paint(2);
    private Bitmap textureBitmap;
    private float maxX;
    private float maxY;
    private float minX;
    private float minY;
    private Paint edgePaint;

    private static float edgeStrokeWidth = 0.8f;
    public static float uflo41 = 8.0f;
    private Path fillPath;
    private Paint outlinePaint;
    private boolean suppressFill = false;

    public boolean getBoolu4() {
        return this.vertexA.isHighlighted() && this.vertexB.isHighlighted() && this.vertexC.isHighlighted();
    }

    /**
     * Point-in-triangle test: inside when all three cross products share a sign, so it works for
     * either winding order. A zero result counts as non-negative.
     */
    public boolean isInside(Utility2 point) {
        boolean z = false;
        boolean z2 = crossProduct(point, this.vertexA, this.vertexB) < 0.0f;
        boolean z3 = crossProduct(point, this.vertexB, this.vertexC) < 0.0f;
        if (z2 != z3) {
            return false;
        }
        if (z3 == (crossProduct(point, this.vertexC, this.vertexA) < 0.0f)) {
            z = true;
        }
        return z;
    }

    /**
     * 2D cross product of (point - vertex2) and (vertex1 - vertex2). Its sign tells which side of
     * that edge the point is on. For point (0,1), vertex1 (1,0), vertex2 (0,0): 0*0 - 1*1 = -1.
     */
    private float crossProduct(Utility2 point, Utility2 vertex1, Utility2 vertex2) {
        return ((point.getFloat3() - vertex2.getFloat3()) * (vertex1.getFloat6() - vertex2.getFloat6())) - ((point.getFloat6() - vertex2.getFloat6()) * (vertex1.getFloat3() - vertex2.getFloat3()));
    }

    /**
     * Circumcircle test against a circumcenter that is recomputed on every call. A null point
     * always gives false.
     */
    public boolean getBoolu4(Utility2 point) {
        if (point == null) {
            return false;
        }
        Utility2 circumcenter = getCircumcenter();
        return point.getBool(circumcenter, this.vertexA.getDouble(circumcenter));
    }

    /**
     * Intersects two perpendicular bisectors written as y = m*x + b. When an edge's perpendicular
     * slope is infinite (the edge slope is zero), the bisector of edge CA is used in its place.
     * Example: m1 = -1 through (1,1) and m2 = 1 through (3,1) give b1 = 2, b2 = -2, x = (2 - -2) /
     * (1 - -1) = 2, y = 0.
     */
    private Utility2 getCircumcenter() {
        float slopeAB;
        Utility2 mid1 = this.vertexA.midpointTo(this.vertexB);
        Utility2 mid2 = this.vertexB.midpointTo(this.vertexC);
        float slopePerp1 = -1.0f / this.vertexA.slopeTo(this.vertexB);
        if (Float.isInfinite(slopePerp1)) {
            mid1 = this.vertexC.midpointTo(this.vertexA);
            slopeAB = -1.0f / this.vertexC.slopeTo(this.vertexA);
        } else {
            slopeAB = slopePerp1;
        }
        float slopeBC = -1.0f / this.vertexB.slopeTo(this.vertexC);
        if (Float.isInfinite(slopeBC)) {
            mid2 = this.vertexC.midpointTo(this.vertexA);
            slopeBC = -1.0f / this.vertexC.slopeTo(this.vertexA);
        }
        float intercept1 = mid1.getFloat6() - (mid1.getFloat3() * slopeAB);
        float x = (intercept1 - (mid2.getFloat6() - (mid2.getFloat3() * slopeBC))) / (slopeBC - slopeAB);
        return new Utility2(x, (slopeAB * x) + intercept1, true);
    }

    public boolean getBool1(Utility2 point) {
        if (point.equals(this.vertexA) || point.equals(this.vertexB) || point.equals(this.vertexC)) {
            return true;
        }
        return false;
    }

    public boolean containsBoth(Utility2 vertex1, Utility2 vertex2) {
        return getBool1(vertex1) && getBool1(vertex2);
    }

    public void method2(boolean suppressFill) {
        this.suppressFill = suppressFill;
    }

    public Utility4(Bitmap bitmap, Utility2 vertexA, Utility2 vertexB, Utility2 vertexC) {
        this.maxX = 0.0f;
        this.minX = Float.MAX_VALUE;
        this.maxY = 0.0f;
        this.minY = Float.MAX_VALUE;
        this.edgePaint = new Paint(1);
        this.suppressFill = false;
        this.fillPath = new Path();
        this.sourceBitmap = bitmap;
        this.bitmapShader = new BitmapShader(this.sourceBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.texturePaint.setFilterBitmap(true);
        this.texturePaint.setAntiAlias(true);
        this.texturePaint.setShader(this.bitmapShader);
        this.texturePaint.setStrokeWidth(10.0f);
        this.vertexA = vertexA;
        this.vertexB = vertexB;
        this.vertexC = vertexC;
         // Bounding box of the vertices. max starts at 0, so it never goes below 0.
         for (Utility2 vertex : new Utility2[]{vertexA, vertexB, vertexC}) {
            this.minX = Math.min(this.minX, vertex.getFloat3());
            this.minY = Math.min(this.minY, vertex.getFloat6());
            this.maxX = Math.max(this.maxX, vertex.getFloat3());
            this.maxY = Math.max(this.maxY, vertex.getFloat6());
        }
        // Clamp so the later crop never starts left of or above the bitmap.
        this.minX = Math.max(this.minX, 0.0f);
        this.minY = Math.max(this.minY, 0.0f);
        this.outlinePaint = new Paint(1);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setFilterBitmap(true);
        // Dashes are uflo41 long with gaps twice that: 8 on, 16 off.
        this.outlinePaint.setPathEffect(new DashPathEffect(new float[]{uflo41, 2.0f * uflo41}, 0.0f));
        this.outlinePaint.setStrokeWidth(edgeStrokeWidth);
        this.outlinePaint.setColor(-16776961);
        this.edgePaint = new Paint(1);
        this.edgePaint.setStrokeWidth(edgeStrokeWidth);
        this.outlinePaint.setFilterBitmap(true);
        this.edgePaint.setColor(Toolsmotion.getColor());
        this.edgePaint.setFilterBitmap(true);
        this.edgePaint.setStyle(Paint.Style.FILL);
        this.edgePaint.setAntiAlias(true);
    }

    /**
     * Returns the vertex not on the edge, or null when all three vertices match an edge endpoint.
     */
    public Utility2 findThirdVertex(Utility5 edge) {
        if (!this.vertexA.equals(edge.start) && !this.vertexA.equals(edge.end)) {
            return this.vertexA;
        }
        if (!this.vertexB.equals(edge.start) && !this.vertexB.equals(edge.end)) {
            return this.vertexB;
        }
        if (this.vertexC.equals(edge.start) || this.vertexC.equals(edge.end)) {
            return null;
        }
        return this.vertexC;
    }

    /**
     * Finds an edge of the given triangle whose two endpoints are both vertices of this one.
     * Returns null when none is shared.
     */
    public Utility5 findVisibleEdge(Utility4 triangle) {
        if (containsBoth(triangle.vertexA, triangle.vertexB)) {
            return new Utility5(triangle.vertexA, triangle.vertexB);
        }
        if (containsBoth(triangle.vertexB, triangle.vertexC)) {
            return new Utility5(triangle.vertexB, triangle.vertexC);
        }
        if (containsBoth(triangle.vertexC, triangle.vertexA)) {
            return new Utility5(triangle.vertexC, triangle.vertexA);
        }
        return null;
    }

    /**
     * Sums the absolute slopes of the two edges from the opposite vertex, then takes atan. The
     * result is in [0, pi/2], and 0 when no opposite vertex exists.
     */
    public double computeAngle(Utility5 edge) {
        float angle1 = 0.0f;
        Utility2 third = findThirdVertex(edge);
        if (third != null) {
            angle1 = Math.abs(new Utility5(third, edge.start).slope());
            angle1 += Math.abs(new Utility5(third, edge.end).slope());
        }
        return Math.atan(angle1);
    }

    /**
     * Built once and cached until clearCache() clears it. On failure the error is logged and the
     * method returns null.
     */
    private Bitmap getTextureBitmap(Bitmap.Config config) {
        if (this.textureBitmap == null) {
            Bitmap outBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), config);
            Path path = new Path();
            path.moveTo(this.vertexA.getFloat3(), this.vertexA.getFloat6());
            path.lineTo(this.vertexB.getFloat3(), this.vertexB.getFloat6());
            path.lineTo(this.vertexC.getFloat3(), this.vertexC.getFloat6());
            path.close();
            // Paints only the triangle's area from the shader. The rest of the new bitmap keeps
            // its initial pixels.
            new Canvas(outBitmap).drawPath(path, this.texturePaint);
            try {
                float newWidth = Math.max(this.maxX - this.minX, 1.0f);
                float newHeight = Math.max(this.maxY - this.minY, 1.0f);
                // Shrink the crop to fit the bitmap: width 100, minX 95, span 25 gives 5.
                if ((Math.round(newHeight) + Math.round(this.minY)) > outBitmap.getHeight()) {
                    newHeight = (float) (outBitmap.getHeight() - Math.round(this.minY));
                }
                if ((Math.round(newWidth) + Math.round(this.minX)) > outBitmap.getWidth()) {
                    newWidth = (float) (outBitmap.getWidth() - Math.round(this.minX));
                }
                // Box fully outside, e.g. minX 150 on width 100: crop the last column, 1 pixel
                // wide. This changes minX for later drawing.
                if (newWidth < 1.0f) {
                    this.minX = (float) (outBitmap.getWidth() - 1);
                    newWidth = 1.0f;
                }
                if (newHeight < 1.0f) {
                    this.minY = (float) (outBitmap.getHeight() - 1);
                    newHeight = 1.0f;
                }
                this.textureBitmap = Bitmap.createBitmap(outBitmap, (int) this.minX, (int) this.minY, (int) newWidth, (int) newHeight);
            } catch (Exception e) {
                Log.e("INFO", e.toString());
            }
        }
        return this.textureBitmap;
    }

    /**
     * Two triangles sharing the topLeft-bottomRight diagonal cover the bitmap plus a margin of 10%
     * of its width on every side. For 1000x500 the margin is 100 and the corners are (-100,-100)
     * and (1100,600).
     */
    public static ArrayList<Utility4> createTriangles(Bitmap original) {
        ArrayList<Utility4> triangles = new ArrayList();
        int aspectRatio = original.getWidth() / original.getHeight();
        System.out.println(aspectRatio);
        int margin = original.getWidth();
        float maxPadding = 0.1f * ((float) margin);
        Utility2 topLeft = new Utility2(-1.0f * maxPadding, -1.0f * maxPadding, true);
        Utility2 topRight = new Utility2(((float) original.getWidth()) + maxPadding, -1.0f * maxPadding, true);
        Utility2 bottomRight = new Utility2(((float) original.getWidth()) + maxPadding, ((float) original.getHeight()) + maxPadding, true);
        Utility2 bottomLeft = new Utility2(-1.0f * maxPadding, ((float) original.getHeight()) + maxPadding, true);
        Utility4 rightTriangle = new Utility4(original, topLeft, topRight, bottomRight);
        Utility4 leftTriangle = new Utility4(original, bottomRight, bottomLeft, topLeft);
        rightTriangle.method2(true);
        leftTriangle.method2(true);
        triangles.add(rightTriangle);
        triangles.add(leftTriangle);
        return triangles;
    }

    public Utility2 getVertexA() {
        return this.vertexA;
    }

    public Utility2 getVertexB() {
        return this.vertexB;
    }

    public Utility2 getVertexC() {
        return this.vertexC;
    }

    private Utility4 cloneSelf() {
        try {
            return (Utility4) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void drawEdge(Canvas canvas, Utility2 start, Utility2 end) {
        if (start.isHighlighted() && end.isHighlighted()) {
            canvas.drawLine(start.getFloat3(), start.getFloat6(), end.getFloat3(), end.getFloat6(), this.outlinePaint);
        }
    }

    /**
     * Stroke widths and dash lengths are divided by scale so they keep the same on-screen size at
     * any zoom.
     */
    public void method1(Canvas canvas, float scale) {
        if (getBoolu4()) {
            if (!this.suppressFill) {
                this.edgePaint.setStrokeWidth(edgeStrokeWidth / scale);
                this.edgePaint.setAlpha(Toolsmotion.getVar8());
                this.fillPath.reset();
                this.fillPath.moveTo(this.vertexA.getFloat3(), this.vertexA.getFloat6());
                this.fillPath.lineTo(this.vertexB.getFloat3(), this.vertexB.getFloat6());
                this.fillPath.lineTo(this.vertexC.getFloat3(), this.vertexC.getFloat6());
                this.fillPath.close();
                canvas.drawPath(this.fillPath, this.edgePaint);
                return;
            }
            return;
        }
        this.outlinePaint.setPathEffect(new DashPathEffect(new float[]{uflo41 / scale, (uflo41 * 2.0f) / scale}, 0.0f));
        this.outlinePaint.setStrokeWidth(edgeStrokeWidth / scale);
        drawEdge(canvas, this.vertexA, this.vertexB);
        drawEdge(canvas, this.vertexB, this.vertexC);
        drawEdge(canvas, this.vertexC, this.vertexA);
    }

    public void method1(Canvas canvas, Bitmap.Config config) {
        Matrix matrix = new Matrix();
        // The texture is cropped first, because cropping can move minX and minY. Source points
        // are relative to the cropped texture's origin (minX, minY), which is where the crop
        // starts.
        Bitmap temp = getTextureBitmap(config);
        float[] src = new float[]{this.vertexA.getFloat3() - this.minX, this.vertexA.getFloat6() - this.minY, this.vertexB.getFloat3() - this.minX, this.vertexB.getFloat6() - this.minY, this.vertexC.getFloat3() - this.minX, this.vertexC.getFloat6() - this.minY};
        float[] dst = new float[]{this.vertexA.getCurrentX(), this.vertexA.getCurrentY(), this.vertexB.getCurrentX(), this.vertexB.getCurrentY(), this.vertexC.getCurrentX(), this.vertexC.getCurrentY()};
        matrix.setPolyToPoly(src, 0, dst, 0, 3);
        // Enlarges the texture by 3 pixels about its centre, e.g. a width of 100 scales by 1.03.
        matrix.preScale((((float) temp.getWidth()) + 3.0f) / ((float) temp.getWidth()), (((float) temp.getHeight()) + 3.0f) / ((float) temp.getHeight()), temp.getWidth() / 2, temp.getHeight() / 2);
        canvas.drawBitmap(temp, matrix, this.bitmapPaint);
    }

    public void clearCache() {
        this.textureBitmap = null;
    }

    /**
     * The cache is cleared first so the next draw crops from the new bitmap.
     */
    public void method3(Bitmap bit) {
        clearCache();
        this.sourceBitmap = bit;
        this.bitmapShader = new BitmapShader(this.sourceBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.texturePaint.setShader(this.bitmapShader);
    }

    @Override
    @NonNull
    public String toString() {
        return this.vertexA + " " + this.vertexB + " " + this.vertexC;
    }

    @Override
    @NonNull
    public Object clone() {
        if (cloneSelf() != null) {
            return cloneSelf();
        }
        cloneSelf();
        return cloneSelf();
    }
}
