package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** Stand-in for the PhotoView library: an ImageView that zooms by pinch while enabled. */
public class PhotoView extends ImageView {

    public interface OnPhotoViewTouchListener {
        void onPhotoViewTouch(MotionEvent event);
    }

    private boolean enabled;
    private float scale = 1f;
    private OnPhotoViewTouchListener touchCallBack;
    private final ScaleGestureDetector detector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                scale = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
                setPivotX(d.getFocusX());
                setPivotY(d.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
        scale = 1f;
        setScaleX(1f);
        setScaleY(1f);
    }

    public void setTouchCallBack(OnPhotoViewTouchListener callBack) {
        touchCallBack = callBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchCallBack != null) touchCallBack.onPhotoViewTouch(event);
        if (enabled) detector.onTouchEvent(event);
        return super.onTouchEvent(event) || enabled;
    }
}
