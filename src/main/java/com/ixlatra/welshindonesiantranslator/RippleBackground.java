/*
 * Draws a pulsing ripple behind its children. At construction it adds rippleCount circle views to
 * its centre and builds one AnimatorSet that grows each circle from scale 1 to rippleScale while
 * fading it out, repeating without end. Each circle's start delay is duration divided by count
 * times its index, so the circles leave the centre one after another at even gaps. startRipple
 * shows the circles and starts the set, and stopRipple ends it. The isRippling flag makes repeated
 * start or stop calls do nothing. The inner circle view draws with the outer paint and
 * strokeWidth.
 */
package com.ixlatra.welshindonesiantranslator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class RippleBackground extends RelativeLayout {
    private static final int DEFAULT_RIPPLE_COUNT = 6;
    private static final int DEFAULT_DURATION_TIME = 3000;
    private static final float DEFAULT_SCALE = 6.0f;
    /**
     * An rb_type equal to this value draws filled circles; any other value draws outlines.
     */
    private static final int DEFAULT_FILL_TYPE = 0;

    private Paint paint;
    private int rippleColor;
    private float strokeWidth;
    private float rippleRadius;
    private int rippleDuration;
    private int rippleCount;
    private float rippleScale;
    private int rippleStyle;
    private int rippleDelay;
    private AnimatorSet rippleAnimatorSet;
    private RelativeLayout.LayoutParams rippleLayoutParams;
    private ArrayList<Animator> rippleAnimators;
    private ArrayList<RippleView> rippleViews = new ArrayList<>();
    private boolean isRippling = false;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // In the layout editor preview, setup is skipped, so no circles or animators are created.
        if (isInEditMode()) {
            return;
        }
        if (attrs == null) {
            // The view can only be built from XML attributes, since its only constructor takes
            // them.
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground);
        rippleColor = typedArray.getColor(R.styleable.RippleBackground_rb_color, getResources().getColor(R.color.rippelColor));
        strokeWidth = typedArray.getDimension(R.styleable.RippleBackground_rb_strokeWidth, getResources().getDimension(R.dimen.rippleStrokeWidth));
        rippleRadius = typedArray.getDimension(R.styleable.RippleBackground_rb_radius, getResources().getDimension(R.dimen.rippleRadius));
        rippleDuration = typedArray.getInt(R.styleable.RippleBackground_rb_duration, DEFAULT_DURATION_TIME);
        rippleCount = typedArray.getInt(R.styleable.RippleBackground_rb_rippleAmount, DEFAULT_RIPPLE_COUNT);
        rippleScale = typedArray.getFloat(R.styleable.RippleBackground_rb_scale, DEFAULT_SCALE);
        rippleStyle = typedArray.getInt(R.styleable.RippleBackground_rb_type, DEFAULT_FILL_TYPE);

        typedArray.recycle();

        // Gap between circle starts; with the defaults 3000 / 6 = 500 ms. An rb_rippleAmount of 0
        // throws ArithmeticException here.
        rippleDelay = rippleDuration / rippleCount;

        paint = new Paint();
        paint.setAntiAlias(true);
        if (rippleStyle == DEFAULT_FILL_TYPE) {
            // Filled circles drop the stroke width, so the view size and drawn radius both come
            // from rippleRadius alone.
            strokeWidth = 0;
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        paint.setColor(rippleColor);

        // Each circle view is a square that is the diameter plus a stroke width on each side;
        // radius 64 and stroke 2 give 132 px.
        int rippleWidth = (int) ((rippleRadius + strokeWidth) * 2);
        int rippleHeight = (int) ((rippleRadius + strokeWidth) * 2);
        rippleLayoutParams = new LayoutParams(rippleWidth, rippleHeight);
        // All circles share one layout object and sit stacked at the centre.
        rippleLayoutParams.addRule(CENTER_IN_PARENT, TRUE);

        rippleAnimatorSet = new AnimatorSet();
        rippleAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        rippleAnimators = new ArrayList<>();

        for (int i = 0; i < rippleCount; i++) {
            final RippleView rippleView = new RippleView(getContext());
            addView(rippleView, rippleLayoutParams);
            rippleViews.add(rippleView);

            // The property name resolves to the view's setScaleX, and the Y and Alpha animators
            // below resolve the same way.
            final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, rippleScale);
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
            // The circle at index i starts i delay gaps after the set begins; with the defaults,
            // circle 3 starts at 1500 ms.
            scaleXAnimator.setStartDelay(i * rippleDelay);
            scaleXAnimator.setDuration(rippleDuration);
            rippleAnimators.add(scaleXAnimator);

            final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, rippleScale);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleYAnimator.setStartDelay(i * rippleDelay);
            scaleYAnimator.setDuration(rippleDuration);
            rippleAnimators.add(scaleYAnimator);

            // Opacity falls from 1 to 0 over the same duration as the growth, so each circle fades
            // out as it reaches full size.
            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f);
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
            alphaAnimator.setStartDelay(i * rippleDelay);
            alphaAnimator.setDuration(rippleDuration);
            rippleAnimators.add(alphaAnimator);
        }
        // All animators run under one set, so a single start or end drives every circle.
        rippleAnimatorSet.playTogether(rippleAnimators);
    }

    public boolean isRippling() {
        return isRippling;
    }

    public void startRipple() {
        if (!isRippling()) {
            for (RippleView rippleView : rippleViews) {
                // Circles are created invisible and become visible only when rippling starts.
                rippleView.setVisibility(VISIBLE);
            }
            rippleAnimatorSet.start();
            isRippling = true;
        }
    }

    public void stopRipple() {
        if (isRippling()) {
            // Ends the set but leaves the circles visible.
            rippleAnimatorSet.end();
            isRippling = false;
        }
    }

    /**
     * Holds one ripple circle; it starts invisible with a transparent background, so only the
     * drawn circle shows.
     */
    private class RippleView extends View {
        public RippleView(Context context) {
            super(context);
            this.setVisibility(View.INVISIBLE);
            this.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Uses half the shorter side as radius and centres the circle there. Shrinking it by
            // the stroke width keeps an outline inside the view; a 132 px view gives radius 66 and
            // a drawn radius of 64.
            int radius = (Math.min(getWidth(), getHeight())) / 2;
            canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
        }
    }
}
