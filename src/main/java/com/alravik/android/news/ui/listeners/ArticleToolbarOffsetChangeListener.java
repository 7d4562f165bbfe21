/*
 * Turns an app bar's vertical scroll offset into one of three states (fully expanded, partly
 * scrolled or collapsed) and reports each change of state to the callback given at construction.
 * The last reported state is kept, so repeated offsets in the same range call nothing.
 */
package com.alravik.android.news.ui.listeners;

import androidx.annotation.IntDef;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ArticleToolbarOffsetChangeListener implements AppBarLayout.OnOffsetChangedListener{

  @IntDef({EXPANDED, IDLE, COLLAPSED})
  @Retention(RetentionPolicy.SOURCE)
  public @interface State{}

  public static final int EXPANDED  = 1;
  public static final int IDLE      = 2;
  public static final int COLLAPSED = 3;

  private OnStateChangedCallBack callback;
  /**
   * Starts as EXPANDED, so an initial offset of zero reports nothing.
   */
  private int mCurrentState;

  public ArticleToolbarOffsetChangeListener(OnStateChangedCallBack callback) {
    this.callback = callback;
    mCurrentState = EXPANDED;
  }

  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    // AppBarLayout reports offsets as zero or negative, and flipping the sign gives the scrolled
    // distance; with a 200 px bar, -50 becomes 50 and falls in IDLE, while -200 becomes 200 and is
    // COLLAPSED.
    verticalOffset *= -1;
    if (verticalOffset == 0) {
      if (mCurrentState != EXPANDED) {
        mCurrentState = EXPANDED;
        callback.onToolbarStateChanged(mCurrentState);
      }
    } else if (verticalOffset >= appBarLayout.getHeight()) {
      if (mCurrentState != COLLAPSED) {
        mCurrentState = COLLAPSED;
        callback.onToolbarStateChanged(mCurrentState);
      }
    } else {
      if (mCurrentState != IDLE) {
        mCurrentState = IDLE;
        callback.onToolbarStateChanged(mCurrentState);
      }
    }
  }

  @State
  public int getCurrentState() {
    return mCurrentState;
  }

  public interface OnStateChangedCallBack{
    void onToolbarStateChanged(@State int state);
  }
}
