package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingLayer library's SlidingLayer: a panel that is either closed (hidden) or
 * opened (shown). No sliding, dragging or animation; openLayer/closeLayer switch at once.
 */
public class SlidingLayer extends FrameLayout {

    public static final int STICK_TO_BOTTOM = -4;

    private boolean opened;
    private boolean changeStateOnTap = true;
    private OnInteractListener onInteractListener;

    public SlidingLayer(Context context) {
        this(context, null);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // starts closed
        setVisibility(GONE);
    }

    // The layer is shown in place, so the side it sticks to changes nothing.
    public void setStickTo(int stickTo) {
    }

    // A tap on the bare area of an opened layer closes it when this is on.
    public void setChangeStateOnTap(boolean changeStateOnTap) {
        this.changeStateOnTap = changeStateOnTap;
    }

    // There is no dragging in this stand-in.
    public void setSlidingEnabled(boolean slidingEnabled) {
    }

    public void setOnInteractListener(OnInteractListener listener) {
        this.onInteractListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isClosed() {
        return !opened;
    }

    public void openLayer(boolean smoothAnimation) {
        if (opened) {
            return;
        }
        opened = true;
        setVisibility(VISIBLE);
        if (onInteractListener != null) {
            onInteractListener.onOpen();
            onInteractListener.onOpened();
        }
    }

    public void closeLayer(boolean smoothAnimation) {
        if (!opened) {
            return;
        }
        opened = false;
        setVisibility(GONE);
        if (onInteractListener != null) {
            onInteractListener.onClose();
            onInteractListener.onClosed();
        }
    }

    // Touches on the layer do not reach the views behind it.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (changeStateOnTap && event.getAction() == MotionEvent.ACTION_UP) {
            closeLayer(true);
        }
        return true;
    }

    public interface OnInteractListener {
        void onOpen();

        void onShowPreview();

        void onClose();

        void onOpened();

        void onPreviewShowed();

        void onClosed();
    }
}
