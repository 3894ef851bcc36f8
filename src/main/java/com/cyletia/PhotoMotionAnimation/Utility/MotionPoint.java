/*
 * Represents a point on an image with a start position, an arrow end, a current position, a time
 * stamp and fixed and selected flags, and draws itself on a Canvas as a dot plus an arrow. The
 * distance, slope, midpoint and scale helpers all work from the start position. The current
 * position is only stored and returned. Parceling carries time, start, the fixed flag and the end,
 * but not selection or the current position, which resets to start when read back.
 */
package com.cyletia.PhotoMotionAnimation.Utility;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class MotionPoint implements Parcelable, Cloneable
{
    public static final Creator<MotionPoint> CREATOR = new PointCreator();
    /**
     * Zero means no time has been assigned, and equals treats a zero time as never matching.
     */
    private long time;
    private float startX;
    private float startY;
    /**
     * Each instance owns these two Paint objects and reconfigures them on every draw call, so
     * drawing depends on no colour state left from earlier calls.
     */
    private Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float endX;
    private float endY;
    private float currentX;
    private float currentY;
    private boolean selected = false;
    private boolean fixed;

    /**
     * Builds a movable point whose arrow runs from (x, y) to (endX, endY). The current position
     * starts at the start position.
     */
    public MotionPoint(float x, float y, float endX, float endY)
    {
        startX = x;
        startY = y;
        this.endX = endX;
        this.endY = endY;
        currentX = x;
        currentY = y;
        fixed = false;
        initPaints();
    }

    /**
     * Builds a point whose arrow has zero length, because the end equals the start. The caller
     * chooses the fixed flag.
     */
    public MotionPoint(float x, float y, boolean fixed)
    {
        startX = x;
        startY = y;
        endX = x;
        endY = y;
        currentX = x;
        currentY = y;
        this.fixed = fixed;
        initPaints();
    }

    /**
     * Fields are read in the order writeToParcel writes them: time, startX, startY, fixed as an
     * int, endX, endY. Changing either side alone misaligns every later field.
     */
    public MotionPoint(Parcel in)
    {
        time = in.readLong();
        startX = in.readFloat();
        startY = in.readFloat();
        fixed = in.readInt() == 1;
        endX = in.readFloat();
        endY = in.readFloat();
        currentX = startX;
        currentY = startY;
        initPaints();
    }

    private void initPaints()
    {
        pointPaint.setAntiAlias(true);
        pointPaint.setFilterBitmap(true);
        pointPaint.setStyle(Paint.Style.FILL);

        arrowPaint.setAntiAlias(true);
        arrowPaint.setFilterBitmap(true);
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setColor(Color.YELLOW);
        arrowPaint.setStrokeJoin(Paint.Join.ROUND);
        arrowPaint.setStrokeCap(Paint.Cap.ROUND);
        arrowPaint.setStrokeWidth(2f);
    }

    public float getCurrentX()
    {
        return currentX;
    }

    public float getCurrentY()
    {
        return currentY;
    }

    public long getTime()
    {
        return time;
    }

    @NonNull
    @Override
    public Object clone()
    {
        return this.copy();
    }

    /**
     * Measured between start positions. For (0,0) to (2,4) this gives 4/2 = 2. Equal x values give
     * float infinity, and identical points give NaN, with no exception thrown.
     */
    public float slopeTo(MotionPoint p)
    {
        return (p.getStartY() - this.startY) / (p.getStartX() - this.startX);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Averages the two start positions, so (0,0) and (4,2) give (2,1).
     */
    public MotionPoint midpointTo(MotionPoint p)
    {
        float newX = (this.getStartX() + p.getStartX()) / 2f;
        float newY = (this.getStartY() + p.getStartY()) / 2f;
        // The midpoint is always fixed and has a zero-length arrow.
        return new MotionPoint(newX, newY, true);
    }

    @Override
    public boolean equals(Object obj) {
        // Returns true for the same object or for an equal start position. Otherwise it returns
        // true only when both share the same nonzero time.
        MotionPoint p2 = (MotionPoint) obj;
        boolean result = true;
        if (!super.equals(obj) && (this.startX != p2.startX || this.startY != p2.startY)) {
            result = time != 0 && time == p2.time;
        }
        return result;
    }

    /**
     * Return true if this Point is within the specified distance of the specified Point p.
     * @param p the Point to check to see if it is within distance of this Point
     * @param distance the distance to check p against to see if p is within it of this Point
     * @return true if the specified Point p is within the specified distance of this Point
     */
    public boolean isWithinDistance(MotionPoint p, double distance)
    {
        // The comparison is inclusive, so a point exactly at the given distance counts as within
        // it.
        return p.distanceTo(this) <= distance;
    }

    public boolean isFixed()
    {
        return fixed;
    }

    public boolean isSelected()
    {
        return selected;
    }

    /**
     * Euclidean distance between start positions. A 3 by 4 offset gives 5.
     */
    public double distanceTo(MotionPoint p)
    {
        float xd = p.getStartX() - this.getStartX();
        float yd = p.getStartY() - this.getStartY();
        return Math.sqrt(xd * xd + yd * yd);
    }

    public float getEndX()
    {
        return endX;
    }

    public float getStartX()
    {
        return startX;
    }

    public float getEndY()
    {
        return endY;
    }

    public float getStartY()
    {
        return startY;
    }

    /**
     * Change the current location of the Point.
     *
     * @param newX the new X position of the Point.
     * @param newY the new Y position of the Point.
     */
    public void setCurrentPosition(float newX, float newY)
    {
        currentX = newX;
        currentY = newY;
    }

    /**
     * Object.clone copies fields shallowly, so the copy shares both Paint objects with this point.
     * Any CloneNotSupportedException is only printed and leaves the result null.
     */
    public MotionPoint copy()
    {
        MotionPoint p2 = null;
        try {
            p2 = (MotionPoint) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return p2;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public void drawArrow(Canvas canvas, int alpha, float scaleFactor)
    {
        // The colour and width are set again on every call, so the selected state of the previous
        // draw does not carry over.
        arrowPaint.setAlpha(alpha);
        if (this.isSelected())
        {
            arrowPaint.setColor(this.isFixed() ? Color.RED : Color.YELLOW);
            arrowPaint.setColor(Color.parseColor("#FE0707"));
            arrowPaint.setStrokeWidth(3);
        }
        else
        {
            arrowPaint.setColor(this.isFixed() ? Color.RED : Color.YELLOW);
            arrowPaint.setColor(Color.parseColor("#02B0FF"));
            arrowPaint.setStrokeWidth(3);
        }

        float sx = this.getStartX();
        float sy = this.getStartY();
        float ex = this.getEndX() ;
        float ey = this.getEndY() ;

        System.out.println("wwwww..... 11 "+sx +" "+sy+" "+ex+" "+ey+" ");



            canvas.drawLine(sx, sy, ex, ey, arrowPaint);
            float dx = ex - sx, dy = ey - sy;
            double length = Math.sqrt(dx*dx + dy*dy);
            // The head size is kept at or above 4. At scale 1 it is 8, and at scale 4 it is max(2,
            // 4) = 4.
            double headSize = Math.max(8f / scaleFactor, 4f);
            System.out.println(Double.isNaN(headSize));

            // headFraction is the head size as a fraction of the arrow length. With head size 8 and
            // length 120, headFraction is 0.1. A zero-length arrow gives an infinite headFraction.
            float headFraction = (float) (1.5 / (length / headSize));
            System.out.println("rdrdrd..... "+headFraction);

            // filled triangular head pointing at the end point
            float dx2 = (1 - headFraction) * dx, dy2 = headFraction * dy;
            float dx3 = (1 - headFraction) * dy, dy3 = headFraction * dx;
            Path p = new Path();
            p.setFillType(Path.FillType.EVEN_ODD);
            p.moveTo(sx + dx2 + dy2, sy + dx3 - dy3);
            p.lineTo(ex, ey);
            p.lineTo(sx + dx2 - dy2, sy + dx3 + dy3);
            // The arrowhead is filled, but the line is drawn with drawLine, which strokes
            // regardless of the Paint's style.
            arrowPaint.setStyle(Paint.Style.FILL);
            p.close();
            canvas.drawPath(p, arrowPaint);
        }


    public void drawPoint(Canvas canvas, int alpha, float scaleFactor)
    {
        pointPaint.setAlpha(alpha);
        if (this.isSelected())
        {
            System.out.println("rfsd;fdpovhghcjbkjkl........0000000000");
            pointPaint.setColor(this.isFixed() ? Color.RED : Color.BLUE);
            pointPaint.setColor(Color.parseColor("#FE0707"));
        }
        else
        {
            System.out.println("rfsd;fdpovhghcjbkjkl........1111111111");
            pointPaint.setColor(this.isFixed() ? Color.RED : Color.BLUE);

            pointPaint.setColor(Color.parseColor("#FF7A95"));
        }

            float rx = this.getStartX(), ry = this.getStartY();
            // The radius shrinks as the scale grows and is kept at or above 1.6. At scale 1 it is
            // 4.8, and at scale 6 it is 1.6. A selected point's radius doubles.
            float radius = Math.max(4.8f / scaleFactor, 1.6f);
            if (this.isSelected())
            {
                radius *= 2;
            }
            // The dot is drawn at the start position, not at the current position.
            canvas.drawCircle(rx, ry, radius, pointPaint);
        System.out.println("rdszfvd........"+pointPaint);

        }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public void setEnd(float toX, float toY)
    {
        this.endX = toX;
        this.endY = toY;
        // Moving the end always clears the fixed flag.
        fixed = false;
    }

    @NonNull
    @Override
    public String toString()
    {
        // For example, a point with time 3 at (10.0, 20.0) prints as "P3: (10.0,20.0)".
        return "P" + time + ": (" + getStartX() + "," + getStartY() + ")";
    }

    public MotionPoint scale(float scaleFactor)
    {
        // Time and the fixed flag carry over. Selection does not, and the current position resets to
        // the scaled start.
        MotionPoint scaled = new MotionPoint(this.startX * scaleFactor, this.startY * scaleFactor,
                this.endX * scaleFactor , this.endY * scaleFactor);
        scaled.time = time;
        scaled.fixed = fixed;
        return scaled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This write order must match the Parcel constructor exactly.
        dest.writeLong(time);
        dest.writeFloat(startX);
        dest.writeFloat(startY);
        dest.writeInt(fixed ? 1 : 0);
        dest.writeFloat(endX);
        dest.writeFloat(endY);
    }

    /**
     * Rebuilds points through the Parcel constructor, which the static CREATOR field requires for
     * unparceling.
     */
    public static class PointCreator implements Creator<MotionPoint>
    {
        public MotionPoint createFromParcel(Parcel source)
        {
            return new MotionPoint(source);
        }

        public MotionPoint[] newArray(int size)
        {
            return new MotionPoint[size];
        }
    }
}
