/*
 * Drives the paywall_view layout from a PaywallView.ViewModel and forwards taps on the sign-in
 * text and the subscribe button to a PaywallView.InteractionHandler. Setting either variable ORs a
 * bit into mDirtyFlags and requests a rebind. executeBindings later takes and clears the flags
 * under the lock, then copies model fields into padding, text and visibility, and attaches click
 * listeners on a full invalidation. Taps reach _internalCallbackOnClick through two
 * OnClickListener wrappers tagged with a source id, and it reads the current handler and model
 * when the tap happens.
 */
package com.alravik.android.news.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class PaywallViewBindingImpl extends PaywallViewBinding implements com.alravik.android.news.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No id mapping is needed because each of the seven slots belongs to a view with a binding
        // expression: 0 is the root, 1 and 3 are the padded containers, 2 is the title, 4 the
        // body, 5 subscribe and 6 sign-in.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final com.alravik.android.news.ui.view.MaxWidthLinearLayout mboundView3;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback12;
    @Nullable
    private final android.view.View.OnClickListener mCallback11;

    public PaywallViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private PaywallViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments are taken in the order body 4, sign-in 6, subscribe 5, title 2, so the
        // public fields follow these casts rather than slot order.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (com.alravik.android.news.ui.view.MaxWidthLinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.paywallBody.setTag(null);
        this.paywallSignin.setTag(null);
        this.paywallSubscribe.setTag(null);
        this.paywallTitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback12 = new com.alravik.android.news.generated.callback.OnClickListener(this, 2);
        // _internalCallbackOnClick switches on these source ids: id 2 is mCallback12, wired to
        // sign-in, and id 1 is mCallback11, wired to subscribe, so the pairings must stay in step.
        mCallback11 = new com.alravik.android.news.generated.callback.OnClickListener(this, 1);
        // Sets only bit 0x4, and because 0x4 lies inside the 0x5 mask, the first executeBindings
        // applies the model values and also attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bits are 0x1 for the model, 0x2 for the handler and 0x4 for full invalidation.
                // Assigning instead of ORing drops pending single bits, which is harmless because
                // 0x4 already triggers every view update.
                mDirtyFlags = 0x4L;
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
        // Ids 2 and 1 are the ones the setters pass to notifyPropertyChanged. Any other id returns
        // false, so the caller learns this layout does not declare it, and a value of the wrong
        // type fails at the cast.
        if (2 == variableId) {
            setPaywallViewModel((com.alravik.android.news.ui.view.PaywallView.ViewModel) variable);
        }
        else if (1 == variableId) {
            setInteractionHandler((com.alravik.android.news.ui.view.PaywallView.InteractionHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPaywallViewModel(@Nullable com.alravik.android.news.ui.view.PaywallView.ViewModel PaywallViewModel) {
        this.mPaywallViewModel = PaywallViewModel;
        synchronized(this) {
            // Bit 0x1 falls within the 0x5 mask, so the next pass reapplies every text, padding
            // and visibility value from this model.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setInteractionHandler(@Nullable com.alravik.android.news.ui.view.PaywallView.InteractionHandler InteractionHandler) {
        this.mInteractionHandler = InteractionHandler;
        synchronized(this) {
            // No mask in executeBindings tests bit 0x2, because clicks read the handler from the
            // field when they fire, so replacing it needs no view update.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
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
            // Takes and clears the flags under the lock, so a setter that runs during this pass
            // sets a fresh bit and requests another rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.alravik.android.news.ui.view.PaywallView.ViewModel paywallViewModel = mPaywallViewModel;
        com.alravik.android.news.ui.view.PaywallView.InteractionHandler interactionHandler = mInteractionHandler;
        java.lang.CharSequence paywallViewModelSignin = null;
        boolean paywallViewModelIsLoggedIn = false;
        int paywallViewModelVerticalPadding = 0;
        java.lang.CharSequence paywallViewModelTitle = null;
        int paywallViewModelBodyHorizontalPadding = 0;
        java.lang.CharSequence paywallViewModelSubscribe = null;
        java.lang.CharSequence paywallViewModelBody = null;
        int paywallViewModelTitleHorizantalPadding = 0;
        int paywallViewModelIsLoggedInViewGONEViewVISIBLE = 0;

        // Mask 0x5 means the model changed (0x1) or the binding was fully invalidated (0x4). With
        // a null model every value keeps its default: null text, zero padding, and isLoggedIn
        // false, which leaves the sign-in text VISIBLE.
        if ((dirtyFlags & 0x5L) != 0) {



                if (paywallViewModel != null) {
                    // read paywallViewModel.bodyHorizontalPadding
                    paywallViewModelBodyHorizontalPadding = paywallViewModel.bodyHorizontalPadding;
                    // read paywallViewModel.verticalPadding
                    paywallViewModelVerticalPadding = paywallViewModel.verticalPadding;
                    // read paywallViewModel.titleHorizantalPadding
                    paywallViewModelTitleHorizantalPadding = paywallViewModel.titleHorizantalPadding;
                    // read paywallViewModel.signin
                    paywallViewModelSignin = paywallViewModel.signin;
                    // read paywallViewModel.title
                    paywallViewModelTitle = paywallViewModel.title;
                    // read paywallViewModel.body
                    paywallViewModelBody = paywallViewModel.body;
                    // read paywallViewModel.isLoggedIn
                    paywallViewModelIsLoggedIn = paywallViewModel.isLoggedIn;
                    // read paywallViewModel.subscribe
                    paywallViewModelSubscribe = paywallViewModel.subscribe;
                }
            if((dirtyFlags & 0x5L) != 0) {
                if(paywallViewModelIsLoggedIn) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read paywallViewModel.isLoggedIn ? View.GONE : View.VISIBLE
                paywallViewModelIsLoggedInViewGONEViewVISIBLE = ((paywallViewModelIsLoggedIn) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // Vertical padding goes on the LinearLayout in slot 1, body padding on the
            // MaxWidthLinearLayout in slot 3, and title padding on the title itself. Each is
            // symmetric: bodyHorizontalPadding 24 sets left and right to 24 and leaves top and
            // bottom as they were.
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.mboundView1, paywallViewModelVerticalPadding);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.mboundView1, paywallViewModelVerticalPadding);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingLeft(this.mboundView3, paywallViewModelBodyHorizontalPadding);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingRight(this.mboundView3, paywallViewModelBodyHorizontalPadding);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.paywallBody, paywallViewModelBody);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.paywallSignin, paywallViewModelSignin);
            // When isLoggedIn is true the sign-in text is GONE and takes no layout space, and when
            // it is false the text is shown.
            this.paywallSignin.setVisibility(paywallViewModelIsLoggedInViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.paywallSubscribe, paywallViewModelSubscribe);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingLeft(this.paywallTitle, paywallViewModelTitleHorizantalPadding);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingRight(this.paywallTitle, paywallViewModelTitleHorizantalPadding);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.paywallTitle, paywallViewModelTitle);
        }
        // Listeners are attached only on a full invalidation, normally once after construction,
        // and they never need replacing because they look up the handler on each tap.
        if ((dirtyFlags & 0x4L) != 0) {

            this.paywallSignin.setOnClickListener(mCallback12);
            this.paywallSubscribe.setOnClickListener(mCallback11);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Both cases do nothing unless the handler and the model are both non-null when the tap
        // happens, so a tap that comes before setInteractionHandler is dropped.
        switch(sourceId) {
            case 2: {
                // localize variables for thread safety
                // interactionHandler
                com.alravik.android.news.ui.view.PaywallView.InteractionHandler interactionHandler = mInteractionHandler;
                // interactionHandler != null
                boolean interactionHandlerJavaLangObjectNull = false;
                // paywallViewModel != null
                boolean paywallViewModelJavaLangObjectNull = false;
                // paywallViewModel
                com.alravik.android.news.ui.view.PaywallView.ViewModel paywallViewModel = mPaywallViewModel;



                interactionHandlerJavaLangObjectNull = (interactionHandler) != (null);
                if (interactionHandlerJavaLangObjectNull) {
                    paywallViewModelJavaLangObjectNull = (paywallViewModel) != (null);
                    if (paywallViewModelJavaLangObjectNull) {


                        interactionHandler.onSignInClicked(paywallViewModel.analyticsKey);
                    }
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // interactionHandler
                com.alravik.android.news.ui.view.PaywallView.InteractionHandler interactionHandler = mInteractionHandler;
                // interactionHandler != null
                boolean interactionHandlerJavaLangObjectNull = false;
                // paywallViewModel != null
                boolean paywallViewModelJavaLangObjectNull = false;
                // paywallViewModel
                com.alravik.android.news.ui.view.PaywallView.ViewModel paywallViewModel = mPaywallViewModel;



                interactionHandlerJavaLangObjectNull = (interactionHandler) != (null);
                if (interactionHandlerJavaLangObjectNull) {
                    paywallViewModelJavaLangObjectNull = (paywallViewModel) != (null);
                    if (paywallViewModelJavaLangObjectNull) {


                        // Unlike sign-in, subscribe also passes the model's isPopupNeeded flag
                        // along with analyticsKey.
                        interactionHandler.onSubscribeClicked(paywallViewModel.analyticsKey, paywallViewModel.isPopupNeeded);
                    }
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
