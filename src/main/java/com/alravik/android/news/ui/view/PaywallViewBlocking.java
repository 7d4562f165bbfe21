/*
 * Pairs a PaywallView with a short plain-text teaser taken from the first paragraph of an article.
 * Its Mapper strips HTML from the paragraph, caps it at
 * PaywallView.MAX_HIDDEN_PARAGRAPH_CHAR_LIMIT characters and builds the nested paywall model as a
 * non-appended card. setData binds both models, while updates and the interaction handler are
 * forwarded to the inner PaywallView.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.alravik.android.news.databinding.PaywallViewBlockingBinding;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.utils.Utils;

public class PaywallViewBlocking extends FrameLayout {

    private PaywallViewBlockingBinding binding;

    public static class ViewModel {
        private boolean isPremium;
        public PaywallView.ViewModel paywallViewModel;
        public Spannable firstParagraphText;

        public static class Mapper {

            /**
             * isLoggedIn is passed through unchanged. The nested model always treats the user as
             * unsubscribed, because the short PaywallView overload is used.
             */
            public static ViewModel map(String contentOfFirstParagraph, FireflyConfig fireFlyConfig, boolean isLoggedIn,
                                        String analyticsKey, boolean isPremium, Context context) {
                ViewModel viewModel = new ViewModel();
                viewModel.isPremium = isPremium;

                // We want only the text content of the paragraph without having tags, rich text, images, etc

                // Step 1 - Just extract text
                viewModel.firstParagraphText = Utils.getTextFromHtml(contentOfFirstParagraph);

                // Step 2 - Limit the text to max hidden paragraph length
                if (viewModel.firstParagraphText.length() > PaywallView.MAX_HIDDEN_PARAGRAPH_CHAR_LIMIT) {
                    // subSequence yields a CharSequence, so the result is wrapped again as a
                    // SpannableString. A 250-character paragraph keeps characters 0 to 99, while
                    // one of exactly 100 characters is left as is.
                    CharSequence cs = viewModel.firstParagraphText.subSequence(0, PaywallView.MAX_HIDDEN_PARAGRAPH_CHAR_LIMIT);
                    viewModel.firstParagraphText = new SpannableString(cs);
                }

                // isAppended is false here, so the modal setting from config can apply to this
                // card.
                viewModel.paywallViewModel = PaywallView.ViewModel.Mapper.map(fireFlyConfig, isLoggedIn,
                        analyticsKey, false, isPremium, context);
                return viewModel;
            }
        }
    }

    public PaywallViewBlocking(Context context) {
        super(context);
        init();
    }

    public PaywallViewBlocking(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaywallViewBlocking(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PaywallViewBlocking(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        binding = PaywallViewBlockingBinding.inflate(LayoutInflater.from(getContext()), this, true);
    }

    /**
     * Binds this view's own model first, then hands the nested model to the included PaywallView,
     * which holds its own binding.
     */
    public void setData(ViewModel viewModel) {
        binding.setPaywallBlockingViewModel(viewModel);
        binding.paywallView.setData(viewModel.paywallViewModel);
    }

    /**
     * Delegates to the inner PaywallView, so setData must have been called before this.
     */
    public void updateData(boolean isLoggedIn, boolean isSubscribed) {
        binding.paywallView.updateData(isLoggedIn, isSubscribed);
    }

    public void setInteractionHandler(final PaywallView.InteractionHandler interactionHandler){
        binding.paywallView.setInteractionHandler(interactionHandler);
    }
}
