/*
 * Fills the first-paragraph view of a blocking paywall layout with the Spannable
 * firstParagraphText from a PaywallViewBlocking.ViewModel, and exposes the PaywallView held in
 * slot 2. The setter marks bit 0x1 and requests a rebind. On that bit or on the full-invalidation
 * bit 0x2, executeBindings reads the model and sets the text.
 */
package com.alravik.android.news.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alravik.android.news.R;

public class PaywallViewBlockingBindingImpl extends PaywallViewBlockingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the PaywallView needs an id mapping, at slot 2. Slot 1, the paragraph view, is left
        // out of this map because it carries a binding expression.
        sViewsWithIds.put(R.id.paywall_view, 2);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public PaywallViewBlockingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private PaywallViewBlockingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.alravik.android.news.ui.view.natives.ArticleBodyParagraphView) bindings[1]
            , (com.alravik.android.news.ui.view.PaywallView) bindings[2]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The super call casts this view as ArticleBodyParagraphView, while the text is set
        // through TextViewBindingAdapter, so the type must be a TextView subtype.
        this.paywallFirstParagraph.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the full-invalidation bit here, and with the model bit 0x1 it makes
                // up the 0x3 mask that executeBindings tests.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 3 matches notifyPropertyChanged(3) in the setter, and any other id returns false and
        // leaves the state as it was.
        if (3 == variableId) {
            setPaywallBlockingViewModel((com.alravik.android.news.ui.view.PaywallViewBlocking.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPaywallBlockingViewModel(@Nullable com.alravik.android.news.ui.view.PaywallViewBlocking.ViewModel PaywallBlockingViewModel) {
        this.mPaywallBlockingViewModel = PaywallBlockingViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.alravik.android.news.ui.view.PaywallViewBlocking.ViewModel paywallBlockingViewModel = mPaywallBlockingViewModel;
        android.text.Spannable paywallBlockingViewModelFirstParagraphText = null;

        // A null model leaves the text null, and that null is passed to the adapter instead of the
        // old paragraph text being kept.
        if ((dirtyFlags & 0x3L) != 0) {



                if (paywallBlockingViewModel != null) {
                    // read paywallBlockingViewModel.firstParagraphText
                    paywallBlockingViewModelFirstParagraphText = paywallBlockingViewModel.firstParagraphText;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.paywallFirstParagraph, paywallBlockingViewModelFirstParagraphText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): paywallBlockingViewModel
    flag mapping end*/
}
