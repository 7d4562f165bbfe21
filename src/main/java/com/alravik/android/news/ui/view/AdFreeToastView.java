/*
 * Small ad-free prompt shown over content. Whether it is the primary or the secondary variant is
 * decided once at construction, from whether the primary series is marked complete in preferences.
 * Its try button opens an AdFreeDialogView inside an AlertDialog. Its close button updates the
 * dismissal counters and removes the toast. Taps report try or close with the content type and a
 * toast count, and a detach with no tap reports noaction. On detach, the host activity's reference
 * to the toast is cleared.
 */
package com.alravik.android.news.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.AdFreePromptConfig;
import com.alravik.android.news.entities.AdFreeToastConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.activity.AdFreeContentActivity;
import com.alravik.android.news.utils.AdFreeAccessHandler;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.PreferencesManager;

public class AdFreeToastView extends FrameLayout {

    public static final String ANALYTICS_SERVED_STATUS = "served";
    private static final String ANALYTICS_TRY_STATUS = "try";
    private static final String ANALYTICS_NO_ACTION_STATUS = "noaction";
    private static final String ANALYTICS_CLOSE_STATUS = "x";
    public static final String ANALYTICS_CONTENT_TYPE_VIDEO = "video";
    public static final String ANALYTICS_CONTENT_TYPE_ARTICLE = "article";
    private TextView textView;
    private Button positiveButton;
    /**
     * Fixed for this instance's life, so a toast built before the primary series completes stays
     * primary even after its own close completes it.
     */
    boolean isPrimary;
    private ImageView closeButton;
    private String contentType;
    /**
     * Set by either button so that the detach handler skips the noaction event.
     */
    private boolean userInteracted;
    private AdFreeDialogView.VisibilityCallback dialogVisibilityCallback;
    private AlertDialog dialog;
    private AdFreeAccessHandler adFreeAccessHandler;

    public AdFreeToastView(final Context context) {
        this(context, null);
    }

    public AdFreeToastView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdFreeToastView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.ad_free_toast_view, this, true);
        LinearLayout toastLayout = (LinearLayout) findViewById(R.id.toast_layout);
        textView = (TextView) findViewById(R.id.ad_free_toast_text);
        positiveButton = (Button) findViewById(R.id.ad_free_toast_button);
        closeButton = (ImageView) findViewById(R.id.ad_free_toast_close);
        isPrimary = !PreferencesManager.isPrimaryAdFreeToastComplete(getContext());

        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTrialClicked();
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });

        userInteracted = false;
        // Defaults to empty so that analytics calls still get a non-null content type when
        // setContentType is never called.
        contentType = "";
        // Consumes touches on the toast body so they do not reach content underneath. The button
        // and close icon still receive their own clicks first.
        toastLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        setTextFromConfig();
    }

    public void setAdFreeAccessHandler(AdFreeAccessHandler adFreeAccessHandler) {
        this.adFreeAccessHandler = adFreeAccessHandler;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setAdFreeDialogVisibilityCallback(AdFreeDialogView.VisibilityCallback dialogVisibilityCallback) {
        this.dialogVisibilityCallback = dialogVisibilityCallback;
    }

    private void onTrialClicked() {
        userInteracted = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog view gets this toast so its close icon can also remove the toast, and gets
        // the callback so the host hears open and close.
        AdFreeDialogView adFreeDialogView = new AdFreeDialogView(getContext());
        adFreeDialogView.setAdFreeToastView(this);
        adFreeDialogView.setVisibilityCallback(dialogVisibilityCallback);

        builder.setView(adFreeDialogView);

        dialog = builder.create();
        // The same AlertDialog is held both here and in the dialog view, so a close from either
        // side dismisses it.
        adFreeDialogView.setDialog(dialog);
        // Removes the title bar. The window feature is requested before show, which is when the
        // dialog's content is installed.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.show();

        AnalyticsUtility.trackAdFreeToastAction(getContext(), ANALYTICS_TRY_STATUS, contentType, getToastCount());
    }

    public void onCloseClicked() {
        userInteracted = true;
        // Primary closes count toward completion. With a configured limit of 3, the third close
        // marks the primary series complete, so toasts built afterwards use the secondary config.
        // Secondary closes only increment their own counter.
        if (isPrimary) {
            PreferencesManager.incrementPrimaryAdFreeToastDismissals(getContext());
            int toastDismissalCount = ApplicationConfiguration.getAppConfig(getContext()).getAdFreePromptConfig().getPrimaryAdFreeToastConfig().getToastDismissalCount();
            if (PreferencesManager.getPrimaryAdFreeToastDismissalCount(getContext()) >= toastDismissalCount) {
                PreferencesManager.setPrimaryAdFreeToastComplete(getContext(), true);
            }
        } else {
            PreferencesManager.incrementSecondaryAdFreeToastDismissals(getContext());
        }

        // userInteracted is already true, so the detach caused by this removal does not also log
        // noaction. The close event is sent after removal.
        closeProgramatically();
        AnalyticsUtility.trackAdFreeToastAction(getContext(), ANALYTICS_CLOSE_STATUS, contentType, getToastCount());
    }

    /**
     * Also called from the dialog's close icon. Each step checks its own condition, so each does
     * nothing on an already detached toast or a dialog that is not showing.
     */
    public void closeProgramatically() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the activity's reference to this toast, but only when the toast is hosted in that
        // activity type.
        if (getContext() instanceof AdFreeContentActivity) {
            ((AdFreeContentActivity) getContext()).setAdFreeToastView(null);
        }
        super.onDetachedFromWindow();
        // Any detach without a prior tap reports noaction, including detaches caused by the host
        // going away.
        if (!userInteracted) {
            AnalyticsUtility.trackAdFreeToastAction(getContext(), ANALYTICS_NO_ACTION_STATUS, contentType, getToastCount());
        }
    }

    private void setTextFromConfig() {
        AdFreePromptConfig adFreePromptConfig = ApplicationConfiguration.getAppConfig(getContext()).getAdFreePromptConfig();
        // Uses the same isPrimary decision as the dismissal logic, so text and counters always
        // describe the same variant.
        AdFreeToastConfig config = isPrimary ? adFreePromptConfig.getPrimaryAdFreeToastConfig() : adFreePromptConfig.getSecondaryAdFreeToastConfig();
        textView.setText(config.getToastText());
        positiveButton.setText(config.getToastPositiveButtonText());
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    /**
     * Primary toasts report the primary count alone, while secondary toasts report primary plus
     * secondary. For example, counts of 3 and 2 give 5.
     */
    public int getToastCount() {
        return isPrimary ? PreferencesManager.getPrimaryAdFreeToastCount(getContext()) : PreferencesManager.getPrimaryAdFreeToastCount(getContext()) + PreferencesManager.getSecondaryAdFreeToastCount(getContext());
    }
}
