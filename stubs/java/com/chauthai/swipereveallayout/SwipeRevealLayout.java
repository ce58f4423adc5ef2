/*
 * Stand-in for com.chauthai.swipereveallayout:swipe-reveal-layout, which no registry here serves.
 * A row of two children: the first is the menu, laid under the second, the main view; a horizontal
 * swipe to the left slides the main view aside and reveals the menu, a swipe back covers it.
 */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Reveals the first child by sliding the last child left by the first child's width. The
 * attributes go only to FrameLayout, so the library's dragEdge and mode settings, which choose the
 * swipe edge and how the menu moves, have no effect here.
 */
public class SwipeRevealLayout extends FrameLayout {

    interface StateListener {
        void onStateChanged(SwipeRevealLayout layout, boolean opened);
    }

    private final int touchSlop;
    private float downX;
    private boolean dragging;
    private boolean opened;
    StateListener stateListener;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View mainView() {
        return getChildAt(getChildCount() - 1);
    }

    private View menuView() {
        return getChildAt(0);
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animation) {
        slideTo(-menuView().getWidth(), animation);
        setOpened(true);
    }

    public void close(boolean animation) {
        slideTo(0, animation);
        setOpened(false);
    }

    private void setOpened(boolean opened) {
        this.opened = opened;
        if (stateListener != null) {
            stateListener.onStateChanged(this, opened);
        }
    }

    private void slideTo(float x, boolean animation) {
        if (animation) {
            mainView().animate().translationX(x).start();
        } else {
            mainView().setTranslationX(x);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                float start = opened ? -menuView().getWidth() : 0;
                mainView().setTranslationX(Math.max(-menuView().getWidth(), Math.min(0, start + dx)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settles open when more than half of the menu shows.
                if (-mainView().getTranslationX() > menuView().getWidth() / 2f) {
                    open(true);
                } else {
                    close(true);
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
