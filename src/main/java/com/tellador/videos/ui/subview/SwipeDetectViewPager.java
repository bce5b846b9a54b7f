/*
 * Reports the start of each drag to a listener. ACTION_DOWN arms a flag, the first ACTION_MOVE
 * after it calls onSwipe once and disarms it, and any other action disarms it as well. Touch
 * handling itself is always left to ViewPager, and with no listener set the tracking is skipped.
 */
package com.tellador.videos.ui.subview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SwipeDetectViewPager extends ViewPager {

    public interface OnSwipeListener {
        void onSwipe();
    }

    OnSwipeListener listener;
    private boolean swiping;

    public SwipeDetectViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeDetectViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(listener == null){
            return super.onInterceptTouchEvent(event);
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                swiping = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Clearing the flag keeps later moves of the same gesture from calling onSwipe
                // again.
                if (swiping) {
                    listener.onSwipe();
                    swiping = false;
                }
                break;
            default:
                swiping = false;
        }
        
        return super.onInterceptTouchEvent(event);
    }

    public void setOnSwipeListener(OnSwipeListener listener){
        this.listener = listener;
    }

}
