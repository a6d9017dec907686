/*
 * Wraps its children in a rounded rectangle with a stroked border. onSizeChanged records the size,
 * insets the border rectangle and builds an alpha mask of a filled rounded rectangle the size of
 * the view. dispatchDraw then draws the children, the border and finally the mask with DST_IN, so
 * every pixel outside the rounded corners is erased. The border paint can be switched between a
 * normal and a selected colour at run time. The progress methods size a square rectangle and
 * stroke widths from the last known view size.
 */
package com.peltetix.syxme.eatgood.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.peltetix.syxme.eatgood.R;

public class RoundedShadowedLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mask;
    private Paint _paintBlur ;
    private Paint _paintSimple ;
    private RectF rect = new RectF();
    private RectF rectProgress = new RectF();
    private int border_color = 0xff919191;
    private int select_border_color = Color.BLACK;
    private float border_width = 1.0f;
    private float border_lw = 1.0f;
    private float border_radius = 1.0f;
    private float density = getResources().getDisplayMetrics().density;
    private Boolean progressEnable = false;
    private Boolean playlistPlaying = false;
    private Paint playBtn;
    private int progress = 0;

    private RectF rectBorder = new RectF();

    final int radius_final = 3;
    private int UNIT = 1;
    float dip = 4f;
    /**
     * Corner radius of 4dp in pixels, e.g. 12px at density 3; the mask and the border both use it.
     */
    private float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    private float shadowWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());
    private Context ctx;

    private float strokew = 1f;
    private float strokep = 2f;
    /**
     * Last size seen by onSizeChanged; recalcShape works from 128 by 128 until the view has been
     * laid out.
     */
    private float width = 128f;
    private float height = 128f;

    public RoundedShadowedLayout(Context context) {
        super(context);
        init(context, null);
    }

    public RoundedShadowedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundedShadowedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public RoundedShadowedLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Updates both the stored normal colour and the paint, so itemUnselect and
     * setBorderColorDefault later return to this colour.
     */
    public void setBorderColor(String hex){
        border_color = Color.parseColor(hex);
        border.setColor(border_color);
        invalidate();
    }
    public void itemSelect(){
        border.setColor(select_border_color);
        invalidate();
    }
    public void itemUnselect(){
        border.setColor(border_color);
        invalidate();
    }

    /**
     * Changes only the paint and leaves border_color alone, so itemUnselect or
     * setBorderColorDefault restore the earlier stored colour.
     */
    public void setBorderColor(int color){
        border.setColor(color);
        invalidate();
    }

    public void setBorderColorDefault(){
        border.setColor(border_color);
        invalidate();
    }

    public void progressShow(){
        progressEnable = true;
        recalcShape();
        invalidate();
    }

    public void progressHide(){
        progressEnable = false;
        invalidate();
    }

    public void progressSet(int percent){
        // Example: 50 gives 150 and 100 gives 300.
        progress = Math.round(percent * 3);
        invalidate();
    }

    /**
     * Stores the width only; the border paint keeps the stroke width set in init, and
     * onSizeChanged recomputes border_lw as a quarter of border_width.
     */
    public void setRborderWidth(int width){
        border_width = width;
        border_lw = width / 2f;
    }

    private void init(Context context, AttributeSet attrs) {
        ctx = context;

        playBtn = new Paint(Paint.ANTI_ALIAS_FLAG);


        _paintSimple = new Paint();
        _paintSimple.setAntiAlias(true);
        _paintSimple.setDither(true);

        _paintSimple.setColor(Color.argb(248, 255, 255, 255));
        _paintSimple.setStrokeWidth(20);
        _paintSimple.setStyle(Paint.Style.STROKE);
        _paintSimple.setStrokeJoin(Paint.Join.ROUND);
        _paintSimple.setStrokeCap(Paint.Cap.ROUND);

            // Starts as a copy of _paintSimple's settings (anti-alias, dither, stroke style, round
            // join and cap) and then overrides only the colour and width.
            _paintBlur = new Paint();
            _paintBlur.set(_paintSimple);
            _paintBlur.setColor(Color.argb(235, 74, 138, 255));
            _paintBlur.setStrokeWidth(30);



        if (attrs!=null && context!= null) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,R.styleable.RoundedShadowedLayout, 0, 0);
            // A border_unit of 1 sets UNIT to 0; any other value leaves it at 1.
            if (ta.getInteger(R.styleable.RoundedShadowedLayout_border_unit, 0) == 1){
                UNIT = 0;
            }
            border_color = ta.getColor(R.styleable.RoundedShadowedLayout_border_color, Color.BLACK);
            select_border_color = ta.getColor(R.styleable.RoundedShadowedLayout_select_border_color, Color.BLACK);
            border_width = ta.getFloat(R.styleable.RoundedShadowedLayout_border_width, 1f);
        }

        // radius is 4dp converted to pixels, so dividing by density gives 4 again on any screen.
        border_radius = radius / density;


        border.setAntiAlias(true);
        border.setColor(border_color);
        border.setStrokeWidth(border_width);
        border.setStrokeCap(Paint.Cap.ROUND);
        border.setStyle(Paint.Style.STROKE);


        // A hardware layer gives the view its own offscreen buffer, so the DST_IN mask erases only
        // this view's pixels and not what lies behind it.
        setLayerType(LAYER_TYPE_HARDWARE, null);

        // Remove if you have a solid background
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        // No need for colour when masking
        blackPaint.setColor(Color.BLACK);
        blackPaint.setStyle(Paint.Style.FILL);
        // DST_IN keeps destination pixels only where the mask is opaque, so drawing the mask
        // removes everything outside the rounded rectangle.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    private void recalcShape(){
        if (progressEnable) {
            // Stroke widths scale with the view width, e.g. width 200 gives strokew 10 and strokep
            // about 9.09.
            strokew = width / 20f;
            strokep = width / 22f;
            _paintSimple.setStrokeWidth(strokew);
            _paintBlur.setStrokeWidth(strokep);

            // The progress rectangle is a square centred along the longer side. For example, width
            // 200 and height 300 give part1 145 and pvs 95, hence the rectangle (10, 60, 190,
            // 240).
            if (height == width)
                rectProgress.set(strokew, strokew, width - strokew, height - strokew);
            else if (height > width) {
                float part1 = (height - strokew) / 2f;
                float pvs = (width - strokew) / 2f;
                rectProgress.set(strokew, part1 - pvs + strokew, width - strokew, part1 + pvs);
            } else {
                float part2 = (width - strokew) / 2f;
                float pvs = (height - strokew) / 2f;
                rectProgress.set(part2 - pvs + strokew, strokew, part2 + pvs, height - strokew);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect.set(0, 0, w, h);
        width = w;
        height = h;
        // The border inset is a quarter of the stroke width, so a width of 4 gives rectBorder (1,
        // 1, w - 1, h - 1).
        border_lw = border_width / 4f;
        rectBorder.set(border_lw, border_lw, w - border_lw, h - border_lw);
        // Each size change allocates a new bitmap, so the previous mask is recycled before it is
        // replaced.
        if (mask != null && !mask.isRecycled()) {
            mask.recycle();
        }
        Bitmap bitmap = makeBitmapMask();
        // When the view has zero size no mask is made, and drawing is left unclipped until the
        // next size change.
        mask = bitmap == null ? null : bitmap.extractAlpha();
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children and before the mask, so the border sits above them and its
        // corners are trimmed with them.
        canvas.drawRoundRect(rectBorder, radius, radius, border);
        if (mask != null) canvas.drawBitmap(mask, 0, 0, maskPaint);
    }


    private Bitmap makeBitmapMask() {
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            // ALPHA_8 keeps only coverage, which is all the DST_IN mask needs; blackPaint only has
            // to be opaque.
            Bitmap bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ALPHA_8);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawRoundRect(rect, radius, radius, blackPaint);
            return bitmap;
        }
        Log.e("", "Can't create a mask with height 0 or width 0. Or the layout has no children and is wrap content");
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // View.draw calls onDraw before dispatchDraw, so this masks the background drawn so far,
        // while the children are masked later in dispatchDraw.
        if (mask != null) canvas.drawBitmap(mask, 0, 0, maskPaint);
        super.onDraw(canvas);
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Scales by densityDpi over 160, e.g. 4dp at 480dpi gives 12px; the cast truncates any
        // fraction.
        return (int) (dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }


}
