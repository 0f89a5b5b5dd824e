/*
 * A SeekBar that exposes a public isSliding flag. A touch down sets the flag. A release or cancel
 * posts a runnable on a main-looper Handler that clears it five seconds later. Every touch event
 * is still passed on to the SeekBar's own handling.
 */
package graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import utils.OSUtils;

/**
 * SeekBar whose isSliding stays true from touch down until five seconds after release (or cancel).
 */
public class TimeSlider extends SeekBar {

    /**
     * Stores the drawable passed to setThumb; getSliderXPos reads getThumb() instead.
     */
    private Drawable mThumb;
    public boolean isSliding;

    private Handler resetSlidingStateHandler;
    private Runnable resetSlidingStateRunnable;

    public TimeSlider(Context context) {
        super(context);
        // The Handler uses the main looper, so the reset runs on the UI thread, the same thread
        // that sets the flag on touch.
        resetSlidingStateHandler = new Handler(context.getMainLooper());
        resetSlidingStateRunnable = new ResetSlidingStateRunnable();
    }

    public TimeSlider(Context context, AttributeSet attrs){
        super(context, attrs);
        resetSlidingStateHandler = new Handler(context.getMainLooper());
        resetSlidingStateRunnable = new ResetSlidingStateRunnable();
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        mThumb = thumb;
    }

    public int getSliderXPos(){
        // The thumb's left bound plus 21 dp converted to pixels.
        int xPos = getThumb().getBounds().left + OSUtils.dpToPx(21);
        return xPos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            isSliding = true;
            // Drops any pending reset so a timer from an earlier release cannot clear the flag
            // during a new drag.
            resetSlidingStateHandler.removeCallbacks(resetSlidingStateRunnable);
            super.onTouchEvent(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // keep the sliding state for 5 seconds after release (or a cancelled touch)
            resetSlidingStateHandler.removeCallbacks(resetSlidingStateRunnable);
            // Because pending resets were removed just before, only one is queued, and the five
            // seconds count from the latest release.
            resetSlidingStateHandler.postDelayed(resetSlidingStateRunnable, 5000);
            super.onTouchEvent(event);
        } else {
            super.onTouchEvent(event);
        }
        // Every action is reported as consumed, whatever super returned, so the slider keeps
        // receiving the rest of the gesture.
        return true;
    }

    private class ResetSlidingStateRunnable implements Runnable {

        @Override
        public void run() {
            isSliding = false;
        }
    }
}
