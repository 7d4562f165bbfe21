/*
 * Shows one news image full screen, with its credit and caption in an overlay. It is launched
 * through getExternalIntent, which packs the Image and an analytics prefix into the extras that
 * onCreate reads back. onCreate picks a crop, asks MinimogrifierUtils for a resized URL and hands
 * it to the zoomable image view. The inner touch listener lets the user drag the image vertically
 * to leave the screen or tap to toggle the overlay. The overlay's visibility is saved in
 * onSaveInstanceState and restored in onCreate.
 */
package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.view.GalleryImageViewTouch;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.GraphicalUtilities;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.utils.MinimogrifierUtils;

/**
 * Activity to display enlarged versions of news images
 *
 */
public class ActivityEnlargedPhoto extends BaseActivity {

	private static final String TAG = ActivityEnlargedPhoto.class.getSimpleName();
	private View imageInfoView;
	private GalleryImageViewTouch imageView;

	/**
	 * Factory method to create an activity intent. Should be used to avoid
	 * making assumptions in the clients about what data the activity
	 * requires to function properly
	 *
	 * @param context
	 *            The context to launch the activity from.
	 * @param image
	 *            The image data to be passed to the activity.
	 * @param prefix
	 *            The prefix passed on to analytics tracking.
	 * @return The intent to launch this activity from an external class.
	 */
	public static Intent getExternalIntent(Context context, Image image, String prefix) {
		Intent intent = new Intent(context, ActivityEnlargedPhoto.class);

		// Stored as a Serializable; onCreate reads it back with getSerializable under the same
		// key.
		intent.putExtra("IMAGE", image);
		intent.putExtra(StringTags.PREFIX, prefix);

		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_enlarged_photo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");

        imageInfoView = findViewById(R.id.imageInfo);
		imageView = (GalleryImageViewTouch) findViewById(R.id.imageViewArticleEnlarged);
        TextView byline = (TextView)findViewById(R.id.byline);
        TextView caption = (TextView)findViewById(R.id.caption);
        
		// Unpack the intent data
		Bundle extras = getIntent().getExtras();
		Image image = (Image) extras.getSerializable("IMAGE");
		String prefix = extras.getString(StringTags.PREFIX);
        if (image != null) {
            byline.setText(image.getCredit());
            caption.setText(Utils.getTextFromHtml(image.getCaption()));
            int[] dimens = GraphicalUtilities.getScreenWidthAndHeight(getApplicationContext());
            int screenWidth = dimens[0];
            String imageUrl = "";

			// Stays 0 when the image has no size, which selects the fixed fallback ratio below.
			double aspectRatio = 0;
			if (image.hasSize()) {
				aspectRatio = (double)image.getWidth() / image.getHeight();
			}

            // With no orientation the URL stays empty and is passed to the view as is.
            if (image.getOrientation() != null) {
                if (image.getOrientation() == Image.Orientation.HORIZONTAL) {
					// Example for a 1080 px wide screen and an image without size: height = 1080 /
					// (4/3) = 810, and the request is 1404 x 1053, which is 1.3 times the
					// screen-fitted size. A bestCrop, when present, takes precedence over the 4_3
					// crop.
					int height = (int)(screenWidth/(aspectRatio != 0 ? aspectRatio : 4.0/3));
					String urlString = image.getCrop("4_3");
					imageUrl = MinimogrifierUtils.produceImageResizerUrl(image.getCrop("bestCrop") != null ? image.getCrop("bestCrop") :
							urlString, (int) (screenWidth * 1.3), (int) (height * 1.3), false);
				} else {
					// The portrait fallback ratio of 3/4 makes the image taller than wide: on a
					// 1080 px screen, height = 1080 / 0.75 = 1440, requested as 1404 x 1872.
					int height = (int)(screenWidth/(aspectRatio != 0 ? aspectRatio : 3.0/4));
					String urlString = image.getCrop("3_4");
                    imageUrl = MinimogrifierUtils.produceImageResizerUrl(image.getCrop("bestCrop") != null ? image.getCrop("bestCrop") :
							urlString,(int)(screenWidth * 1.3), (int) (height * 1.3), false);
				}
			}
			imageView.setImageUrl(imageUrl);
			// The listener uses the screen height (dimens[1]) to size its drag thresholds.
			imageView.setOnTouchListener(new MyOnTouchListener(dimens[1]));
            // Tracking only runs on a fresh start, so recreation after rotation does not count the
            // view again.
            if (savedInstanceState == null) {
                AnalyticsUtility.trackPhoto(image.getCrop("4_3"), getApplicationContext(), image, prefix);
            }
        }

        if (savedInstanceState != null) {
            // A saved false means the overlay was hidden; toggling turns a visible overlay
            // INVISIBLE to match.
            if(!savedInstanceState.getBoolean(StringTags.TEXT_SHOWING)) {
                toggleTextShowing();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsUtility.trackEnlargedPhotoScreen();
    }

    private void toggleTextShowing() {
        // Anything other than INVISIBLE, including GONE, becomes INVISIBLE.
        imageInfoView.setVisibility(imageInfoView.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves true unless the overlay is INVISIBLE; onCreate checks this value on restore.
        outState.putBoolean(StringTags.TEXT_SHOWING, !(imageInfoView.getVisibility() == View.INVISIBLE));
    }

	@Override
	public void onNavigateWithinActivity(Intent openIntent, boolean isOpeningModule) {
		super.onNavigateWithinActivity(openIntent, isOpeningModule);

		updateSectionIndicators(currentSection);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items and does not call the superclass, so no options menu items come from here.
		return true;
	}

	@Override
	public ActivityUpBehavior getActivityNavType() {
		return ActivityUpBehavior.BACK;
	}
	
	@Override
	protected boolean getSmallNormalPortraitOnly() {
		return false;
	}


    /*
     * Swipe vertically to exit, tap to toggle the image info.
     */
    private class MyOnTouchListener implements View.OnTouchListener {

		private final float screenHeight;
		/**
		 * Offset between the view's top and the finger's raw Y at touch-down, added back during
		 * moves so the image follows the finger without jumping.
		 */
		float dy;
		float startY;
		float currentY;
		/**
		 * Resting Y of the view; 0 means not yet recorded, so it is captured on the next
		 * touch-down and cleared after a snap back.
		 */
		float originalY;
		/**
		 * Distance from originalY reached so far; it caps dragging and decides whether release
		 * exits.
		 */
		float movedBy;
		boolean isScrolling;
		int touchSlop;

		public MyOnTouchListener(int screenHeight){
			this.screenHeight = screenHeight;
			this.originalY = 0;
			this.movedBy = 0;
			this.isScrolling = false;
			// Movement below the system touch slop counts as a tap, not a drag.
			this.touchSlop = ViewConfiguration.get(imageView.getContext()).getScaledTouchSlop();
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {

			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(this.originalY == 0) {
						this.originalY = view.getY();
					}
					this.isScrolling = false;
					this.dy = view.getY() - motionEvent.getRawY();
					this.startY = motionEvent.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					if(!this.isScrolling) {
						currentY = motionEvent.getRawY();
						// Once the finger passes the slop, the gesture stays a drag until release.
						this.isScrolling = Math.abs(currentY - startY) > touchSlop;
					}
					// Example with a 1920 px screen: the image follows the finger until it has
					// moved 640 px. The check runs before each move, so the image can overshoot
					// slightly.
					if(this.isScrolling && this.movedBy < this.screenHeight/3) {
						view.animate()
								.y(motionEvent.getRawY() + dy)
								.setDuration(0)
								.start();
						this.movedBy = Math.abs(this.originalY - view.getY());
					}
					break;
				case MotionEvent.ACTION_UP:
					if(this.isScrolling) {
						// With a 1920 px screen, releasing after more than 384 px closes the
						// screen; a shorter drag animates back over 150 ms.
						if (this.movedBy > this.screenHeight/5) {
							onBackPressed();
						} else {
							view.animate()
									.y(this.originalY)
									.setDuration(150)
									.start();
							this.originalY = 0;
						}
						this.isScrolling = false;
					} else{
						// A release with no drag is treated as a tap.
						toggleTextShowing();
					}
					break;
				default:
					// Other actions, such as cancel, are not consumed.
					return false;
			}
			return true;
		}
	}
}
