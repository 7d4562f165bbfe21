/*
 * Shows a paywall that fully covers a blocked article. The nested Mapper builds the view model
 * from the Firefly config, the premium flag and the login state it reads itself. init inflates the
 * layout and makes the background take every tap. setData and setInteractionHandler pass their
 * arguments to the inner PaywallView.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.alravik.android.news.databinding.PaywallBlockerModalBinding;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.news.local.contentaccess.ContentAccessManager;

/**
 * Modal paywall over a blocked article: a background that takes the touches and a PaywallView.
 */
public class PaywallBlockerModal extends FrameLayout {

    /**
     * Set in init, which every constructor calls, so setData and setInteractionHandler can use it
     * right after construction.
     */
    private PaywallBlockerModalBinding binding;

    public static class ViewModel {
        public PaywallView.ViewModel paywallViewModel;

        public static class Mapper {
            public static ViewModel map(FireflyConfig fireflyConfig, boolean isPremium, Context context) {
                ViewModel viewModel = new ViewModel();
                // Login state is read from ContentAccessManager at mapping time, so a model mapped
                // before a login keeps the logged-out paywall until it is mapped again.
                viewModel.paywallViewModel = PaywallView.ViewModel.Mapper.map(fireflyConfig,
                        ContentAccessManager.isLoggedIn(context), PaywallView.ANALYTICS_FROM_BLOCKING,
                        false, isPremium, context);
                return viewModel;
            }
        }
    }

    public PaywallBlockerModal(Context context) {
        super(context);
        init();
    }

    public PaywallBlockerModal(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaywallBlockerModal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Passing this and true attaches the inflated layout as a child of this frame.
        binding = PaywallBlockerModalBinding.inflate(LayoutInflater.from(getContext()), this, true);
        // The article under the modal must not scroll or take taps.
        binding.background.setOnClickListener(v -> { });
    }

    public void setData(ViewModel viewModel) {
        // viewModel must be non-null, since its paywallViewModel is read directly.
        binding.paywallView.setData(viewModel.paywallViewModel);
    }

    public void setInteractionHandler(PaywallView.InteractionHandler interactionHandler) {
        binding.paywallView.setInteractionHandler(interactionHandler);
    }
}
