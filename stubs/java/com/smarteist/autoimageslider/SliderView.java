// Stand-in for the auto image slider library (com.smarteist:autoimageslider), not served here:
// shows its adapter's current item and, once auto cycle starts, steps to the next one every
// scroll time (direction 0 forward, 1 backward, 2 back and forth).
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SliderView extends FrameLayout {
    private SliderViewAdapter adapter;
    private SliderViewAdapter.ViewHolder holder;
    private int position;
    private int step = 1;
    private int direction;
    private int scrollTimeInSec = 2;
    private boolean infinite = true;
    private boolean indicatorEnabled = true;
    private SliderAnimations animation = SliderAnimations.SIMPLETRANSFORMATION;
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            next();
            postDelayed(this, scrollTimeInSec * 1000L);
        }
    };

    public SliderView(Context context) {
        super(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderAdapter(SliderViewAdapter adapter) {
        this.adapter = adapter;
        adapter.setObserver(this::show);
        show();
    }

    /**
     * This stub only stores the value and draws no page indicator, unlike the library's
     * SliderView, which shows one while it is enabled.
     */
    public void setIndicatorEnabled(boolean enabled) {
        indicatorEnabled = enabled;
    }

    public void setInfiniteAdapterEnabled(boolean enabled) {
        infinite = enabled;
    }

    /**
     * This stub keeps the animation but never applies it, while the library's SliderView sets the
     * matching page transformer.
     */
    public void setSliderTransformAnimation(SliderAnimations animation) {
        this.animation = animation;
    }

    public void setAutoCycleDirection(int direction) {
        this.direction = direction;
        step = direction == 1 ? -1 : 1;
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeInSec = seconds;
    }

    public void startAutoCycle() {
        removeCallbacks(cycle);
        postDelayed(cycle, scrollTimeInSec * 1000L);
    }

    private void next() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count < 2) return;
        int target = position + step;
        if (target < 0 || target >= count) {
            if (direction == 2) {
                step = -step;
                target = position + step;
            } else if (infinite) {
                target = (target + count) % count;
            } else {
                return;
            }
        }
        position = target;
        show();
    }

    @SuppressWarnings("unchecked")
    private void show() {
        if (adapter == null) return;
        int count = adapter.getCount();
        if (count == 0) {
            removeAllViews();
            return;
        }
        if (position >= count) position = 0;
        if (holder == null) {
            holder = adapter.onCreateViewHolder(this);
            addView(holder.itemView);
        }
        adapter.onBindViewHolder(holder, position);
    }
}
