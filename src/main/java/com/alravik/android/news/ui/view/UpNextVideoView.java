/*
 * Shows the next video's thumbnail, title and length. A progress bar runs from its current value
 * to PROGRESS_MAX over the configured countdown. startCountDown, cancel and resetProgress each
 * stop any running animator before changing the bar. cancel leaves the progress where it stopped,
 * so a later startCountDown continues from that point over only the remaining time.
 */
package com.alravik.android.news.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alravik.android.content.ui.FlexGlideImageView;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.view.model.ContinuousVideoViewModel;

/**
 * The "up next" card shown when a video ends: the next video's picture and name, and a bar that
 * fills over the countdown before it plays.
 */
public class UpNextVideoView extends FrameLayout {

    /**
     * Range of the bar. Using 1000 steps instead of 100 makes the fill smoother.
     */
    private static final int PROGRESS_MAX = 1000;

    public View counterAndProgress;
    private final ProgressBar progressBar;
    private final FlexGlideImageView thumbnail;
    private final TextView title;
    private final TextView length;
    private ObjectAnimator animator;

    public UpNextVideoView(Context context) {
        this(context, null);
    }

    public UpNextVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.up_next_video_view, this);
        counterAndProgress = findViewById(R.id.counter_and_progress);
        progressBar = findViewById(R.id.up_next_progress);
        progressBar.setMax(PROGRESS_MAX);
        thumbnail = findViewById(R.id.video_thumbnail);
        title = findViewById(R.id.video_title);
        length = findViewById(R.id.video_length);
    }

    public void setData(ContinuousVideoViewModel viewModel) {
        thumbnail.setImageUrl(viewModel.url);
        title.setText(viewModel.title);
        length.setText(viewModel.duration);
    }

    public void startCountDown() {
        cancelAnimator();
        counterAndProgress.setVisibility(VISIBLE);
        int seconds = ApplicationConfiguration.getAppConfig(getContext()).getNextVideoRoadblockDuration();
        // The animation starts from the bar's current value, not from 0.
        animator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), PROGRESS_MAX);
        animator.setInterpolator(new LinearInterpolator());
        // Duration scales with what is left: 5 seconds with progress at 400 gives 5 × 1000 × 600 /
        // 1000 = 3000 ms.
        animator.setDuration(Math.max(0, seconds * 1000L * (PROGRESS_MAX - progressBar.getProgress()) / PROGRESS_MAX));
        animator.start();
    }

    /**
     * Stops the countdown and hides it.
     */
    public void cancel() {
        cancelAnimator();
        counterAndProgress.setVisibility(GONE);
    }

    public void resetProgress() {
        cancelAnimator();
        // Back to empty and visible, but no animation runs until startCountDown.
        progressBar.setProgress(0);
        counterAndProgress.setVisibility(VISIBLE);
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            // Cleared so later calls do not cancel it again.
            animator = null;
        }
    }
}
