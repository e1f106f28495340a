/*
 * Draws two white circles centred in the view that grow from radius 0 to a fixed maximum while
 * fading in and then out, so they look like ripples spreading outward. startSpreadAnim builds
 * ANIM_COUNT value animators started 400 ms apart. Their update listeners write progress into
 * mFractions, and onDraw reads those fractions and keeps asking for another frame while
 * mIsAnimStarted is true. The animator set's listener sets that flag and switches to a hardware
 * layer on start, then restores the earlier layer type on end or cancel. stopSpreadAnim clears the
 * flag, ends any running animators and hides the view.
 */
package com.cmcm.permission.sdk.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.cmcm.permission.sdk.util.UIUtils;

public class WaveView extends View {
	/**
	 * Number of rings drawn at once; it sets the size of both mAnimators and mFractions.
	 */
	static final int ANIM_COUNT = 2;
    private Paint mPaint;
    /**
     * Largest ring radius in pixels, converted from 130 dp.
     */
    private int MAX_LENGTH;
    /**
     * Alpha a ring reaches when its fraction is exactly 0.5.
     */
    private int MAX_ALPHA;
    /**
     * Written by the animator set's listener and by stopSpreadAnim; onDraw uses it to decide
     * whether to schedule another frame.
     */
    private boolean mIsAnimStarted;

    private ValueAnimator[] mAnimators;
    /**
     * Slot i holds the current progress, 0 to 1, of animator i. The update listener writes it and
     * onDraw reads it.
     */
    private float[] mFractions;
    private AnimatorSet mAnimSet;
	 
	public WaveView(Context context) {
		this(context, null);
	}
	public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        MAX_LENGTH = UIUtils.dp2px(context,130);//扩散的最大距离
        MAX_ALPHA = 145;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);

        // These arrays exist before any start so onDraw and stopSpreadAnim can run early; zero
        // fractions draw circles of radius 0.
        mAnimators = new ValueAnimator[ANIM_COUNT];
        mFractions = new float[mAnimators.length];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cX = getWidth() / 2;    //圆x坐标
        int cY = getHeight() / 2;   //圆y坐标

        for(float fraction : mFractions) {
            // Alpha is MAX_ALPHA times min(f, 1 - f), a triangle that peaks at the midpoint: f =
            // 0.25 gives 36, f = 0.5 gives 72, f = 0.8 gives 29.
            mPaint.setAlpha((int) (MAX_ALPHA * (1 - fraction > fraction ? fraction : 1 - fraction)));
            // Radius grows linearly with the fraction; for example, if 130 dp is 390 px, f = 0.5
            // gives 195 px.
            canvas.drawCircle(cX, cY, MAX_LENGTH * fraction, mPaint);
        }

        // Redrawing is driven by this self-repeating loop, not by the update listeners, and it
        // ends on the first draw after the flag is cleared.
        if (mIsAnimStarted) {
            postInvalidate();
        }
    }
    //波浪扩散效果控制器
    private ValueAnimator generateSpreadAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1500);
        // The first run plus 20 repeats makes 21 cycles of 1500 ms, 31.5 s per animator, not
        // counting its start delay.
        animator.setRepeatCount(20);
        animator.setRepeatMode(ValueAnimator.RESTART);
        // Rings expand quickly at first and slow down near the maximum radius.
        animator.setInterpolator(new DecelerateInterpolator(1.5f));
        return animator;
    }
    
    public void startSpreadAnim(){
    	setVisibility(View.VISIBLE);
    	final int PER_ANIM_DELAY = 400;
        // A set still running from an earlier start is cancelled first, so its end callback can't
        // halt the new one. The arrays are replaced on every start.
        if (mAnimSet != null) {
            mAnimSet.cancel();
        }
        mAnimators = new ValueAnimator[ANIM_COUNT];
        mFractions = new float[mAnimators.length];

        for (int i = 0; i < mAnimators.length; i++) {
            ValueAnimator animator = generateSpreadAnim();
            // Animator 0 starts at once and animator 1 after 400 ms, so the rings stay out of
            // step.
            animator.setStartDelay(PER_ANIM_DELAY * i);
            final int index = i;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The captured index ties each listener to its own slot in the mFractions
                    // array that is current when the update fires.
                    mFractions[index] = (float) animation.getAnimatedValue();
                }
            });
            mAnimators[i] = animator;
        }

        AnimatorSet animSet = mAnimSet = new AnimatorSet();
        animSet.playTogether(mAnimators);
        animSet.addListener(new AnimatorListenerAdapter() {
        	// Layer type in use before the animation, restored when the set ends or is cancelled.
        	private int savedLayerType;
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimStarted = true;
                savedLayerType = getLayerType();
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
                postInvalidate();
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimStarted = false;
                setLayerType(savedLayerType, null);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                mIsAnimStarted = false;
                setLayerType(savedLayerType, null);
            }
        });
        animSet.start();
    }
    
    public void stopSpreadAnim(){
    	mIsAnimStarted = false;
    	// ValueAnimator.end() jumps to the end value and notifies listeners, so each fraction ends
    	// at 1, which draws at full radius with alpha 0.
    	if(mAnimators.length > 0){
     	   for(ValueAnimator animator : mAnimators){
	               if(animator != null && animator.isRunning()){
	                   animator.end();
	               }
	           }
    		setVisibility(View.INVISIBLE);
        }
    	
    }
}
