/*
 * Supplies the on-boarding pager with one page per entry in pageTypeList, a list rebuilt from the
 * PageType values and the current display mode. instantiateItem creates a fresh view for the page
 * type at each position and adds it to the pager, and destroyItem clears that view's images before
 * removing it. The display-mode and topic-follow setters only store state, so they must be called
 * before updateAdapter, or before pages are instantiated, to take effect. The wear buttons wired
 * by setWearClickListeners save the user's choice in preferences, reschedule the content service
 * alarm and report back through InteractionListener.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.alravik.android.news.R;
import com.alravik.android.news.services.TopContentService;
import com.alravik.android.news.ui.activity.ManageFollowTopicsActivity;
import com.alravik.android.news.ui.view.UserEd.AlertsUserEdView;
import com.alravik.android.news.ui.view.UserEd.FollowTopicsOnBoardView;
import com.alravik.android.news.ui.view.UserEd.OnBoardingView;
import com.alravik.android.news.ui.view.UserEd.PublicationsView;
import com.alravik.android.news.ui.view.UserEd.WelcomeView;
import com.alravik.android.news.utils.GraphicalUtilities;
import com.alravik.android.news.utils.PreferencesManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OnBoardingPagerAdapter extends PagerAdapter {

	/**
	 * With this default, the constructor builds only the WELCOME and ALERTS pages.
	 */
	protected OnBoardingView.DisplayMode displayMode = OnBoardingView.DisplayMode.NO_TOPICS;

	protected boolean isVrEnabled = false;
	boolean isLocalEnabled;
	protected List<PageType> pageTypeList;
	protected Context context;

	public enum PageType {

		WELCOME, ALERTS, TOPICS

	}

	public interface InteractionListener {
		void onWearableAcknowledged();

		void onKeyboardNotNeeded();
	}

	protected InteractionListener interactionListener;

	public OnBoardingPagerAdapter(Context context) {
		this.context = context;
		initPageTypes();
	}

	/**
	 * Walks PageType in declaration order, so pages always appear as WELCOME, ALERTS, TOPICS. ALL
	 * keeps all three and NO_TOPICS drops TOPICS. Any other mode adds no pages, which leaves
	 * getCount at 0.
	 */
	private void initPageTypes() {
		pageTypeList = new ArrayList<>();

		for (PageType pageType : PageType.values()) {
			if (displayMode == OnBoardingView.DisplayMode.ALL) {
				pageTypeList.add(pageType);
			} else if (displayMode == OnBoardingView.DisplayMode.NO_TOPICS && pageType != PageType.TOPICS){
				pageTypeList.add(pageType);
			}
		}
	}

	/**
	 * Only stores the mode. pageTypeList keeps its old pages until updateAdapter rebuilds it.
	 */
	public void setDisplayMode(OnBoardingView.DisplayMode displayMode) {
		this.displayMode = displayMode;
	}

	public void setVrEnabled(boolean isVrEnabled) {
		this.isVrEnabled = isVrEnabled;
	}

	public void setLocalEnabled(boolean localEnabled) {
		isLocalEnabled = localEnabled;
	}

	public void updateAdapter() {
		initPageTypes();
	}

	/**
	 * Forwards the publications view's keyboard callback to the adapter's listener and drops it
	 * when no listener is set.
	 */
	private class PublicationInteractionListener implements PublicationsView.InteractionListener {

		@Override
		public void onKeyboardNotNeeded() {
			if (interactionListener != null) {
				interactionListener.onKeyboardNotNeeded();
			}
		}

	}

	/**
	 * Builds a new view on every call and caches nothing. The TOPICS page receives whichever
	 * follow listener is held at this moment, so a listener set later does not reach a page that
	 * already exists. The returned view is itself the page key that isViewFromObject matches by
	 * identity.
	 */
	@Override
	public View instantiateItem(@NonNull ViewGroup pager, int position) {
		FrameLayout view = null;
		final PageType pageType = pageTypeList.get(position);

		if(pageType == PageType.WELCOME){
			view = new WelcomeView(pager.getContext());
		} else{

			if(pageType == PageType.ALERTS){
				view = new AlertsUserEdView(pager.getContext());
			}else if( pageType == PageType.TOPICS){
				FollowTopicsOnBoardView followTopicsOnBoardView = new FollowTopicsOnBoardView(pager.getContext());
				followTopicsOnBoardView.setOnTopicFollowedListener(onTopicFollowListener);
				view = followTopicsOnBoardView;
			}

		}

		view.setTag(position);
		pager.addView(view);
		return view;
	}

	@Override
	public int getCount() {
		return pageTypeList.size();
	}

	private ManageFollowTopicsActivity.OnTopicFollowListener onTopicFollowListener;

	/**
	 * Clears the view's image drawables before detaching it. A null pager or object makes the call
	 * do nothing.
	 */
	@Override
	public void destroyItem(@NonNull final ViewGroup pager, int position, @NonNull Object object) {
		if (pager != null) {
			if (object != null) {
				final View view = (View) object;
				clearBitmaps(view);

				pager.removeView(view);
			}
		}
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}

	public PageType getPageType(int position) {
		return pageTypeList.get(position);
	}

	/**
	 * Both buttons follow the same steps: store the choice, reschedule TopContentService with the
	 * value read back from preferences, then mark the prompt as answered. All three views must be
	 * non-null, because listeners and visibility are set on them directly.
	 */
	public void setWearClickListeners(final View wearInfo, final View wearYesButton, final View wearNoButton) {
		wearYesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesManager.setWearableNotificationActive(context.getApplicationContext(), true);
				TopContentService.setServiceAlarm(context.getApplicationContext(), PreferencesManager.getWearableNotificationActive(context.getApplicationContext()));
                markOnBoardingWearInteracted(wearInfo, wearYesButton, wearNoButton);
			}
		});

		wearNoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesManager.setWearableNotificationActive(context.getApplicationContext(), false);
				TopContentService.setServiceAlarm(context.getApplicationContext(), PreferencesManager.getWearableNotificationActive(context.getApplicationContext()));
                markOnBoardingWearInteracted(wearInfo, wearYesButton, wearNoButton);
			}
		});
	}

    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    /**
     * Saves that the wear prompt was answered, swaps the buttons for the info view, and notifies
     * the listener if one is set.
     */
    private void markOnBoardingWearInteracted(View wearInfo, View wearYesButton, View wearNoButton) {
        PreferencesManager.setOnBoardingWearInteracted(context.getApplicationContext(), true);
        setWearInfoAppearance(wearInfo, wearYesButton, wearNoButton, true);
        if (interactionListener != null) {
            interactionListener.onWearableAcknowledged();
        }
    }

    /**
     * When hasInteracted is true, both buttons are hidden and the info view is shown. When it is
     * false, the reverse happens.
     */
    private void setWearInfoAppearance(View wearInfo, View wearYesButton, View wearNoButton, boolean hasInteracted) {
        if (hasInteracted) {
            wearYesButton.setVisibility(View.GONE);
            wearNoButton.setVisibility(View.GONE);
            wearInfo.setVisibility(View.VISIBLE);
        } else {
            wearYesButton.setVisibility(View.VISIBLE);
            wearNoButton.setVisibility(View.VISIBLE);
            wearInfo.setVisibility(View.GONE);
        }
    }

	private static void setWearAcknowledged(Context context) {
		PreferencesManager.setOnBoardingWearAcknowledged(context, true);
	}

	/**
	 * Searches the given view's subtree for each of the four image ids. Ids that are not found are
	 * skipped. Found image views have their drawable set to null, so they no longer hold their
	 * images.
	 */
	public void clearBitmaps(View view) {

		int[] ids = {
				R.id.user_ed_image, R.id.on_boarding_info_icon, R.id.on_boarding_info_icon_left, R.id.on_boarding_info_icon_right
		};

		ImageView userEdImageView;

		for (int id : ids) {
			userEdImageView = (ImageView) view.findViewById(id);

			if (userEdImageView != null) {
				userEdImageView.setImageDrawable(null);
			}
		}
	}

	/**
	 * Decodes a resource bitmap off the main thread. Weak references let the context and the
	 * target view be collected while the task runs.
	 */
	private static class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private final WeakReference<Context> contextReference;

		public BitmapWorkerTask(Context context, ImageView imageView) {
			imageViewReference = new WeakReference<>(imageView);
			contextReference = new WeakReference<>(context);
		}

		// Decode image in background.
		@Override
		protected Bitmap doInBackground(Integer... params) {
			// Expects exactly three params in the order resId, width, height, matching how
			// loadBitmap passes them. Fewer than three throws ArrayIndexOutOfBoundsException.
			int imageResId = params[0];
			int reqWidth = params[1];
			int reqHeight = params[2];

			final Context context = contextReference.get();
			if (context != null) {
				// RGB_565 uses two bytes per pixel. An OutOfMemoryError becomes a null result, so
				// no image is set.
				try {
					return GraphicalUtilities.decodeSampledBitmapFromResource(context.getResources(), imageResId, reqWidth, reqHeight, Bitmap.Config.RGB_565);
				} catch (OutOfMemoryError error) {
					return null;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(@Nullable Bitmap bitmap) {
			// The bitmap is applied only when decoding succeeded and the view has not been
			// collected.
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * Passes resId, reqWidth and reqHeight in the order doInBackground reads them.
	 */
	private void loadBitmap(Context context, ImageView imageView, int resId, int reqWidth, int reqHeight) {
		BitmapWorkerTask task = new BitmapWorkerTask(context, imageView);
		task.execute(resId, reqWidth, reqHeight);
	}

	/**
	 * Must be called before the TOPICS page is instantiated, because instantiateItem reads the
	 * listener only at creation.
	 */
	public void setOnTopicFollowListener(ManageFollowTopicsActivity.OnTopicFollowListener onTopicFollowListener) {
		this.onTopicFollowListener = onTopicFollowListener;
	}
}
