package com.cyletia.PhotoMotionAnimation.Editing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.cyletia.PhotoMotionAnimation.R;

/**
 * Image view that zooms its bitmap around a focus point. Drawing is set up with
 * setScaleType(MATRIX), and positioning is done through setMagnifiedBitmap.
 */
public class LupaView extends AppCompatImageView {

	private static float baseScale = 2;
	private static final float MAX_SCALE = 8;


	private Bitmap imageBitmap;
	private Bitmap lupaBitmap, lupaMaskBitmap;

	private float focusX, focusY, scale = baseScale;

	public LupaView(Context context) {
		super(context);
		setup();
	}

	public LupaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public LupaView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setup();
	}

	/**
	 * In the layout editor this returns early, so the lupa bitmaps stay null. onDraw also returns
	 * early in that mode and never touches them.
	 */
	private void setup() {
		if (isInEditMode()) {
			return;
		}
		Paint lupaPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		lupaPaint.setFilterBitmap(true);
		lupaPaint.setStyle(Paint.Style.FILL);
		lupaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		lupaBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lupa), 300, 300, true);
		lupaMaskBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lupa_mask), 300, 300, true);
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		System.out.println(b);
		scale = baseScale;
		// MATRIX is required for setImageMatrix in setMagnifiedBitmap to take effect.
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		// Black goes down first, so any area the scaled image leaves uncovered stays black.
		canvas.drawColor(Color.BLACK);
		super.onDraw(canvas);
		if (isInEditMode()) {
			return;
		}
		System.out.println(imageBitmap);
	}

	public void setFocus(float x, float y) {
		focusX = x;
		focusY = y;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		this.imageBitmap = bitmap;
		super.setImageBitmap(bitmap);
	}

	/**
	 * Reads the focus set by setFocus, so call that first. The scale is baseScale times the
	 * factor, capped at MAX_SCALE: a factor of 3 gives 6, and a factor of 5 gives 10, which is
	 * clamped to 8.
	 */
	public void setMagnifiedBitmap(Bitmap b, float scale) {
		this.scale = baseScale * scale;
		this.scale = Math.min(this.scale, MAX_SCALE);
		setImageMatrix(new Matrix());
		setImageBitmap(b);
		Matrix matrix = new Matrix();
		matrix.postScale(this.scale, this.scale);
		// Moves the focus point to the view centre. For example, focus (100, 50) at scale 2 in a
		// 400x400 view gives a translation of (0, 100).
		matrix.postTranslate(focusX * -1 * this.scale + getWidth() / 2, focusY * -1 * this.scale + getHeight() / 2);
		setImageMatrix(matrix);
	}

}
