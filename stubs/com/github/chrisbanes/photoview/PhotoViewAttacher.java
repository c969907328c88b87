// Stand-in for PhotoView, which is not served: pinch-zoom and one-finger drags scale and move the
// image's matrix, starting from where the view's own scale type drew it.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

    private final ImageView mImageView;
    private final ScaleGestureDetector mScaleDetector;
    private final Matrix mMatrix = new Matrix();
    private float mLastX, mLastY;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), this);
        imageView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mImageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            mMatrix.set(mImageView.getImageMatrix());
        }
        mScaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !mScaleDetector.isInProgress()) {
            mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
            apply();
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        // Zoom is not clamped here, unlike PhotoView, which keeps the scale between its minimum
        // and maximum; this class also has no double-tap zoom or fling.
        mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        apply();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    private void apply() {
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mImageView.setImageMatrix(mMatrix);
    }
}
