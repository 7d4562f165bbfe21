/*
 * Reports the first time this container's parent shows any part of itself on screen, by checking
 * the parent's global visible rectangle on attach, in init, and on every scroll or layout pass of
 * the view tree. The first positive check sets a sticky flag, notifies the listener and
 * unregisters the observers. After that, init returns early and setListener notifies any new
 * listener at once. Separately, holding a second finger for five seconds opens the Mobile Ads
 * debug menu for fullAdId.
 */
package com.alravik.android.ads.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.MobileAds;

public class ParanoidContainer extends RelativeLayout {

	public interface ScreenEventListener {
		void onFirstTimeVisible();
		void onDetachedFromWindow();
	}
	
	private static final String LOG_TAG = ParanoidContainer.class.getSimpleName();
	
	private static final long FIVE_SECONDS = 5000;
	
	/**
	 * Set by the first successful visibility check and never cleared, not even on detach.
	 */
	private boolean cursesIveBeenSpotted = false;
	private boolean isAttachedToWindow = false;
	
	private ParanoiaJustifyingOnScrollChangedListener onScrollChangedListener;
	private ParanoiaJustifyingOnGlobalLayoutListener onGlobalLayoutListener;
	
	private ScreenEventListener screenEventListener;
	
	private String adId;
	private String fullAdId;
	private int adCount;
	
	private long pointerDownTime;

	/**
	 * Static, so every container shares one scratch rectangle; only the true or false result of
	 * getGlobalVisibleRect is used.
	 */
	private static Rect visibleRect = new Rect();

	public void init(ScreenEventListener screenEventListener, String adId, String fullAdId, int adCount) {
		if (cursesIveBeenSpotted) return;
		
		this.adId = adId;
		this.fullAdId = fullAdId;
		this.adCount = adCount;
		
		setListener(screenEventListener);
		addListeners();
        checkForObservers("init");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			// Only a second finger produces this action, so this starts the hold timer.
			case MotionEvent.ACTION_POINTER_DOWN: { // Second Finger
				pointerDownTime = System.currentTimeMillis();
				break;
			}
			
			case MotionEvent.ACTION_POINTER_UP: {
				// Lifting a non-primary finger 5000 ms or more after the last second-finger press
				// opens the menu; a 4999 ms hold does nothing.
				if (System.currentTimeMillis() - pointerDownTime >= FIVE_SECONDS) {
					MobileAds.openDebugMenu(getContext(), fullAdId);
				}
				break;
			}
	    }
		
		// Nothing is consumed here, so children still receive every touch.
		return super.onInterceptTouchEvent(ev);
	}
	
	public ParanoidContainer(Context context) {
		super(context);
	}
	
	public ParanoidContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public void setListener(ScreenEventListener screenEventListener) {
		// When visibility was already recorded, the new listener is told at once and not stored,
		// so it must not be null here.
		if (cursesIveBeenSpotted) {
			screenEventListener.onFirstTimeVisible();
			removeListeners();
		} else {
			this.screenEventListener = screenEventListener;
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttachedToWindow = true;
		// Reattaching runs a fresh check, but observers are registered again only by init.
		if (!cursesIveBeenSpotted) {
			checkForObservers("onAttachedToWindow");
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isAttachedToWindow = false;
		if (screenEventListener != null) {
			screenEventListener.onDetachedFromWindow();
		}
		removeListeners();
	}
	
	private void checkForObservers(String testTag) {
        View parent = (View)getParent();
		// The parent's visibility is checked, not this view's; with no window or parent, no check
		// is made.
		if (isAttachedToWindow && !cursesIveBeenSpotted && parent != null) {
	        if (parent.getGlobalVisibleRect(visibleRect)) {
	        	// The flag is set even with no listener yet; the observers then stay registered,
	        	// and the next setListener delivers the event.
	        	cursesIveBeenSpotted = true;
	        	if (screenEventListener != null) {
	        		screenEventListener.onFirstTimeVisible();
	        		removeListeners();
	        	}
	        }
		}
    }
	
	private void addListeners() {
        // Clearing first keeps a repeated init from leaving an earlier pair of observers
        // registered.
        removeListeners();
        ViewTreeObserver vto = getViewTreeObserver();
        if (vto.isAlive()) {
	        onScrollChangedListener = new ParanoiaJustifyingOnScrollChangedListener();
	        onGlobalLayoutListener = new ParanoiaJustifyingOnGlobalLayoutListener(); 
	        vto.addOnScrollChangedListener(onScrollChangedListener);
	        vto.addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
	}
	
	private void removeListeners() {
		 // Removes only the instances held in the fields, which are the ones the last addListeners
		 // registered.
		 ViewTreeObserver vto = getViewTreeObserver();
	     if (vto.isAlive()) {
		        vto.removeOnScrollChangedListener(onScrollChangedListener);
		        vto.removeGlobalOnLayoutListener(onGlobalLayoutListener);
		 }
	}
	
	private class ParanoiaJustifyingOnScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
        @Override
        public void onScrollChanged() {
            if (!cursesIveBeenSpotted) {
        		ParanoidContainer.this.checkForObservers("onScrollChanged");
        	}
        }
    }

    private class ParanoiaJustifyingOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
        	if (!cursesIveBeenSpotted) {
        		ParanoidContainer.this.checkForObservers("onGlobalLayout");
        	}
        }
    }
}
