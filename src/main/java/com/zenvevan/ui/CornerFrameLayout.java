/*
 * Draws its children clipped to a rounded rectangle the size of the view. The radius comes from
 * the cornerRadius attribute or from setCornerRadius. onLayout keeps the rectangle in step with
 * the view size, and draw composites the children over a filled rounded shape in an offscreen
 * layer.
 */
package com.zenvevan.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cmcm.loginsdk.R;

public class CornerFrameLayout extends FrameLayout {

    private RectF mRoundRect;
    private Paint mMaskPaint;
    private Paint mZonePaint;
    private float mRectRadius;

    public CornerFrameLayout(Context context) {
        this(context, null);
    }

    public CornerFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CornerFrameLayout);
        // Without the attribute the radius is 0 and the corners stay square.
        mRectRadius = typedArray.getDimensionPixelSize(R.styleable.CornerFrameLayout_cornerRadius, 0);
        typedArray.recycle();

        init();
    }

    private void init() {
        mRoundRect = new RectF();
        mMaskPaint = new Paint();
        mZonePaint = new Paint();
        mMaskPaint.setAntiAlias(true);
        // SRC_IN keeps source pixels only where the destination is already opaque, which is what
        // makes the clip work.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mZonePaint.setAntiAlias(true);
        mZonePaint.setColor(Color.WHITE);

    }

    public void setCornerRadius(float rectRadius) {
        mRectRadius = rectRadius;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        // Width and height are read after the superclass has laid out, so the rectangle matches
        // the final bounds.
        mRoundRect.set(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        // Draw the rounded zone, then clip the children to it with SRC_IN
        canvas.saveLayer(mRoundRect, mZonePaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(mRoundRect, mRectRadius, mRectRadius, mZonePaint);

        // The children draw into this second layer; restoring it first blends them onto the white
        // rounded shape, then the outer restore puts the result on the canvas.
        canvas.saveLayer(mRoundRect, mMaskPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
        canvas.restore();
    }
}
