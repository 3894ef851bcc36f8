package com.cyletia.PhotoMotionAnimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cyletia.PhotoMotionAnimation.drawViews.Utils;

import java.io.File;
import java.io.InputStream;

/**
 * Shows the picked picture; a drag over it frames the part to keep. Done crops the picture to the
 * frame (the whole picture when there is none), writes it as a PNG in the app's pictures folder
 * and opens it in the editor.
 */
public class CropFragment extends Fragment {

    private static final String ARG_URI = "uri";

    private Bitmap picture;

    public static CropFragment newInstance(Uri uri) {
        CropFragment fragment = new CropFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_URI, uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_crop, container, false);
        final FrameView frameView = root.findViewById(R.id.crop_view);
        picture = loadPicture(getArguments().getParcelable(ARG_URI));
        if (picture == null) {
            Toast.makeText(getContext(), R.string.load_image_fail, Toast.LENGTH_LONG).show();
            return root;
        }
        frameView.setPicture(picture);

        root.findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect frame = frameView.getFrame();
                Bitmap cropped = frame == null ? picture
                        : Bitmap.createBitmap(picture, frame.left, frame.top, frame.width(), frame.height());
                // Utils.savePng answers a bare path; the editor opens it through the ContentResolver,
                // which needs a file Uri.
                File file = new File(Utils.savePng(getContext(), cropped, "crop").getPath());
                startActivity(MotionActivity.createIntent(getActivity(), Uri.fromFile(file)));
            }
        });
        return root;
    }

    /**
     * Decodes the picture and turns it upright when the media store gives it an orientation, as the
     * editor does for the Uri it is given. Null when it cannot be read.
     */
    private Bitmap loadPicture(Uri uri) {
        try {
            InputStream is = getContext().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (is != null) {
                is.close();
            }
            int orientation = Utils.getOrientation(uri, getContext());
            if (bitmap != null && orientation > 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(orientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the picture fitted and centred in the view, and the frame dragged over it.
     */
    public static class FrameView extends View {
        private final Matrix matrix = new Matrix();
        private final Paint framePaint = new Paint();
        private Bitmap picture;
        private float startX;
        private float startY;
        // In view coordinates; null until a drag.
        private RectF frame;

        public FrameView(Context context, AttributeSet attrs) {
            super(context, attrs);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(3);
            framePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        }

        public void setPicture(Bitmap picture) {
            this.picture = picture;
            frame = null;
            fit();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fit();
        }

        private void fit() {
            if (picture != null) {
                matrix.setRectToRect(new RectF(0, 0, picture.getWidth(), picture.getHeight()),
                        new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (picture == null) {
                return;
            }
            canvas.drawBitmap(picture, matrix, null);
            if (frame != null) {
                canvas.drawRect(frame, framePaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (picture == null) {
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                startX = event.getX();
                startY = event.getY();
                frame = null;
            } else {
                frame = new RectF(Math.min(startX, event.getX()), Math.min(startY, event.getY()),
                        Math.max(startX, event.getX()), Math.max(startY, event.getY()));
            }
            invalidate();
            return true;
        }

        /**
         * The frame in picture pixels, cut to the picture; null when there is no frame or it holds
         * no whole pixel of the picture.
         */
        public Rect getFrame() {
            if (frame == null) {
                return null;
            }
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            RectF mapped = new RectF();
            inverse.mapRect(mapped, frame);
            Rect rect = new Rect();
            mapped.round(rect);
            if (!rect.intersect(0, 0, picture.getWidth(), picture.getHeight()) || rect.isEmpty()) {
                return null;
            }
            return rect;
        }
    }
}
