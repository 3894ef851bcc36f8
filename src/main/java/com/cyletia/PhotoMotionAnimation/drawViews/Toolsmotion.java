/*
 * Runs the tool panel of a photo motion editor. A single shared instance, obtained through getTM,
 * binds the activity's tool buttons and two seek bars, tracks the chosen tool as an integer mode,
 * and reports each change to a ToolListener. Mask editing goes through the nested MaskLayer: it
 * keeps a full-size ARGB bitmap that paintMask and eraseMask grow or cut in blurred circles.
 * drawOverlay composites that mask, a dashed selection box and a brush outline onto a frame, while
 * selection reaches the animation's points through AnimationMotion visitors. getTM and setListener
 * must both run before any click or drag, as most paths call the listener without a null check.
 */
package com.cyletia.PhotoMotionAnimation.drawViews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.content.res.ResourcesCompat;

import com.cyletia.PhotoMotionAnimation.R;
import com.cyletia.PhotoMotionAnimation.Utility.MotionPoint;
import com.cyletia.PhotoMotionAnimation.Utility.Triangle;

import java.text.NumberFormat;

/**
 * Singleton that binds the tool buttons and sliders of the current activity, keeps the tool mode
 * and sizes, and owns the mask through MaskLayer. The activity is held in a static field.
 */
@SuppressLint("StaticFieldLeak")
public class Toolsmotion implements View.OnClickListener {
    /**
     * Assigned only in getTM, lazily, and kept across activities; the static getters test it for
     * null except getBrushSize.
     */
    private static Toolsmotion instance;
    /**
     * Replaced by every getTM call; initViews and the background cases of onClick look up their
     * views through it.
     */
    public static Activity activity;
    /**
     * The sizes round to 240, 24 and 64. In sequence mode the slider runs from 0 to 240 - 24 =
     * 216, so sequenceSize spans 24 to 240 and starts at 64.
     */
    private static final int maxSequenceSize = Math.round(240.00002F);
    private static final int minSequenceSize = Math.round(24.0F);
    private static final int defaultSize = Math.round(64.0F);
    /**
     * Base outline width for the selection rectangle and brush circle. drawOverlay scales it by
     * zoom, and getBrushIconBitmap uses it unscaled.
     */
    private static float strokeWidth = 4;
    private boolean previewing;
    /**
     * Opacity applied to the mask's draw paint at the end of initViews, and so to the mask drawn
     * by drawOverlay.
     */
    private int previewAlpha;
    /**
     * Remembers the last setControlsEnabled value, so the panel reset there runs only on a change
     * from disabled to enabled.
     */
    private boolean controlsEnabled;
    /**
     * Corners of the last selectArea drag, drawn as a dashed box while selectionActive is true.
     */
    private MotionPoint startPoint, endPoint;
    public ToolListener listener;
    private Paint rectPaint, circlePaint, fillPaint;
    private boolean circleVisible;
    private boolean selectionActive;
    /**
     * Last point given to paintMask or eraseMask; drawOverlay centres the brush outline here.
     */
    private float touchX, touchY;

    public ImageView motionTop;
    /**
     * Brush radius in bitmap pixels at zoom 1. The slider keeps it at progress + 3, from 3 up to
     * 100.
     */
    private int brushSize;
    /**
     * Mode is set by onClick: 1 move, 2 stabilize, 3 mask, 4 select, 5 sequence, 6 eraser, 7 zoom,
     * 0 for unmatched clicks. Duration is in milliseconds and the speed slider keeps it between
     * 2000 and 10000.
     */
    public int sequenceSize, duration, mode;

    private MaskLayer maskLayer;
    /**
     * Set true only by the eraser case of onClick; every click clears it before the switch.
     */
    private boolean eraserMode;

    /**
     * Each tool has a plain view and a _hover view. onClick swaps each pair so that the chosen
     * tool shows its _hover view and the others show their plain view.
     */
    public LinearLayout ly_MovSequence;
    private LinearLayout ly_MovSequence_hover, ly_Movimento, ly_select, ly_select_hover, ly_zoom, ly_zoom_hover, ly_btEstabilizar, ly_btMask_hover, btbg, btbg_hover;
    private LinearLayout ly_btMask, eraser, ly_ApagarMascara_hover, ly_btEstabilizar_hover;
    @SuppressLint("StaticFieldLeak")
    public static LinearLayout btPreview;
    @SuppressLint("StaticFieldLeak")
    public static LinearLayout btPreviewHover;
    public ImageView ly_Delete;

    /**
     * subToolTamMascara holds seekTamanhoPincel, shown in mask, sequence and eraser modes.
     * subToolVelocidadePreview holds the speed slider and is visible only while previewing.
     */
    private RelativeLayout subToolVelocidadePreview, subToolTamMascara;
    private SeekBar seekTamanhoPincel, seekTempoVelocidade;
    /**
     * Set true by the stabilize button and false by the mask and eraser buttons; other tools leave
     * it as it was.
     */
    public static boolean stabilizing = false;


    /**
     * Defaults: brush radius 50, sequence 64, duration 10 s and mode 0. Controls count as enabled,
     * although initViews then disables the tool buttons.
     */
    private Toolsmotion() {
        this.circleVisible = false;
        this.selectionActive = false;
        this.previewing = false;
        this.brushSize = 50; // default
        this.sequenceSize = defaultSize;
        this.duration = 10000;
        this.mode = 0;
        this.previewAlpha = 150;
        this.controlsEnabled = true;
        this.eraserMode = false;
    }

    /**
     * Offset between slider progress and sequenceSize, as used by the sequence branch of the brush
     * slider.
     */
    public static int getMinSequenceSize() {
        return minSequenceSize;
    }

    /**
     * Static access to an instance's brush size, as used by the slider callback through
     * Toolsmotion.this.
     */
    public static int brushSizeOf(Toolsmotion p) {
        return p.brushSize;
    }

    /**
     * Stores the value without clamping and returns it unchanged.
     */
    public static int setBrushSize(Toolsmotion p, int brushSize) {

        p.brushSize = brushSize;


        return brushSize;
    }

    /**
     * Returns the live mask bitmap rather than a copy. It is null with no instance, or before
     * anything has been painted or set.
     */
    public static Bitmap getMaskBitmap() {
        if (null != instance) {

            return instance.maskLayer.baseBitmap;

        } else return null;
    }

    /**
     * Falls back to red without an instance. Otherwise it reads the draw paint colour, which the
     * MaskLayer constructor sets to opaque red. maskLayer.getColor() only reads it.
     */
    public static int getColor() {
        if (instance == null) {

            return Color.RED;

        } else return instance.maskLayer.getColor();


    }

    /**
     * Each call rebinds to the given activity and reruns initViews, which replaces MaskLayer and so
     * drops any mask drawn so far. Brush size, sequence size, duration and mode survive because
     * the instance is kept.
     */
    public static Toolsmotion getTM(Activity activity) {
        if (instance == null) {
            instance = new Toolsmotion();
        }
        Toolsmotion.activity = activity;
        instance.initViews();
        System.out.println(instance.mode);

        return instance;
    }

    /**
     * Unlike the other static getters, this has no fallback, so getTM must have run first.
     * MaskLayer also reads the brush size from here, not from the instance it was built with.
     */
    public static int getBrushSize() {
        return instance.brushSize;
    }

    /**
     * The fallback of 150 matches the value the constructor gives previewAlpha.
     */
    public static int getPreviewAlpha() {

        if (instance == null) {

            return 150;

        } else return instance.previewAlpha;

    }


    /**
     * The frame bitmap is drawn on in place, so it must be mutable for the Canvas. The mask goes
     * first through the draw paint at previewAlpha, and the selection box and brush outline are
     * then drawn over it.
     */
    public void drawOverlay(Bitmap bitmap, float zoom) {

        maskLayer.drawBase(bitmap);
        Canvas canvas = new Canvas(bitmap);
        // Outline width in bitmap pixels. Dividing by zoom keeps it steady on screen, but it never
        // drops below half the base width: zoom 1 gives 4, zoom 0.5 gives 8, and zoom 4 gives
        // max(1, 2) = 2.
        float max = Math.max(strokeWidth / zoom, strokeWidth / 2);


        // setSelectionActive(false) hides the box without losing the stored corners.
        if (startPoint != null && endPoint != null && selectionActive) {
            // dashed selection rectangle

            float[] dashes = {Triangle.dashLength / zoom, (Triangle.dashLength * 2) / zoom};
            // Dash and gap scale with zoom like the stroke, and each gap is twice the dash length.
            rectPaint.setPathEffect(new DashPathEffect(dashes, 0.0f));
            rectPaint.setStrokeWidth(max);
            canvas.drawRect(startPoint.getStartX(), startPoint.getStartY(), endPoint.getStartX(),
                    endPoint.getStartY(), rectPaint);
           Log.w("-----tamStroke", max + "");

        }
        // setCircleVisible controls this flag; nothing in this class sets it.
        if (this.circleVisible) {
            this.circlePaint.setStrokeWidth(max);
            // The circle sits at the last point passed to eraseMask or paintMask, with
            // radius brushSize / zoom.
            canvas.drawCircle(touchX, touchY, getBrushSize() / zoom, circlePaint);
        }
    }

    /**
     * Null before initViews has created MaskLayer.
     */
    public BlurMaskFilter getBlurFilter(float zoom) {

        return maskLayer != null ? maskLayer.getBlurFilter(zoom) : null;

    }


    /**
     * Draws an arrow whose length equals sequenceSize. With 64, the bitmap is 74 by 50 and the
     * arrow runs from x 10 to 74, so its tip touches the right edge.
     */
    public Bitmap getSizeIconBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(sequenceSize + 10, 50, Bitmap.Config.ARGB_8888);
        MotionPoint arrow = new MotionPoint(10, 10, 10 + sequenceSize, 10);

        Canvas canvas = new Canvas(bitmap);
        arrow.drawArrow(canvas, 255, 1.0f);
        arrow.drawPoint(canvas, 255, 1.0f);
        return bitmap;
    }

    /**
     * The square fits a circle of radius brushSize plus the outline. A brush of 50 gives 2 * 50 +
     * 8 = 108 pixels, with the centre at 54 and a 4 pixel margin for the stroke.
     */
    public Bitmap getBrushIconBitmap() {
        Bitmap bitmap;
        int width = Math.round(getBrushSize() * 2 + strokeWidth * 2.0f);
        int height = Math.round(getBrushSize() * 2 + strokeWidth * 2.0f);

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Resets the outline width because drawOverlay may have left it scaled by zoom.
        circlePaint.setStrokeWidth(strokeWidth);
        // red for the mask brush, green for the eraser
        fillPaint.setColor(this.mode == 3 ? Color.RED : Color.GREEN);

        // The fill is drawn first so that the white outline stays on top of it.
        canvas.drawCircle((float) Math.round(canvas.getWidth() / 2.0f), (float) Math.round(canvas.getHeight() / 2.0f), (float) getBrushSize(), fillPaint);
        canvas.drawCircle((float) Math.round(bitmap.getWidth() / 2.0f), (float) Math.round(bitmap.getHeight() / 2.0f), (float) getBrushSize(), circlePaint);


        return bitmap;
    }


    /**
     * Stores the touch point for the brush circle in drawOverlay. zoom divides the brush radius
     * as it does there.
     */
    public Bitmap eraseMask(float x, float y, float zoom) {
        this.touchX = x;
        this.touchY = y;
        // The result holds only the pixels removed from the mask, or null when no mask exists yet.
        return this.maskLayer.cutCircle(x, y, zoom);
    }

    /**
     * Same touch tracking as eraseMask.
     */
    public Bitmap paintMask(float x, float y, float zoom) {
        this.touchX = x;
        this.touchY = y;
        // The result holds only the pixels this circle newly adds to the mask.
        return this.maskLayer.addCircle(x, y, zoom);
    }

    public boolean isPreviewing() {

        return this.previewing;
    }

    public int getSequenceSize() {
        return sequenceSize;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Marks the points whose start lies in the dragged box. If the drag is short, it also marks
     * the points near point2. The delete button is shown only by the short-drag branch.
     */
    public void selectArea(final MotionPoint point1, final MotionPoint point2, final float zoom) {


        startPoint = point1;
        endPoint = point2;


        // Taking min and max lets the drag go in any direction. Rect.contains includes the left
        // and top edges but not the right and bottom ones.
        final Rect rect = new Rect(Math.round(Math.min(point2.getStartX(), point1.getStartX())),
                Math.round(Math.min(point2.getStartY(), point1.getStartY())),
                Math.round(Math.max(point2.getStartX(), point1.getStartX())),
                Math.round(Math.max(point2.getStartY(), point1.getStartY())));


        this.selectionActive = true;

        AnimationMotion.peekInstance().forEachItem(new AnimationMotion.PointVisitor() {
            @Override
            public void visit(MotionPoint item) {
                System.out.println("aaaaaaaaaa" + "         7777777777777777       ");


                // Passing false as well as true clears points left selected by an earlier drag
                // outside the new box.
                item.setSelected(rect.contains(Math.round(item.getStartX()), Math.round(item.getStartY())));

            }
        });

        // The tap threshold grows with zoom. At zoom 1 a drag of up to 20 pixels counts as a tap,
        // and at zoom 2 up to 40 pixels.
        double diagonal = point1.distanceTo(point2);

        System.out.println(Double.isNaN(zoom));
        // a tiny drag counts as a tap: select the item under it
        if (diagonal <= zoom * 20.0) {
            AnimationMotion.peekInstance().forEachItem(new AnimationMotion.PointVisitor() {
                @Override
                public void visit(MotionPoint item) {
                    System.out.println("aaaaaaaaaa" + "         888888888888888       ");

                    System.out.println(Double.isNaN(zoom));

                    // Tests against point2, the end of the drag, with the same 20 * zoom radius as
                    // the tap check.
                    if (item.isWithinDistance(point2, zoom * 20.0)) {

                        item.setSelected(true);
                        ly_Delete.setVisibility(View.VISIBLE);

                    }
                }


            });


        }

    }

    /**
     * Visits every animation point through DeselectVisitor, then hides the delete button.
     */
    public void clearSelection() {
        AnimationMotion.peekInstance().forEachItem(new DeselectVisitor(this));
        ly_Delete.setVisibility(View.INVISIBLE);

    }

    public void setCircleVisible(boolean circleVisible) {
        this.circleVisible = circleVisible;
    }

    public void setDeleteVisible(final boolean visible) {
        System.out.println("yyyyyyy" + ".........  " + visible);
        ly_Delete.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Leaves btPreview and btPreviewHover alone; onClick sets those itself. Without a listener it
     * only changes local state.
     */
    public void stopPreview() {
        this.previewing = false;
        this.subToolVelocidadePreview.setVisibility(View.INVISIBLE);

        if (listener != null) {
            listener.onPreviewStopped();

        }
    }

    /**
     * Going from disabled to enabled also ends any preview and hides both panels and the delete
     * button, without telling the listener. Only the plain tool views are toggled, not their
     * _hover views, the background buttons or the preview buttons.
     */
    public void setControlsEnabled(boolean enabled) {
        if (enabled && !this.controlsEnabled) {
            this.previewing = false;
            this.subToolTamMascara.setVisibility(View.INVISIBLE);
            this.subToolVelocidadePreview.setVisibility(View.INVISIBLE);
            this.ly_Delete.setVisibility(View.INVISIBLE);
        }
        this.controlsEnabled = enabled;

        this.ly_btEstabilizar.setEnabled(enabled);
        this.ly_Movimento.setEnabled(enabled);
        this.ly_MovSequence.setEnabled(enabled);
        this.ly_btMask.setEnabled(enabled);

        this.eraser.setEnabled(enabled);
        this.ly_select.setEnabled(enabled);
        this.ly_zoom.setEnabled(enabled);
    }

    /**
     * Unlike onClick's preview case, this does not swap the preview button views.
     */
    public void startPreview() {
        this.previewing = true;
        this.subToolVelocidadePreview.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onPreviewStarted();
        }
    }

    /**
     * MaskLayer is created first because fillPaint below takes its alpha and colour. Every id
     * looked up here must exist in the activity's layout. Tool buttons start disabled until
     * setControlsEnabled(true); the background and preview buttons stay enabled.
     */
    public void initViews() {
        this.maskLayer = new MaskLayer(this);
        Activity activity = Toolsmotion.activity;
        // motionTop is the bubble that shows the duration while the speed slider is dragged; it
        // stays hidden otherwise.
        this.motionTop = activity.findViewById(R.id.motion_Top);
        this.motionTop.setVisibility(View.INVISIBLE);
        this.rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.rectPaint.setFilterBitmap(true);
        this.rectPaint.setStyle(Paint.Style.STROKE);
        this.rectPaint.setColor(Color.WHITE);
        this.rectPaint.setStrokeWidth(strokeWidth);
        this.circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.circlePaint.setFilterBitmap(true);
        this.circlePaint.setStyle(Paint.Style.STROKE);
        this.circlePaint.setColor(Color.WHITE);
        this.circlePaint.setStrokeWidth(strokeWidth);
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setFilterBitmap(true);
        this.fillPaint.setStyle(Paint.Style.FILL);
        // setColor on the next line sets the alpha again from the mask colour, so this alpha only
        // lasts until then.
        this.fillPaint.setAlpha(this.maskLayer.getAlpha());
        this.fillPaint.setColor(this.maskLayer.getColor());

        this.ly_Movimento = activity.findViewById(R.id.btMovimento);
        this.ly_Movimento.setEnabled(false);
        this.ly_Movimento.setOnClickListener(this);
        // This hover view is not stored and, like the other tool _hover views, has no case in
        // onClick. Clicking it lands in the default branch, which hides the panels and sets mode
        // to 0.
        LinearLayout movimentoHover = activity.findViewById(R.id.btMovimento_hover);
        movimentoHover.setEnabled(false);
        movimentoHover.setOnClickListener(this);
        this.ly_MovSequence = activity.findViewById(R.id.btMovSequence);
        this.ly_MovSequence.setEnabled(false);
        this.ly_MovSequence.setOnClickListener(this);
        this.ly_MovSequence_hover = activity.findViewById(R.id.btMovSequence_hover);
        this.ly_MovSequence_hover.setEnabled(false);
        this.ly_MovSequence_hover.setOnClickListener(this);
        this.ly_select = activity.findViewById(R.id.btSelect);
        this.ly_select.setEnabled(false);
        this.ly_select.setOnClickListener(this);
        this.ly_select_hover = activity.findViewById(R.id.btSelect_hover);
        this.ly_select_hover.setEnabled(false);
        this.ly_select_hover.setOnClickListener(this);
        this.ly_zoom = activity.findViewById(R.id.btZoom);
        this.ly_zoom.setEnabled(false);
        this.ly_zoom.setOnClickListener(this);
        this.btbg = activity.findViewById(R.id.btbg);
        this.btbg.setOnClickListener(this);
        this.btbg_hover = activity.findViewById(R.id.btbg_hover);
        this.btbg_hover.setOnClickListener(this);
        this.ly_zoom_hover = activity.findViewById(R.id.btZoom_hover);
        this.ly_zoom_hover.setEnabled(false);
        this.ly_zoom_hover.setOnClickListener(this);
        this.ly_btEstabilizar = activity.findViewById(R.id.btEstabilizar);
        this.ly_btEstabilizar.setEnabled(false);
        this.ly_btEstabilizar.setOnClickListener(this);
        this.ly_btEstabilizar_hover = activity.findViewById(R.id.btEstabilizar_hover);
        this.ly_btEstabilizar_hover.setEnabled(false);
        this.ly_btEstabilizar_hover.setOnClickListener(this);
        this.ly_btMask = activity.findViewById(R.id.btMask);
        this.ly_btMask.setEnabled(false);
        this.ly_btMask.setOnClickListener(this);
        this.ly_btMask_hover = activity.findViewById(R.id.btMask_hover);
        this.ly_btMask_hover.setEnabled(false);
        this.ly_btMask_hover.setOnClickListener(this);
        this.eraser = activity.findViewById(R.id.eraser);
        this.eraser.setEnabled(false);
        this.eraser.setOnClickListener(this);
        this.ly_ApagarMascara_hover = activity.findViewById(R.id.eraser_hover);
        this.ly_ApagarMascara_hover.setEnabled(false);
        this.ly_ApagarMascara_hover.setOnClickListener(this);
        this.ly_Delete = activity.findViewById(R.id.btDelete);
        this.ly_Delete.setVisibility(View.INVISIBLE);
        this.ly_Delete.setOnClickListener(this);

        // One slider serves two meanings: brush radius in modes 3 and 6, and sequence length in
        // mode 5. onClick sets its max and progress to match before showing it.
        this.seekTamanhoPincel = activity.findViewById(R.id.seekTamanhoPincel);
        this.seekTamanhoPincel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                {

                    // Only user drags act here. The setProgress calls in onClick also land here
                    // with fromUser false and are ignored, so onClick reports the sizes to the
                    // listener itself.
                    if (fromUser) {
                        System.out.println("rdcvd" + "........" + mode);


                        if (mode == 3) {
                            // With max 97, progress 0 to 97 maps to brush radius 3 to 100. For
                            // example, progress 47 gives 50.
                            setBrushSize(Toolsmotion.this, progress + 3);
                            listener.onBrushSizeChanged(brushSizeOf(Toolsmotion.this), getBrushIconBitmap());

                        } else if (mode == 5) {
                            // Progress 40 gives 24 + 40 = 64.
                            sequenceSize = getMinSequenceSize() + progress;
                            listener.onSequenceSizeChanged(sequenceSize, getSizeIconBitmap());
                            Log.e("ProgressSequ", "yes");
                        } else if (mode == 6) {
                            setBrushSize(Toolsmotion.this, progress + 3);
                            listener.onBrushSizeChanged(brushSizeOf(Toolsmotion.this), getBrushIconBitmap());

                        }
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Runs on release in every mode, so the listener gets the current sequenceSize
                // with a null icon even after a brush drag.
                listener.onSequenceSizeChanged(sequenceSize, null);
            }
        });


        this.seekTempoVelocidade = activity.findViewById(R.id.seekTempoVelocidade);
        // 8000 steps give millisecond precision across the 2 to 10 second range.
        this.seekTempoVelocidade.setMax(8000);
        this.seekTempoVelocidade.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse scale, so more progress means a faster motion: progress 0 gives 10000
                // ms, 3000 gives 7000 ms and 8000 gives 2000 ms. The value is updated for
                // programmatic changes too, which setDuration relies on.
                duration = 10000 - Math.round(((float) progress / seekBar.getMax()) * 8000.0f);
                if (fromUser) {
                    NumberFormat numberFormat = NumberFormat.getInstance();
                    numberFormat.setMaximumFractionDigits(1);
                    // motionTop must already have a nonzero size, because createBitmap rejects a
                    // zero width or height.
                    Bitmap bitmap = Bitmap.createBitmap(motionTop.getWidth(), motionTop.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setFilterBitmap(true);
                    paint.setColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorAccent, null));
                    paint.setStyle(Paint.Style.FILL);
                    float centerX = (float) (bitmap.getWidth() / 2);
                    float centerY = (float) (bitmap.getHeight() / 2);
                    // The radius is half the height minus 2, so the 4 pixel white stroke centred
                    // on it ends exactly at the bitmap edge.
                    canvas.drawCircle(centerX, centerY, (float) (canvas.getHeight() / 2 - 2), paint);
                    paint.setColor(Color.WHITE);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(4.0f);
                    canvas.drawCircle(centerX, centerY, (float) (canvas.getHeight() / 2 - 2), paint);
                    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setColor(Color.WHITE);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setTextSize(30.0f);
                    textPaint.setFakeBoldText(true);
                    // Subtracting half of descent plus ascent (ascent is negative) centres the
                    // text vertically. One fraction digit gives labels such as 7s or 6.5s, with
                    // the locale's decimal separator.
                    canvas.drawText(numberFormat.format(duration / 1000.0f) + "s", (float) Math.round(canvas.getWidth() / 2.0f), (float) Math.round(canvas.getHeight() / 2.0f - (textPaint.descent() + textPaint.ascent()) / 2.0f), textPaint);
                    motionTop.setImageBitmap(bitmap);
                    // Reported only for user drags; the final value goes to onDurationSelected
                    // when the finger lifts.
                    listener.onDurationChanged(duration);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Toolsmotion.this.motionTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Toolsmotion.this.motionTop.setVisibility(View.INVISIBLE);
                listener.onDurationSelected(duration);
            }
        });
        this.subToolTamMascara = activity.findViewById(R.id.subToolTamMascara);
        this.subToolTamMascara.setVisibility(View.INVISIBLE);
        btPreview = activity.findViewById(R.id.btPreview);
        btPreviewHover = activity.findViewById(R.id.btPreview_hover);
        btPreview.setOnClickListener(this);
        btPreviewHover.setOnClickListener(this);
        this.subToolVelocidadePreview = activity.findViewById(R.id.subToolVelocidadePreview);
        this.subToolVelocidadePreview.setVisibility(View.INVISIBLE);

        // Drops any mask, so a new initViews starts with none until setMaskBitmap or paintMask
        // creates one.
        this.maskLayer.setBaseBitmap();
        // The MaskLayer constructor's setColor left the draw paint fully opaque after its
        // setAlpha(150). This applies previewAlpha.
        this.maskLayer.setAlpha(this.previewAlpha);
        this.previewing = false;

    }


    /**
     * Every click first hides both slider panels and the delete button and clears eraserMode. The
     * tool cases then swap the button pairs, close the background layer, clear the selection, stop
     * the preview, set mode and notify the listener.
     */
    @Override
    public void onClick(View view) {

        this.subToolTamMascara.setVisibility(View.INVISIBLE);
        this.subToolVelocidadePreview.setVisibility(View.INVISIBLE);
        this.ly_Delete.setVisibility(View.INVISIBLE);
        this.eraserMode = false;

        switch (view.getId()) {
            case R.id.btDelete:
                btPreview.setVisibility(View.VISIBLE);
                btPreviewHover.setVisibility(View.GONE);
                // Deletion also ends a running preview before the listener acts on the selection.
                stopPreview();

                this.listener.onDeleteSelected();
                return;
            case R.id.btEstabilizar:
                stabilizing = true;
                btPreview.setVisibility(View.VISIBLE);
                btPreviewHover.setVisibility(View.GONE);
                btPreview.setVisibility(View.VISIBLE);
                btPreviewHover.setVisibility(View.GONE);

                // bglay is looked up on each click rather than stored.
                this.activity.findViewById(R.id.bglay).setVisibility(View.GONE);
                this.btbg_hover.setVisibility(View.GONE);

                this.btbg.setVisibility(View.VISIBLE);

                clearSelection();

                this.ly_btEstabilizar.setVisibility(View.GONE);
                this.ly_btEstabilizar_hover.setVisibility(View.VISIBLE);

                this.ly_ApagarMascara_hover.setVisibility(View.GONE);
                this.eraser.setVisibility(View.VISIBLE);
                this.ly_MovSequence.setVisibility(View.VISIBLE);
                this.ly_MovSequence_hover.setVisibility(View.GONE);

                this.ly_btMask.setVisibility(View.VISIBLE);
                this.ly_btMask_hover.setVisibility(View.GONE);

                this.ly_select.setVisibility(View.VISIBLE);
                this.ly_select_hover.setVisibility(View.GONE);
                this.ly_zoom.setVisibility(View.VISIBLE);
                this.ly_zoom_hover.setVisibility(View.GONE);

                stopPreview();
                // Mode is set after stopPreview, so the listener's onPreviewStopped still sees the
                // previous mode.
                this.mode = 2;
                this.listener.onStabilizeSelected();
                return;

            // Every tool shows its plain view and no tool is highlighted; mode keeps its last
            // value.
            case R.id.btPreview:
                btPreview.setVisibility(View.GONE);
                this.ly_btMask.setVisibility(View.VISIBLE);
                this.eraser.setVisibility(View.VISIBLE);
                this.ly_MovSequence.setVisibility(View.VISIBLE);
                this.ly_select.setVisibility(View.VISIBLE);
                this.ly_zoom.setVisibility(View.VISIBLE);
                this.ly_btEstabilizar.setVisibility(View.VISIBLE);
                this.ly_btMask_hover.setVisibility(View.GONE);
                this.ly_ApagarMascara_hover.setVisibility(View.GONE);
                this.ly_MovSequence_hover.setVisibility(View.GONE);
                this.ly_select_hover.setVisibility(View.GONE);
                this.ly_zoom_hover.setVisibility(View.GONE);
                this.ly_btEstabilizar_hover.setVisibility(View.GONE);

                btPreviewHover.setVisibility(View.VISIBLE);

                this.activity.findViewById(R.id.bglay).setVisibility(View.GONE);
                this.btbg_hover.setVisibility(View.GONE);

                this.btbg.setVisibility(View.VISIBLE);

                clearSelection();
                System.out.println("aaaaaaaaaa" + "         4444444444444444444");
                // When a preview is already running, the listener gets onPreviewStopped and then
                // onPreviewStarted, which restarts it.
                if (isPreviewing()) {
                    System.out.println("aaaaaaaaaa" + "         2222222222222222");
                    stopPreview();

                }
                startPreview();

                return;
            case R.id.btMask:    // Mask
                stabilizing = false;
                btPreview.setVisibility(View.VISIBLE);
                btPreviewHover.setVisibility(View.GONE);
                this.activity.findViewById(R.id.bglay).setVisibility(View.GONE);
                this.btbg_hover.setVisibility(View.GONE);

                this.btbg.setVisibility(View.VISIBLE);

                this.ly_btMask.setVisibility(View.GONE);
                this.ly_btMask_hover.setVisibility(View.VISIBLE);
                this.ly_ApagarMascara_hover.setVisibility(View.GONE);
                this.eraser.setVisibility(View.VISIBLE);
                this.ly_MovSequence.setVisibility(View.VISIBLE);
                this.ly_MovSequence_hover.setVisibility(View.GONE);
                this.ly_btEstabilizar.setVisibility(View.VISIBLE);
                this.ly_btEstabilizar_hover.setVisibility(View.GONE);
                this.ly_select.setVisibility(View.VISIBLE);
                this.ly_select_hover.setVisibility(View.GONE);
                this.ly_zoom.setVisibility(View.VISIBLE);
                this.ly_zoom_hover.setVisibility(View.GONE);
                clearSelection();
                stopPreview();
                this.mode = 3;
                this.subToolTamMascara.setVisibility(View.VISIBLE);
                // Max 97 with progress brushSize - 3 keeps the radius between 3 and 100.
                // setProgress reaches onProgressChanged with fromUser false, so the icon is sent
                // on the next lines.
                this.seekTamanhoPincel.setMax(90 + 7);
                this.seekTamanhoPincel.setProgress(this.brushSize - 3);
                this.listener.onMaskSelected();
                this.listener.onBrushSizeChanged(getBrushSize(), getBrushIconBitmap());

                return;
            case R.id.btMovSequence:
                clearSelection();
                btPreview.setVisibility(View.VISIBLE);
                btPreviewHover.setVisibility(View.GONE);
                this.activity.findViewById(R.id.bglay).setVisibility(View.GONE);
                this.btbg_hover.setVisibility(View.GONE);

                this.btbg.setVisibility(View.VISIBLE);


                this.ly_MovSequence.setVisibility(View.GONE);
                this.ly_MovSequence_hover.setVisibility(View.VISIBLE);
                this.ly_btMask.setVisibility(View.VISIBLE);
                this.ly_btMask_hover.setVisibility(View.GONE);
                this.ly_ApagarMascara_hover.setVisibility(View.GONE);
                this.eraser.setVisibility(View.VISIBLE);

                this.ly_btEstabilizar.setVisibility(View.VISIBLE);
                this.ly_btEstabilizar_hover.setVisibility(View.GONE);
                this.ly_select.setVisibility(View.VISIBLE);
                this.ly_select_hover.setVisibility(View.GONE);
                this.ly_zoom.setVisibility(View.VISIBLE);
                this.ly_zoom_hover.setVisibility(View.GONE);
                stopPreview();
                this.mode = 5;
                this.subToolTamMascara.setVisibility(View.VISIBLE);
                // 240 - 24 = 216 steps. With the default 64 the progress is 40.
                this.seekTamanhoPincel.setMax(maxSequenceSize - minSequenceSize);
                this.seekTamanhoPincel.setProgress(this.sequenceSize - minSequenceSize);

                this.listener.onSequenceSelected();
                this.listener.onSequenceSizeChanged(this.sequenceSize, getSizeIconBitmap());

                return;
            case R.id.btMovimento:  //Move

                btPreview.setVisibility(View.VISIBLE);
                btPreviewHover.setVisibility(View.GONE);
                this.activity.findViewById(R.id.bglay).setVisibility(View.GONE);
                this.btbg_hover.setVisibility(View.GONE);

                this.btbg.setVisibility(View.VISIBLE);

                clearSelection();
                this.ly_ApagarMascara_hover.setVisibility(View.GONE);
                this.eraser.setVisibility(View.VISIBLE);
                this.ly_btMask.setVisibility(View.VISIBLE);
                this.ly_btMask_hover.setVisibility(View.GONE);
                this.ly_MovSequence.setVisibility(View.VISIBLE);
                this.ly_MovSequence_hover.setVisibility(View.GONE);

                this.ly_btEstabilizar.setVisibility(View.VISIBLE);
                this.ly_btEstabilizar_hover.setVisibility(View.GONE);
                this.ly_select.setVisibility(View.VISIBLE);
                this.ly_select_hover.setVisibility(View.GONE);
                this.ly_zoom.setVisibility(View.VISIBLE);
                this.ly_zoom_hover.setVisibility(View.GONE);

                stopPreview();
                // Move mode opens no slider panel and sends no size callback.
                this.mode = 1;
                this.listener.onMovementSelected();
                return;
            case R.id.btSelect:
                btPreview.setVisibility(View.VISIBLE);
                btPreviewHover.setVisibility(View.GONE);
                this.activity.findViewById(R.id.bglay).setVisibility(View.GONE);
                this.btbg_hover.setVisibility(View.GONE);

                this.btbg.setVisibility(View.VISIBLE);

                this.ly_select.setVisibility(View.GONE);
                this.ly_select_hover.setVisibility(View.VISIBLE);


                this.ly_ApagarMascara_hover.setVisibility(View.GONE);
                this.eraser.setVisibility(View.VISIBLE);
                this.ly_MovSequence.setVisibility(View.VISIBLE);
                this.ly_MovSequence_hover.setVisibility(View.GONE);

                this.ly_btEstabilizar.setVisibility(View.VISIBLE);
                this.ly_btEstabilizar_hover.setVisibility(View.GONE);

                this.ly_zoom.setVisibility(View.VISIBLE);
                this.ly_zoom_hover.setVisibility(View.GONE);

                clearSelection();
                stopPreview();
                // Select mode opens no slider panel; selectArea then drives selection through drag
                // input.
                this.mode = 4;
                this.listener.onSelectSelected();
                return;

            case R.id.eraser:
                stabilizing = false;
                btPreview.setVisibility(View.VISIBLE);
                btPreviewHover.setVisibility(View.GONE);
                this.activity.findViewById(R.id.bglay).setVisibility(View.GONE);
                this.btbg_hover.setVisibility(View.GONE);

                this.btbg.setVisibility(View.VISIBLE);

                this.ly_ApagarMascara_hover.setVisibility(View.VISIBLE);
                this.eraser.setVisibility(View.GONE);

                this.ly_btMask.setVisibility(View.VISIBLE);
                this.ly_btMask_hover.setVisibility(View.GONE);
                this.ly_MovSequence.setVisibility(View.VISIBLE);
                this.ly_MovSequence_hover.setVisibility(View.GONE);
                this.ly_btEstabilizar.setVisibility(View.VISIBLE);
                this.ly_btEstabilizar_hover.setVisibility(View.GONE);
                this.ly_select.setVisibility(View.VISIBLE);
                this.ly_select_hover.setVisibility(View.GONE);
                this.ly_zoom.setVisibility(View.VISIBLE);
                this.ly_zoom_hover.setVisibility(View.GONE);
                clearSelection();
                stopPreview();
                // The eraser shares the brush slider and radius with the mask tool, so changing
                // one changes the other. Mode 6 makes the slider report brush sizes.
                this.eraserMode = true;
                this.mode = 6;
                this.subToolTamMascara.setVisibility(View.VISIBLE);
                this.seekTamanhoPincel.setMax(90 + 7);
                this.seekTamanhoPincel.setProgress(this.brushSize - 3);
                this.listener.onEraserSelected();
                this.listener.onBrushSizeChanged(getBrushSize(), getBrushIconBitmap());
                return;

            case R.id.btZoom:
                btPreview.setVisibility(View.VISIBLE);
                btPreviewHover.setVisibility(View.GONE);
                this.activity.findViewById(R.id.bglay).setVisibility(View.GONE);
                this.btbg_hover.setVisibility(View.GONE);

                this.btbg.setVisibility(View.VISIBLE);

                this.ly_zoom.setVisibility(View.GONE);
                this.ly_zoom_hover.setVisibility(View.VISIBLE);

                this.ly_ApagarMascara_hover.setVisibility(View.GONE);
                this.eraser.setVisibility(View.VISIBLE);
                this.ly_MovSequence.setVisibility(View.VISIBLE);
                this.ly_MovSequence_hover.setVisibility(View.GONE);
                this.ly_btEstabilizar.setVisibility(View.VISIBLE);
                this.ly_btEstabilizar_hover.setVisibility(View.GONE);
                this.ly_select.setVisibility(View.VISIBLE);
                this.ly_select_hover.setVisibility(View.GONE);
                this.ly_btMask.setVisibility(View.VISIBLE);
                this.ly_btMask_hover.setVisibility(View.GONE);
                stopPreview();
                this.mode = 7;
                this.listener.onZoomSelected();
                return;
            case R.id.btPreview_hover:
                // performClick runs this same onClick at once, so leaving preview through its
                // hover view switches to the mask tool.
                this.ly_btMask.performClick();
                return;


            // Opens the background layer without changing mode, stopping a preview or notifying
            // the listener. All tools show their plain views.
            case R.id.btbg:

                this.ly_btMask.setVisibility(View.VISIBLE);
                this.eraser.setVisibility(View.VISIBLE);
                this.ly_MovSequence.setVisibility(View.VISIBLE);
                this.ly_select.setVisibility(View.VISIBLE);
                this.ly_zoom.setVisibility(View.VISIBLE);
                this.ly_btEstabilizar.setVisibility(View.VISIBLE);
                this.ly_btMask_hover.setVisibility(View.GONE);
                this.ly_ApagarMascara_hover.setVisibility(View.GONE);
                this.ly_MovSequence_hover.setVisibility(View.GONE);
                this.ly_select_hover.setVisibility(View.GONE);
                this.ly_zoom_hover.setVisibility(View.GONE);
                this.ly_btEstabilizar_hover.setVisibility(View.GONE);


                this.activity.findViewById(R.id.bglay).setVisibility(View.VISIBLE);
                this.btbg_hover.setVisibility(View.VISIBLE);
                this.btbg.setVisibility(View.GONE);
                return;


            // Only closes the background layer; the tool views stay as they were.
            case R.id.btbg_hover:
                this.activity.findViewById(R.id.bglay).setVisibility(View.GONE);
                this.btbg_hover.setVisibility(View.GONE);
                this.btbg.setVisibility(View.VISIBLE);
                return;

            // Any other id, including the tool _hover views, resets mode to 0 without a listener
            // call.
            default:
                this.mode = 0;
                System.out.println(this.eraserMode);
                return;
        }
    }


    /**
     * Null removes the mask. Otherwise MaskLayer keeps its own mutable copy, so later painting
     * does not touch the caller's bitmap.
     */
    public void setMaskBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            this.maskLayer.setBaseBitmap();
        } else {
            this.maskLayer.setBaseBitmap(bitmap);
        }
    }

    public void setSelectionActive(boolean selectionActive) {
        this.selectionActive = selectionActive;
    }


    /**
     * Also clears the static bg bitmap whenever a listener is set.
     */
    public void setListener(ToolListener listener) {
        bg = null;
        this.listener = listener;
    }

    public void setDuration(int duration) {
        this.duration = duration;
        // step the progress so the listener always sees a change
        this.seekTempoVelocidade.setProgress(1);
        this.seekTempoVelocidade.setProgress(2);
        // Inverse of the mapping in the slider callback: 7000 ms gives progress 3000, and the
        // callback recomputes 7000. Values outside 2000 to 10000 are clamped by the slider, so
        // duration ends at the nearest bound.
        this.seekTempoVelocidade.setProgress(10000 - duration);
    }

    public static Bitmap bg = null;

    /**
     * Owns the mask bitmap and a canvas that draws into it. drawPaint composites the mask onto
     * frames, and maskPaint is the brush, whose blur and transfer mode change on each call.
     * Whenever baseBitmap is non-null, canvas draws into it.
     */
    public static class MaskLayer {
        private Canvas canvas;
        public Bitmap baseBitmap;
        private float blurRadius;
        private Paint maskPaint;
        private Paint drawPaint;

        public MaskLayer(Toolsmotion tm) {
            // Used as a factor of the brush radius in getBlurFilter. Only the filter built below
            // uses it directly as a 0.6 pixel radius.
            this.blurRadius = 0.6f;
            this.maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.drawPaint.setAntiAlias(true);
            this.drawPaint.setFilterBitmap(true);
            this.drawPaint.setStyle(Paint.Style.FILL);
            this.drawPaint.setAlpha(150);
            // setColor also sets alpha, so the paint is fully opaque from here until setAlpha is
            // called.
            this.drawPaint.setColor(Color.RED);
            // SRC_OVER blends the translucent mask over the frame's existing pixels.
            this.drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            BlurMaskFilter blurMaskFilter = new BlurMaskFilter(this.blurRadius, BlurMaskFilter.Blur.NORMAL);
            this.drawPaint.setMaskFilter(blurMaskFilter);
            this.maskPaint.setStyle(Paint.Style.FILL);
            this.maskPaint.setFilterBitmap(true);
            this.maskPaint.setColor(Color.RED);
            this.maskPaint.setMaskFilter(blurMaskFilter);
        }

        /**
         * Does nothing while no mask exists, so frames are left untouched.
         */
        public void drawBase(Bitmap bitmap) {
            if (this.baseBitmap != null) {
                new Canvas(bitmap).drawBitmap(this.baseBitmap, 0.0f, 0.0f, this.drawPaint);
            }
        }

        public int getAlpha() {
            return this.drawPaint.getAlpha();
        }

        public int getColor() {
            return this.drawPaint.getColor();
        }

        /**
         * Radius is brushSize / zoom * 0.6: brush 50 at zoom 1 gives 30, and at zoom 2 gives 15.
         */
        public BlurMaskFilter getBlurFilter(float zoom) {
            return new BlurMaskFilter((1.0f / zoom) * ((float) Toolsmotion.getBrushSize()) * this.blurRadius, BlurMaskFilter.Blur.NORMAL);
        }

        /**
         * Creates the mask lazily at the animation bitmap's size. The circle is drawn on an empty
         * layer, and DST_OUT with the current mask removes what was already covered. The circle is
         * then added to the mask with normal blending, so the returned layer holds only the new
         * part.
         */
        public Bitmap addCircle(float x, float y, float zoom) {
            if (this.baseBitmap == null) {
                this.baseBitmap = Bitmap.createBitmap(AnimationMotion.getBitmapWidth(), AnimationMotion.getBitmapHeight(), Bitmap.Config.ARGB_8888);
                this.canvas = new Canvas(this.baseBitmap);
            }
            this.maskPaint.setMaskFilter(getBlurFilter(zoom));
            Bitmap stroke = Bitmap.createBitmap(this.baseBitmap.getWidth(), this.baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas strokeCanvas = new Canvas(stroke);
            // Clears the CLEAR mode that cutCircle may have left on the shared paint.
            this.maskPaint.setXfermode(null);
            strokeCanvas.drawCircle(x, y, (1.0f / zoom) * ((float) Toolsmotion.getBrushSize()), this.maskPaint);
            this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            strokeCanvas.drawBitmap(this.baseBitmap, 0.0f, 0.0f, this.maskPaint);
            this.maskPaint.setXfermode(null);
            // Brush 50 at zoom 2 gives a 25 pixel circle with a 15 pixel blur.
            this.canvas.drawCircle(x, y, (1.0f / zoom) * ((float) Toolsmotion.getBrushSize()), this.maskPaint);
            return stroke;
        }

        public void setAlpha(int alpha) {
            this.drawPaint.setAlpha(alpha);
        }

        /**
         * With no mask, cutCircle returns null and addCircle starts a new empty one.
         */
        public void setBaseBitmap() {
            if (this.baseBitmap != null) {
                this.baseBitmap = null;
            }
        }

        /**
         * Copies into a mutable ARGB_8888 bitmap so the canvas can draw on it, even when the
         * source is immutable.
         */
        public void setBaseBitmap(Bitmap baseBitmap) {
            this.baseBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
            this.canvas = new Canvas(this.baseBitmap);
        }

        /**
         * Draws the blurred circle and keeps it only where the mask has pixels (DST_IN), so the
         * result shows what is being removed. The same circle is then cleared from the mask,
         * leaving a soft-edged hole.
         */
        public Bitmap cutCircle(float x, float y, float zoom) {
            if (this.baseBitmap == null) {
                return null;
            }
            Bitmap stroke = Bitmap.createBitmap(this.baseBitmap.getWidth(), this.baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas strokeCanvas = new Canvas(stroke);
            this.maskPaint.setMaskFilter(getBlurFilter(zoom));
            float scale = 1.0f / zoom;
            // The paint may still carry CLEAR from the previous call.
            this.maskPaint.setXfermode(null);
            strokeCanvas.drawCircle(x, y, ((float) Toolsmotion.getBrushSize()) * scale, this.maskPaint);
            this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            strokeCanvas.drawBitmap(this.baseBitmap, 0.0f, 0.0f, this.maskPaint);
            this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            this.canvas.drawCircle(x, y, scale * ((float) Toolsmotion.getBrushSize()), this.maskPaint);
            return stroke;
        }
    }


    /**
     * Called from onClick, the slider callbacks, stopPreview and startPreview, so every method
     * runs on the UI thread.
     */
    public interface ToolListener {


        void onZoomSelected();

        /**
         * The bitmap is the icon from getBrushIconBitmap, drawn at the new radius.
         */
        void onBrushSizeChanged(int brushSize, Bitmap bitmap);

        void onDeleteSelected();

        void onDurationChanged(int duration);

        void onDurationSelected(int duration);

        void onPreviewStarted();

        void onPreviewStopped();

        void onSequenceSelected();

        /**
         * The icon from getSizeIconBitmap, or null when sent from the slider's release callback.
         */
        void onSequenceSizeChanged(int sequenceSize, Bitmap bitmap);

        void onStabilizeSelected();


        void onMovementSelected();

        void onMaskSelected();

        void onSelectSelected();

        void onEraserSelected();
    }

    /**
     * The constructor ignores its argument; visit only clears the selected flag.
     */
    public static class DeselectVisitor implements AnimationMotion.PointVisitor {
        public DeselectVisitor(Toolsmotion toolsmotion) {
        }

        @Override
        public void visit(MotionPoint item) {
            System.out.println("aaaaaaaaaaa" + "         6666666666       ");

            item.setSelected(false);

        }
    }


}
