/*
 * Renders a newsletter signup card whose look follows a signup state kept in PreferencesManager.
 * The state values are -1 for the email form, 1 for the short confirmation right after a submit,
 * and 2 for the finished look on later loads. init inflates the layout, reads the business unit
 * code, list code and signup URL, and then either wires the form or jumps straight to
 * initBackground with the stored state. A valid submit hands the address to the
 * EmailSubmissionListener, stores state 2 and the email, then plays the confirmation state.
 * getMessageText supplies the coloured headline for each state, and NewsLetterWebViewListener
 * opens the landing page.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.FrontUtilities;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UrlProducer;
import com.alravik.android.utils.GeneralUtilities;

public class NewsletterView extends FrameLayout {

    private TextView newsletterMessage, newsletterMessage2, newsletterMessage3;
    private Button submitButton, seeMoreButton;
    private EditText emailAddress;
    private FrameLayout newsletterLayout, bigEnvelope;
    private ImageView smallEnvelope, smallEnvelope2;
    private LinearLayout initialLayout, finalLayout;
    private String newsletterBusinessUnitCode;
    private String newsletterListCode;
    private String newsletterSignupUrl;
    /**
     * Must be set through setEmailSubmissionListener before the user submits a valid address,
     * because the submit handler calls it directly.
     */
    private FrontUtilities.EmailSubmissionListener emailSubmissionListener;

    /**
     * Signup states as stored in preferences. Any stored value other than -1 skips the form and is
     * passed to initBackground, which acts only on 1 and 2.
     */
    private final int NS_EMAIL_NOT_SUBMITTED_STATE = -1;
    private final int NS_EMAIL_TRANISTION_STATE = 1;
    private final int NS_EMAIL_SUBMITTED_STATE = 2;

    public NewsletterView(Context context) {
        super(context);
        init();
    }

    public NewsletterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewsletterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NewsletterView(final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The layout must be inflated before any findViewById. The stored state is read twice: once
     * for the headline and once to choose between wiring the form and restoring the finished look.
     */
    public void init() {
        inflate(getContext(), R.layout.newsletter_module, this);
        ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(getContext().getApplicationContext());
        this.newsletterBusinessUnitCode = appConfig.getNewsletterBusinessUnitCode();
        this.newsletterListCode = appConfig.getNewsLetterListCode();
        // Computed once at construction and sent along with every submission from this view.
        this.newsletterSignupUrl = UrlProducer.produceNewsletterSignupUrl(getContext().getApplicationContext());
        newsletterLayout = (FrameLayout) findViewById(R.id.newsletter_layout);
        initialLayout = (LinearLayout) findViewById(R.id.initial_layout);
        finalLayout = (LinearLayout) findViewById(R.id.final_layout);
        newsletterMessage = (TextView) findViewById(R.id.newsletter_message);
        newsletterMessage2 = (TextView) findViewById(R.id.newsletter_message2);
        newsletterMessage3 = (TextView) findViewById(R.id.newsletter_message3);
        // State -1 falls into getMessageText's else branch, so the unsubmitted headline is
        // newsletter_message_one.
        newsletterMessage.setText(getMessageText(PreferencesManager.getNewsLetterSignUpState(getContext())));
        emailAddress = (EditText) findViewById(R.id.email_address);
        submitButton = (Button) findViewById(R.id.submit_button1);
        seeMoreButton = (Button) findViewById(R.id.see_more_button);
        // findViewById returns null when the inflated layout has no view with that id, so this
        // guard lets layouts without a see-more button inflate without error.
        if (seeMoreButton != null) {
            seeMoreButton.setOnClickListener(new NewsLetterWebViewListener());
        }
        smallEnvelope = (ImageView) findViewById(R.id.small_envelope);
        smallEnvelope2 = (ImageView) findViewById(R.id.small_envelope2);
        bigEnvelope = (FrameLayout) findViewById(R.id.big_envelope);
        // The form listeners are attached only while the state is unsubmitted. A view created
        // after a submit never gets them.
        if (PreferencesManager.getNewsLetterSignUpState(getContext()) == NS_EMAIL_NOT_SUBMITTED_STATE) {
            emailAddress.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    //Do nothing
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only the button's look changes here: an empty field gets the inactive
                    // drawable and any text gets the active one. The click handler still validates
                    // the address on its own.
                    if (emailAddress.getText().toString().equals("") || emailAddress.getText().toString().isEmpty()) {
                        submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.submit_inactive_background));
                    } else {
                        submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.submit_active_background));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    //Do nothing
                }
            });
            submitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is stored before initBackground runs, and the transition branch
                    // reads it back, so it already sees 2. An invalid address leaves the state at
                    // -1 and only shows an inline error on the field.
                    if (GeneralUtilities.isValidEmail(emailAddress.getText().toString())) {
                        AnalyticsUtility.trackGenericEvent("Newsletter Signup", getContext());
                        emailSubmissionListener.submitEmail(emailAddress.getText().toString(), newsletterBusinessUnitCode, newsletterListCode, newsletterSignupUrl);
                        PreferencesManager.setNewsLetterSignUpState(getContext().getApplicationContext(), NS_EMAIL_SUBMITTED_STATE);
                        PreferencesManager.setNewsletterEmail(getContext().getApplicationContext(), emailAddress.getText().toString());
                        // The keyboard is dismissed through the field's window token, since the
                        // field is hidden right after.
                        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(emailAddress.getWindowToken(), 0);
                        initBackground(NS_EMAIL_TRANISTION_STATE);
                    } else {
                        emailAddress.setError("Invalid Email");
                    }
                }
            });
        } else {
            // Restores the look for the stored state without wiring the form; with state 2 this is
            // the finished layout.
            initBackground(PreferencesManager.getNewsLetterSignUpState(getContext()));
        }
    }

    public void setEmailSubmissionListener(FrontUtilities.EmailSubmissionListener emailSubmissionListener) {
        this.emailSubmissionListener = emailSubmissionListener;
    }

    /**
     * Only states 1 and 2 change anything; any other value leaves the views as inflated.
     */
    public void initBackground(int state) {
        if (state == NS_EMAIL_TRANISTION_STATE) {
            emailAddress.setVisibility(GONE);
            submitButton.setVisibility(GONE);
            smallEnvelope.setVisibility(GONE);
            bigEnvelope.setVisibility(VISIBLE);
            newsletterMessage.setVisibility(GONE);
            newsletterMessage2.setVisibility(VISIBLE);
            newsletterMessage2.setText(getMessageText(state));
            // Reads the stored state, which the submit handler has already set to 2, so this
            // now-hidden headline is primed with the finished text.
            newsletterMessage.setText(getMessageText(PreferencesManager.getNewsLetterSignUpState(getContext())).toString());
        } else if (state == NS_EMAIL_SUBMITTED_STATE) {
            // Detaches the form submit handler so a tap cannot resubmit. The single-column branch
            // below attaches a new handler.
            submitButton.setOnClickListener(null);
            // With more than one front column, the whole initial layout is swapped for the final
            // one. With a single column, the submit button is reused as a "See More" button with
            // the active background.
            if (getContext().getResources().getInteger(R.integer.numberOfFrontCols) > 1) {
                initialLayout.setVisibility(GONE);
                finalLayout.setVisibility(VISIBLE);
            } else {
                smallEnvelope.setVisibility(GONE);
                bigEnvelope.setVisibility(GONE);
                emailAddress.setVisibility(GONE);
                newsletterMessage2.setVisibility(GONE);
                smallEnvelope2.setVisibility(VISIBLE);
                submitButton.setText("See More");
                submitButton.setBackground(getResources().getDrawable(R.drawable.submit_active_background));
                submitButton.setOnClickListener(new NewsLetterWebViewListener());
            }
            // In both layouts the headline becomes newsletter_message_three.
            newsletterMessage.setText(getMessageText(state));
        }
    }

    /**
     * Maps a state to a string: 1 gives newsletter_message_two, 2 gives newsletter_message_three,
     * and anything else, including -1, gives newsletter_message_one. Each is wrapped in a
     * ForegroundColorSpan of personalization_text_color from index 0 to its length, so the whole
     * text takes that colour.
     */
    public SpannableStringBuilder getMessageText(int state) {
        if (state == NS_EMAIL_TRANISTION_STATE) {
            String htmlText = getContext().getResources().getString(R.string.newsletter_message_two);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(htmlText);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.personalization_text_color)),
                    0, htmlText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableStringBuilder;
        } else if (state == NS_EMAIL_SUBMITTED_STATE) {
            String htmlText = getContext().getResources().getString(R.string.newsletter_message_three);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(htmlText);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.personalization_text_color)),
                    0, htmlText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableStringBuilder;
        } else {
            String htmlText = getContext().getResources().getString(R.string.newsletter_message_one);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(htmlText);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.personalization_text_color)),
                    0, htmlText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableStringBuilder;
        }
    }

    /**
     * Opens the newsletter landing page URL read from the app configuration and records a
     * "Newsletter See More" event first.
     */
    private class NewsLetterWebViewListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            AnalyticsUtility.trackGenericEvent("Newsletter See More", getContext());
            String newsLetterUrlString = ApplicationConfiguration.getAppConfig(getContext()).getNewsletterWebLandingPageUrl();
            // When getActionViewIntent returns null, a short toast reports the failure and nothing
            // is started.
            if (GeneralUtilities.getActionViewIntent(getContext().getApplicationContext(), newsLetterUrlString) != null) {
                Intent intent = GeneralUtilities.getActionViewIntent(getContext().getApplicationContext(), newsLetterUrlString);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context rather than from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("URL", newsLetterUrlString);
                getContext().getApplicationContext().startActivity(intent);
            } else {
                Toast.makeText(getContext(), "Error while trying to open browser", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
