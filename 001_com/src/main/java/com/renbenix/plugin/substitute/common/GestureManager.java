/*
 * Turns horizontal flings on a view into left or right callbacks. The caller attaches
 * getOnTouchListener() to a view, and every touch event then goes to the GestureDetector built in
 * the constructor. Its listener subtracts the fling's start x from its end x, calling doRight when
 * the result is positive and doLeft when it is negative. Either listener may be set, replaced or
 * left null at any time.
 */
package com.renbenix.plugin.substitute.common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureManager {

    private GestureDetector gestureDetector;

    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(final MotionEvent e) {
            // onTouch returns the detector's result; a false for the down event would stop the
            // view from receiving the rest of the gesture, and onFling would never run.
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                final float velocityY) {
            // Only the sign of the horizontal distance decides the direction, and vertical
            // movement and velocity play no part. A mostly vertical fling with x = 1 calls
            // doRight, and x = 0 calls neither listener.
            final float x = e2.getX() - e1.getX();
            final float y = e2.getY() - e1.getY();

            if (x > 0) {
                // 向右滑动
                if (rightListener != null) {
                    rightListener.doRight();
                }
            } else if (x < 0) {
                // 向左滑动
                if (leftListener != null) {
                    leftListener.doLeft();
                }
            }

            // Reports the fling as handled even when no listener is set.
            return true;
        }
    };

    private Context context;

    private LeftListener leftListener;

    private RightListener rightListener;

    /**
     * gestureDetector is read only when a touch arrives, which is after the constructor has
     * assigned it.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // 注册手势事件
            return gestureDetector.onTouchEvent(event);
        }
    };

    public GestureManager(final Context context) {
        this.context = context;

        // 创建手势检测器
        gestureDetector = new GestureDetector(context, onGestureListener);

    }

    public View.OnTouchListener getOnTouchListener() {
        return onTouchListener;
    }

    public void setLeftListener(final LeftListener leftListener) {
        this.leftListener = leftListener;
    }

    public void setRightListener(final RightListener rightListener) {
        this.rightListener = rightListener;
    }

    public interface RightListener {
        void doRight();
    }

    public interface LeftListener {
        void doLeft();
    }

}
