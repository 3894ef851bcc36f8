/*
 * Represents one triangle of a mesh laid over a photo, used both to build the mesh and to warp the
 * photo with it. Geometry tests (point inside, circumcircle, shared edge, opposite vertex, a
 * slope-based angle) use each vertex's start coordinates. Drawing fills a fully fixed triangle, or
 * dashes its fixed edges, with sizes divided by the zoom scale. Texturing crops the source pixels
 * under the triangle into a cached bitmap and maps them from the vertices' start positions to
 * their current positions. The crop can move minX and minY, so it has to run before the source
 * points are read, and setBitmap or clearCache forces a rebuild.
 */
package com.cyletia.PhotoMotionAnimation.Utility;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cyletia.PhotoMotionAnimation.drawViews.Toolsmotion;

import java.util.ArrayList;

public class Triangle implements Cloneable {
    private MotionPoint vertexA;
    private MotionPoint vertexB;
    private MotionPoint vertexC;

    private Bitmap sourceBitmap;
    private BitmapShader bitmapShader;
    /**
     * Paints the triangle path with source pixels at their own coordinates through the repeating
     * shader.
     */
    private Paint texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Cached crop of the triangle's pixels; null until first built and again after clearCache.
     */
    private Bitmap textureBitmap;
    /**
     * Bounding box of the vertices' start coordinates; the minimums are clamped at 0 and can be
     * moved by the crop in getTextureBitmap.
     */
    private float maxX;
    private float maxY;
    private float minX;
    private float minY;
    private Paint fillPaint;

    private static float edgeStrokeWidth = 0.8f;
    public static float dashLength = 8.0f;
    /**
     * Reused by drawCell and reset before each fill, so no earlier outline remains in it.
     */
    private Path fillPath;
    private Paint outlinePaint;
    /**
     * When true, a fully fixed triangle draws nothing; createTriangles sets it on both seed
     * triangles.
     */
    private boolean suppressFill = false;

    /**
     * drawCell uses this to choose between filling and a dashed outline.
     */
    public boolean isFixed() {
        return this.vertexA.isFixed() && this.vertexB.isFixed() && this.vertexC.isFixed();
    }

    /**
     * The point is inside when it lies on the same side of all three edges, whichever way the
     * vertices wind. Example: A(0,0), B(4,0), C(0,4) with P(1,1) gives 4, 8 and 4, so true; P(5,5)
     * gives 20 then -24, so false. A zero counts as non-negative, so a point on an edge follows
     * the sign of the other two.
     */
    public boolean isInside(MotionPoint point) {
        boolean inside = false;
        boolean negativeAB = crossProduct(point, this.vertexA, this.vertexB) < 0.0f;
        boolean negativeBC = crossProduct(point, this.vertexB, this.vertexC) < 0.0f;
        if (negativeAB != negativeBC) {
            return false;
        }
        if (negativeBC == (crossProduct(point, this.vertexC, this.vertexA) < 0.0f)) {
            inside = true;
        }
        return inside;
    }

    /**
     * Cross product of (point - vertex2) and (vertex1 - vertex2); its sign tells which side of the
     * line through the two vertices the point is on, and zero means on the line.
     */
    private float crossProduct(MotionPoint point, MotionPoint vertex1, MotionPoint vertex2) {
        return ((point.getStartX() - vertex2.getStartX()) * (vertex1.getStartY() - vertex2.getStartY())) - ((point.getStartY() - vertex2.getStartY()) * (vertex1.getStartX() - vertex2.getStartX()));
    }

    /**
     * The radius is the distance from vertexA to the circumcenter; null returns false before any
     * geometry is computed.
     */
    public boolean isInCircumcircle(MotionPoint point) {
        if (point == null) {
            return false;
        }
        MotionPoint circumcenter = getCircumcenter();
        return point.isWithinDistance(circumcenter, this.vertexA.distanceTo(circumcenter));
    }

    /**
     * Intersects the perpendicular bisectors of two sides, each written as y = slope * x +
     * intercept through the side's midpoint.
     */
    private MotionPoint getCircumcenter() {
        float slopeAB;
        MotionPoint mid1 = this.vertexA.midpointTo(this.vertexB);
        MotionPoint mid2 = this.vertexB.midpointTo(this.vertexC);
        float slopePerp1 = -1.0f / this.vertexA.slopeTo(this.vertexB);
        // -1 divided by a zero slope gives an infinite float instead of throwing; a line in this
        // form can't carry that, so side CA's bisector takes its place.
        if (Float.isInfinite(slopePerp1)) {
            mid1 = this.vertexC.midpointTo(this.vertexA);
            slopeAB = -1.0f / this.vertexC.slopeTo(this.vertexA);
        } else {
            slopeAB = slopePerp1;
        }
        float slopeBC = -1.0f / this.vertexB.slopeTo(this.vertexC);
        // Same substitution for side BC.
        if (Float.isInfinite(slopeBC)) {
            mid2 = this.vertexC.midpointTo(this.vertexA);
            slopeBC = -1.0f / this.vertexC.slopeTo(this.vertexA);
        }
        float intercept1 = mid1.getStartY() - (mid1.getStartX() * slopeAB);
        // Solves m1 x + b1 = m2 x + b2. Example: bisectors y = 0x + 2 and y = 1x + 0 meet at x =
        // (2 - 0) / (1 - 0) = 2, y = 0 * 2 + 2 = 2.
        float x = (intercept1 - (mid2.getStartY() - (mid2.getStartX() * slopeBC))) / (slopeBC - slopeAB);
        return new MotionPoint(x, (slopeAB * x) + intercept1, true);
    }

    public boolean hasVertex(MotionPoint point) {
        if (point.equals(this.vertexA) || point.equals(this.vertexB) || point.equals(this.vertexC)) {
            return true;
        }
        return false;
    }

    public boolean containsBoth(MotionPoint vertex1, MotionPoint vertex2) {
        return hasVertex(vertex1) && hasVertex(vertex2);
    }

    public void setSuppressFill(boolean suppressFill) {
        this.suppressFill = suppressFill;
    }

    public Triangle(Bitmap bitmap, MotionPoint vertexA, MotionPoint vertexB, MotionPoint vertexC) {
        // The maximums start at 0, so they never end below 0; the minimums start at
        // Float.MAX_VALUE, so the first vertex sets them.
        this.maxX = 0.0f;
        this.minX = Float.MAX_VALUE;
        this.maxY = 0.0f;
        this.minY = Float.MAX_VALUE;
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.suppressFill = false;
        this.fillPath = new Path();
        this.sourceBitmap = bitmap;
        // REPEAT tiling lets the shader supply a colour for every pixel of the path, including
        // parts outside the bitmap.
        this.bitmapShader = new BitmapShader(this.sourceBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.texturePaint.setFilterBitmap(true);
        this.texturePaint.setAntiAlias(true);
        this.texturePaint.setShader(this.bitmapShader);
        this.texturePaint.setStrokeWidth(10.0f);
        this.vertexA = vertexA;
        this.vertexB = vertexB;
        this.vertexC = vertexC;
         for (MotionPoint vertex : new MotionPoint[]{vertexA, vertexB, vertexC}) {
            this.minX = Math.min(this.minX, vertex.getStartX());
            this.minY = Math.min(this.minY, vertex.getStartY());
            this.maxX = Math.max(this.maxX, vertex.getStartX());
            this.maxY = Math.max(this.maxY, vertex.getStartY());
        }
        // Negative minimums, as with the padded seed corners, are clamped to 0 so the crop starts
        // inside the bitmap.
        this.minX = Math.max(this.minX, 0.0f);
        this.minY = Math.max(this.minY, 0.0f);
        this.outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setFilterBitmap(true);
        // Dashes are dashLength long with gaps twice that: 8 on, 16 off.
        this.outlinePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, 2.0f * dashLength}, 0.0f));
        this.outlinePaint.setStrokeWidth(edgeStrokeWidth);
        this.outlinePaint.setColor(Color.BLUE);
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStrokeWidth(edgeStrokeWidth);
        this.outlinePaint.setFilterBitmap(true);
        this.fillPaint.setColor(Toolsmotion.getColor());
        this.fillPaint.setFilterBitmap(true);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setAntiAlias(true);
    }

    /**
     * Returns the first of A, B, C that equals neither end of the edge, and null only when all
     * three match an end. For an edge that isn't one of this triangle's sides, a vertex is still
     * returned, often vertexA.
     */
    public MotionPoint findThirdVertex(Edge edge) {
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
     * Tests the other triangle's sides AB, BC, CA in that order. The edge returned holds the other
     * triangle's point objects, and null means the two share fewer than two vertices.
     */
    public Edge findSharedEdge(Triangle triangle) {
        if (containsBoth(triangle.vertexA, triangle.vertexB)) {
            return new Edge(triangle.vertexA, triangle.vertexB);
        }
        if (containsBoth(triangle.vertexB, triangle.vertexC)) {
            return new Edge(triangle.vertexB, triangle.vertexC);
        }
        if (containsBoth(triangle.vertexC, triangle.vertexA)) {
            return new Edge(triangle.vertexC, triangle.vertexA);
        }
        return null;
    }

    /**
     * Adds the absolute slopes from the third vertex to each edge end, then takes atan of the sum,
     * in radians from 0 to π/2. Example: third (0,0), edge (1,1)-(2,-2) gives slopes 1 and -1, sum
     * 2, atan(2) ≈ 1.107. With no third vertex the result is 0.
     */
    public double computeAngle(Edge edge) {
        float angle1 = 0.0f;
        MotionPoint third = findThirdVertex(edge);
        if (third != null) {
            angle1 = Math.abs(new Edge(third, edge.start).slope());
            angle1 += Math.abs(new Edge(third, edge.end).slope());
        }
        return Math.atan(angle1);
    }

    /**
     * Built once and cached until clearCache() clears it. On failure the error is logged and the
     * method returns null.
     */
    private Bitmap getTextureBitmap(Bitmap.Config config) {
        if (this.textureBitmap == null) {
            // Full-size canvas, so the path is drawn at the vertices' own coordinates.
            Bitmap outBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), config);
            Path path = new Path();
            path.moveTo(this.vertexA.getStartX(), this.vertexA.getStartY());
            path.lineTo(this.vertexB.getStartX(), this.vertexB.getStartY());
            path.lineTo(this.vertexC.getStartX(), this.vertexC.getStartY());
            path.close();
            // Only pixels under the triangle are painted; the rest keep the new bitmap's initial
            // cleared pixels.
            new Canvas(outBitmap).drawPath(path, this.texturePaint);
            try {
                // At least 1 in each direction, so the crop is never empty.
                float newWidth = Math.max(this.maxX - this.minX, 1.0f);
                float newHeight = Math.max(this.maxY - this.minY, 1.0f);
                // Trims the crop to fit inside the bitmap. Example: height 100, minY 90, maxY 120
                // gives 30, and 30 + 90 > 100, so the height becomes 10.
                if ((Math.round(newHeight) + Math.round(this.minY)) > outBitmap.getHeight()) {
                    newHeight = outBitmap.getHeight() - Math.round(this.minY);
                }
                if ((Math.round(newWidth) + Math.round(this.minX)) > outBitmap.getWidth()) {
                    newWidth = outBitmap.getWidth() - Math.round(this.minX);
                }
                // When the box starts at or past the right edge, the width drops below 1, so the
                // crop moves to the last column. Example: width 100, minX 105 gives -5, then minX
                // 99 and width 1. drawTexture reads the moved minX.
                if (newWidth < 1.0f) {
                    this.minX = outBitmap.getWidth() - 1;
                    newWidth = 1.0f;
                }
                if (newHeight < 1.0f) {
                    this.minY = outBitmap.getHeight() - 1;
                    newHeight = 1.0f;
                }
                // The int casts truncate toward zero, so fractional bounds are cut down.
                this.textureBitmap = Bitmap.createBitmap(outBitmap, (int) this.minX, (int) this.minY, (int) newWidth, (int) newHeight);
            } catch (Exception e) {
                Log.e("INFO", e.toString());
            }
        }
        return this.textureBitmap;
    }

    /**
     * Seeds a mesh with two triangles split along the top-left to bottom-right diagonal, with the
     * corners pushed out by 10% of the width on every side. Example: a 1000 x 500 image gives
     * padding 100 and corners (-100,-100), (1100,-100), (1100,600), (-100,600).
     */
    public static ArrayList<Triangle> createTriangles(Bitmap original) {
        ArrayList<Triangle> triangles = new ArrayList<>();
        int aspectRatio = original.getWidth() / original.getHeight();
        System.out.println(aspectRatio);
        int width = original.getWidth();
        float maxPadding = 0.1f * width;
        MotionPoint topLeft = new MotionPoint(-1.0f * maxPadding, -1.0f * maxPadding, true);
        MotionPoint topRight = new MotionPoint(original.getWidth() + maxPadding, -1.0f * maxPadding, true);
        MotionPoint bottomRight = new MotionPoint(original.getWidth() + maxPadding, original.getHeight() + maxPadding, true);
        MotionPoint bottomLeft = new MotionPoint(-1.0f * maxPadding, original.getHeight() + maxPadding, true);
        Triangle rightTriangle = new Triangle(original, topLeft, topRight, bottomRight);
        Triangle leftTriangle = new Triangle(original, bottomRight, bottomLeft, topLeft);
        rightTriangle.setSuppressFill(true);
        leftTriangle.setSuppressFill(true);
        triangles.add(rightTriangle);
        triangles.add(leftTriangle);
        return triangles;
    }

    public MotionPoint getVertexA() {
        return this.vertexA;
    }

    public MotionPoint getVertexB() {
        return this.vertexB;
    }

    public MotionPoint getVertexC() {
        return this.vertexC;
    }

    /**
     * Object.clone makes a shallow copy, so the vertices, paints, path and cached texture are
     * shared with the copy.
     */
    private Triangle cloneSelf() {
        try {
            return (Triangle) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only edges whose two ends are both fixed are drawn.
     */
    private void drawEdge(Canvas canvas, MotionPoint start, MotionPoint end) {
        if (start.isFixed() && end.isFixed()) {
            canvas.drawLine(start.getStartX(), start.getStartY(), end.getStartX(), end.getStartY(), this.outlinePaint);
        }
    }

    /**
     * Widths and dashes are divided by scale so they look the same on a canvas zoomed by scale. At
     * scale 2 the stroke is 0.4 and the dashes 4 on and 8 off, which show as 0.8, 8 and 16.
     */
    public void drawCell(Canvas canvas, float scale) {
        if (isFixed()) {
            if (!this.suppressFill) {
                this.fillPaint.setStrokeWidth(edgeStrokeWidth / scale);
                // Read on every draw, so a change to the preview alpha shows on the next frame.
                this.fillPaint.setAlpha(Toolsmotion.getPreviewAlpha());
                this.fillPath.reset();
                this.fillPath.moveTo(this.vertexA.getStartX(), this.vertexA.getStartY());
                this.fillPath.lineTo(this.vertexB.getStartX(), this.vertexB.getStartY());
                this.fillPath.lineTo(this.vertexC.getStartX(), this.vertexC.getStartY());
                this.fillPath.close();
                canvas.drawPath(this.fillPath, this.fillPaint);
                return;
            }
            return;
        }
        this.outlinePaint.setPathEffect(new DashPathEffect(new float[]{dashLength / scale, (dashLength * 2.0f) / scale}, 0.0f));
        this.outlinePaint.setStrokeWidth(edgeStrokeWidth / scale);
        drawEdge(canvas, this.vertexA, this.vertexB);
        drawEdge(canvas, this.vertexB, this.vertexC);
        drawEdge(canvas, this.vertexC, this.vertexA);
    }

    /**
     * Maps each vertex's start position, taken relative to the crop origin, to its current
     * position, and draws the cached crop through that map.
     */
    public void drawTexture(Canvas canvas, Bitmap.Config config) {
        Matrix matrix = new Matrix();
        // The texture is cropped first, because cropping can move minX and minY. Source points
        // are relative to the cropped texture's origin (minX, minY), which is where the crop
        // starts.
        Bitmap temp = getTextureBitmap(config);
        float[] src = new float[]{this.vertexA.getStartX() - this.minX, this.vertexA.getStartY() - this.minY, this.vertexB.getStartX() - this.minX, this.vertexB.getStartY() - this.minY, this.vertexC.getStartX() - this.minX, this.vertexC.getStartY() - this.minY};
        float[] dst = new float[]{this.vertexA.getCurrentX(), this.vertexA.getCurrentY(), this.vertexB.getCurrentX(), this.vertexB.getCurrentY(), this.vertexC.getCurrentX(), this.vertexC.getCurrentY()};
        // Three point pairs fix an affine transform exactly.
        matrix.setPolyToPoly(src, 0, dst, 0, 3);
        // Applied before the mapping, this grows the texture by 3 pixels per axis about its
        // centre, for example by a factor of 1.03 for a width of 100, so the drawn piece reaches
        // slightly past the triangle's edges.
        matrix.preScale((temp.getWidth() + 3.0f) / temp.getWidth(), (temp.getHeight() + 3.0f) / temp.getHeight(), temp.getWidth() / 2, temp.getHeight() / 2);
        canvas.drawBitmap(temp, matrix, this.bitmapPaint);
    }

    /**
     * The next drawTexture builds the crop again; the bounding box keeps its current values.
     */
    public void clearCache() {
        this.textureBitmap = null;
    }

    /**
     * Clears the cache so the next texture is cut from the new bitmap, and rebuilds the shader
     * because texturePaint still holds the old one. The bounding box isn't recomputed.
     */
    public void setBitmap(Bitmap bit) {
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

    /**
     * Returns a shallow copy made by cloneSelf, which shares every field's object with this
     * triangle.
     */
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
