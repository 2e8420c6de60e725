// Stand-in for autoimageslider's com.smarteist.autoimageslider.SliderView: a small view that shows its adapter's
// current page with a row of indicator dots on a dark strip, and moves on to the next page by itself every two
// seconds while it is on screen (auto cycling, in the direction set).
package com.smarteist.autoimageslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SliderView extends FrameLayout {
    private static final int CYCLE_MILLIS = 2000;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SliderViewAdapter adapter;
    private int position;
    // 0: to the right, 1: to the left, 2: back and forth
    private int autoCycleDirection;
    private int step = 1;
    private int indicatorSelectedColor = Color.WHITE;
    private int indicatorUnselectedColor = Color.GRAY;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                if (autoCycleDirection == 2) {
                    if (position + step < 0 || position + step >= count) {
                        step = -step;
                    }
                    position += step;
                } else {
                    position = (position + (autoCycleDirection == 1 ? count - 1 : 1)) % count;
                }
                showPage();
            }
            postDelayed(this, CYCLE_MILLIS);
        }
    };

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderAdapter(SliderViewAdapter adapter) {
        this.adapter = adapter;
        adapter.sliderView = this;
        position = 0;
        showPage();
    }

    public void setAutoCycleDirection(int direction) {
        autoCycleDirection = direction;
    }

    public void setIndicatorSelectedColor(int color) {
        indicatorSelectedColor = color;
        invalidate();
    }

    public void setIndicatorUnselectedColor(int color) {
        indicatorUnselectedColor = color;
        invalidate();
    }

    // Shows the current page in a new view holder, as each page of the real slider has its own.
    void showPage() {
        removeAllViews();
        int count = adapter.getCount();
        if (count > 0) {
            position = Math.min(position, count - 1);
            SliderViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(this);
            adapter.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(cycle, CYCLE_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = adapter == null ? 0 : adapter.getCount();
        float radius = 3 * getResources().getDisplayMetrics().density;
        float x = getWidth() / 2f - (count - 1) * radius * 2;
        float y = getHeight() - radius * 4;
        // a dark strip behind the dots, as the real slider's pictures are, so both dot colours show on any page
        if (count > 0) {
            indicatorPaint.setColor(0xCC000000);
            canvas.drawRoundRect(x - radius * 2, y - radius * 2, x + (count - 1) * radius * 4 + radius * 2, y + radius * 2,
                    radius * 2, radius * 2, indicatorPaint);
        }
        for (int i = 0; i < count; i++) {
            indicatorPaint.setColor(i == position ? indicatorSelectedColor : indicatorUnselectedColor);
            canvas.drawCircle(x + i * radius * 4, y, radius, indicatorPaint);
        }
    }
}
