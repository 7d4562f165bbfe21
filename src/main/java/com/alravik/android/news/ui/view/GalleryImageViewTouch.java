/*
 * Shows an image through a matrix made of two parts: baseMatrix fits the drawable centred in the
 * view, and zoomMatrix holds the user's scale and pan. Gesture detectors feed pinches, double taps
 * and drags into zoomMatrix. applyMatrix combines base then zoom into the image matrix. A new
 * drawable or a size change refits the base and resets the zoom. The zoom listener hears only when
 * the view moves between zoomed and unzoomed.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * A gallery photo fitted to the view that can be pinched or double-tapped to zoom (up to 4x) and
 * dragged while zoomed. Taps still reach the view's click listener.
 */
public class GalleryImageViewTouch extends AppCompatImageView {

    public interface ZoomListener {
        void onZoomChanged(boolean zoomed);
    }

    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Total zoom factor, kept between 1 and MAX_SCALE; above 1 means zoomed.
     */
    private float scale = 1f;
    private ZoomListener zoomListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public GalleryImageViewTouch(Context context) {
        super(context);
        init(context);
    }

    public GalleryImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The MATRIX scale type is what makes setImageMatrix take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to report taps and scrolls for
                // the same gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap is confirmed only once the double-tap window has passed, then goes
                // to the click listener.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles: when zoomed it returns to fit, otherwise it doubles around
                // the tap point.
                if (scale > 1f) {
                    resetZoom();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At fit scale a drag moves nothing and is reported as unhandled.
                if (scale <= 1f) {
                    return false;
                }
                // Scroll distances are the previous position minus the current one, so they are
                // negated to move the image with the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    public void setImageUrl(String url) {
        // The loaded drawable is set through setImageDrawable below, which refits it.
        Glide.with(getContext()).load(url).into(this);
    }

    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    public void resetZoom() {
        // The listener is told only if the view was zoomed, so a reset at fit scale is silent.
        boolean wasZoomed = scale > 1f;
        scale = 1f;
        zoomMatrix.reset();
        applyMatrix();
        if (wasZoomed && zoomListener != null) {
            zoomListener.onZoomChanged(false);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new drawable is refitted and unzoomed.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the parent (a pager) must not take the drag.
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        // Consumes every event so the detectors see whole gestures.
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        boolean wasZoomed = scale > 1f;
        // Clamped: scale 3 with factor 2 gives 4, not 6, and the matrix is scaled by 4/3 so the
        // total matches. Pinching below 1 stops at 1.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoomMatrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        applyMatrix();
        // Notifies only when the 1x boundary is crossed in either direction.
        if (wasZoomed != scale > 1f && zoomListener != null) {
            zoomListener.onZoomChanged(scale > 1f);
        }
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        // Fitting needs a drawable and a view of positive size; otherwise the base stays the
        // identity until a later size change refits it.
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // CENTER keeps the aspect ratio: a 2000x1000 image in a 1000x1000 view is scaled by
            // 0.5 to 1000x500 and moved 250 down.
            baseMatrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        // Refitting always ends unzoomed.
        resetZoom();
    }

    private void applyMatrix() {
        // At 1x any leftover pan is dropped, so pinching back to 1 snaps the image to its fitted
        // place.
        if (scale <= 1f) {
            zoomMatrix.reset();
        }
        drawMatrix.set(baseMatrix);
        // Base is applied first and zoom second, so zoom focus points and pans are in view
        // coordinates.
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }
}
