package com.cyletia.PhotoMotionAnimation.Editing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view drawn through its image matrix, with pinch zoom and one-finger pan while zoom is on.
 * The gesture is fed in dispatchTouchEvent, before any touch listener of the view sees the event.
 * A new bitmap of the same size keeps the current zoom, so preview frames do not reset it.
 */
public class ZoomImageView extends AppCompatImageView {
	private static final float MAX_ZOOM = 8;

	private final Matrix matrix = new Matrix();
	private ScaleGestureDetector detector;
	private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener;
	private boolean zoomAtivado;
	private float fitScale = 1;
	private float lastX, lastY;
	private int bitmapWidth, bitmapHeight;

	public ZoomImageView(Context context) {
		super(context);
		setup(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	private void setup(Context context) {
		setScaleType(ScaleType.MATRIX);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				float scale = getZoomScale();
				float factor = Math.max(fitScale, Math.min(scale * d.getScaleFactor(), fitScale * MAX_ZOOM)) / scale;
				matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
				setImageMatrix(matrix);
				if (scaleListener != null) {
					scaleListener.onScale(d);
				}
				return true;
			}
		});
	}

	/**
	 * Screen pixels per picture pixel.
	 */
	public float getZoomScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Back to the whole picture fitted and centred in the view.
	 */
	public void resetZoom() {
		matrix.reset();
		if (bitmapWidth > 0 && getWidth() > 0) {
			fitScale = Math.min(getWidth() / (float) bitmapWidth, getHeight() / (float) bitmapHeight);
			matrix.postScale(fitScale, fitScale);
			matrix.postTranslate((getWidth() - bitmapWidth * fitScale) / 2f, (getHeight() - bitmapHeight * fitScale) / 2f);
		}
		setImageMatrix(matrix);
	}

	public void setZoomAtivado(boolean zoomAtivado) {
		this.zoomAtivado = zoomAtivado;
	}

	public void setScaleListener(ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener) {
		this.scaleListener = scaleListener;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		if (bitmap != null && (bitmap.getWidth() != bitmapWidth || bitmap.getHeight() != bitmapHeight)) {
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
			resetZoom();
		} else {
			setImageMatrix(matrix);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (zoomAtivado) {
			detector.onTouchEvent(event);
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !detector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
		}
		return super.dispatchTouchEvent(event);
	}
}
