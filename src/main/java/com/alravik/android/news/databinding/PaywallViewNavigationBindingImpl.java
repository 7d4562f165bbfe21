/*
 * Drives a strip that holds a sign-in text and a subscribe button from a PaywallView.ViewModel,
 * and routes taps on them to a PaywallView.InteractionHandler. Three model booleans decide
 * visibility: isPaywallEnabled shows or hides the whole root, isSignInPromptVisible shows or hides
 * the sign-in text, and isSubscribed hides the button. Setters OR dirty bits and request a rebind.
 * executeBindings applies text and visibility when the model changed or on a full invalidation,
 * and attaches click listeners only on a full invalidation.
 */
package com.alravik.android.news.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class PaywallViewNavigationBindingImpl extends PaywallViewNavigationBinding implements com.alravik.android.news.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No id mapping is needed because all three slots carry binding expressions: the root is
        // slot 0, subscribe slot 1 and sign-in slot 2.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback15;
    @Nullable
    private final android.view.View.OnClickListener mCallback14;

    public PaywallViewNavigationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private PaywallViewNavigationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The super call takes sign-in from slot 2 and subscribe from slot 1, which is the reverse
        // of their parameter order.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.Button) bindings[1]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.paywallSignin.setTag(null);
        this.paywallSubscribe.setTag(null);
        setRootTag(root);
        // listeners
        mCallback15 = new com.alravik.android.news.generated.callback.OnClickListener(this, 2);
        // Source id 2 (mCallback15) serves sign-in and id 1 (mCallback14) serves subscribe, and
        // these numbers must agree with the switch cases in _internalCallbackOnClick.
        mCallback14 = new com.alravik.android.news.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bits are 0x1 for the model, 0x2 for the handler and 0x4 for full invalidation.
                // Setting 0x4 alone still passes the 0x5 mask, so the first pass applies model
                // values and listeners together.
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
        // Ids 2 and 1 are the same ones the setters pass to notifyPropertyChanged, and any other
        // id returns false so the caller can tell this layout does not declare the variable.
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
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setInteractionHandler(@Nullable com.alravik.android.news.ui.view.PaywallView.InteractionHandler InteractionHandler) {
        this.mInteractionHandler = InteractionHandler;
        synchronized(this) {
            // No mask in executeBindings tests bit 0x2, because clicks fetch the handler from the
            // field when they fire.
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
            // sets a new bit and requests another rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.alravik.android.news.ui.view.PaywallView.ViewModel paywallViewModel = mPaywallViewModel;
        com.alravik.android.news.ui.view.PaywallView.InteractionHandler interactionHandler = mInteractionHandler;
        boolean paywallViewModelIsSubscribed = false;
        int paywallSubscribeViewGONEViewVISIBLE = 0;
        java.lang.CharSequence paywallViewModelSignin = null;
        boolean paywallViewModelIsPaywallEnabled = false;
        int paywallViewIsPaywallEnableViewVISIBLEViewGONE = 0;
        boolean paywallViewModelIsSignInPromptVisible = false;
        java.lang.CharSequence paywallViewModelSubscribe = null;
        int paywallSigninViewVISIBLEViewGONE = 0;

        // With a null model all three booleans stay false, which gives root GONE, sign-in GONE and
        // subscribe VISIBLE, so nothing of the strip shows.
        if ((dirtyFlags & 0x5L) != 0) {



                if (paywallViewModel != null) {
                    // read paywallViewModel.isSubscribed
                    paywallViewModelIsSubscribed = paywallViewModel.isSubscribed;
                    // read paywallViewModel.isPaywallEnabled
                    paywallViewModelIsPaywallEnabled = paywallViewModel.isPaywallEnabled;
                    // read paywallViewModel.signin
                    paywallViewModelSignin = paywallViewModel.signin;
                    // read paywallViewModel.isSignInPromptVisible
                    paywallViewModelIsSignInPromptVisible = paywallViewModel.isSignInPromptVisible;
                    // read paywallViewModel.subscribe
                    paywallViewModelSubscribe = paywallViewModel.subscribe;
                }
            if((dirtyFlags & 0x5L) != 0) {
                if(paywallViewModelIsSubscribed) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(paywallViewModelIsPaywallEnabled) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(paywallViewModelIsSignInPromptVisible) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }


                // read paywallViewModel.isSubscribed ? View.GONE : View.VISIBLE
                paywallSubscribeViewGONEViewVISIBLE = ((paywallViewModelIsSubscribed) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read paywallViewModel.isPaywallEnabled ? View.VISIBLE : View.GONE
                paywallViewIsPaywallEnableViewVISIBLEViewGONE = ((paywallViewModelIsPaywallEnabled) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read paywallViewModel.isSignInPromptVisible ? View.VISIBLE : View.GONE
                paywallSigninViewVISIBLEViewGONE = ((paywallViewModelIsSignInPromptVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // For example, isPaywallEnabled true, isSignInPromptVisible false and isSubscribed true
        // give root VISIBLE with sign-in GONE and subscribe GONE. The flags read in opposite
        // senses: isSubscribed hides its view when true, and the other two show theirs when true.
        if ((dirtyFlags & 0x5L) != 0) {

            // A GONE root takes the whole strip out of layout whatever visibility its children
            // have.
            this.mboundView0.setVisibility(paywallViewIsPaywallEnableViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.paywallSignin, paywallViewModelSignin);
            this.paywallSignin.setVisibility(paywallSigninViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.paywallSubscribe, paywallViewModelSubscribe);
            this.paywallSubscribe.setVisibility(paywallSubscribeViewGONEViewVISIBLE);
        }
        // Listeners change only on a full invalidation, normally just after construction, so a
        // later handler swap needs no re-attach.
        if ((dirtyFlags & 0x4L) != 0) {

            this.paywallSignin.setOnClickListener(mCallback15);
            this.paywallSubscribe.setOnClickListener(mCallback14);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // A tap is dropped unless the handler and the model are both non-null at that moment, for
        // example a tap that comes before setInteractionHandler has run.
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


                        // Subscribe passes isPopupNeeded along with analyticsKey, while sign-in
                        // passes only analyticsKey.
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
