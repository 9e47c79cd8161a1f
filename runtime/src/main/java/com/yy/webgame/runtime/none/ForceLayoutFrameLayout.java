/*
 * Extends FrameLayout so that, when enabled, each completed layout schedules another layout
 * request and redraw. That request triggers onLayout again, which keeps the cycle repeating about
 * 24 times a second while the flag stays on.
 */
package com.yy.webgame.runtime.none;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 开启后，每次布局完成都会延迟 41ms 再次请求布局并重绘
 */
public class ForceLayoutFrameLayout extends FrameLayout {

    public boolean forceLayout = false;

    public ForceLayoutFrameLayout(Context context) {
        super(context);
    }

    public ForceLayoutFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableForceDoLayout(boolean enabled) {
        forceLayout = enabled;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!forceLayout) {
            return;
        }
        // new Handler() uses the looper of the thread running onLayout. After disabling, a task
        // already posted still runs once, and the loop ends at the next onLayout check.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                ForceLayoutFrameLayout.this.requestLayout();
                ForceLayoutFrameLayout.this.invalidate();
            }
        }, 41);
    }

}
