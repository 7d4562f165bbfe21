/*
 * Binding for paywall_view_navigation with its sign-in text and subscribe button as fields. It has
 * two independent bindable variables, the PaywallView.ViewModel and the
 * PaywallView.InteractionHandler. Each variable has an abstract setter and a getter that returns
 * its protected field. Inflate and bind pick the concrete class by layout id, and the short
 * overloads use DataBindingUtil's default component.
 */
package com.alravik.android.news.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.PaywallView;

/**
 * Base type for paywall_view_navigation: the sign-in and subscribe controls and their two variables.
 */
public abstract class PaywallViewNavigationBinding extends ViewDataBinding {
  @NonNull
  public final TextView paywallSignin;

  @NonNull
  public final Button paywallSubscribe;

  /**
   * Returned unchanged by getPaywallViewModel, so it is null until a model is stored.
   */
  @Bindable
  protected PaywallView.ViewModel mPaywallViewModel;

  /**
   * Set apart from the view model, so either one can be replaced without the other.
   */
  @Bindable
  protected PaywallView.InteractionHandler mInteractionHandler;

  protected PaywallViewNavigationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView paywallSignin, Button paywallSubscribe) {
    super(_bindingComponent, _root, _localFieldCount);
    this.paywallSignin = paywallSignin;
    this.paywallSubscribe = paywallSubscribe;
  }

  public abstract void setPaywallViewModel(@Nullable PaywallView.ViewModel paywallViewModel);

  @Nullable
  public PaywallView.ViewModel getPaywallViewModel() {
    return mPaywallViewModel;
  }

  /**
   * Abstract, so the concrete binding decides how the handler is attached to the two controls.
   */
  public abstract void setInteractionHandler(@Nullable PaywallView.InteractionHandler interactionHandler);

  @Nullable
  public PaywallView.InteractionHandler getInteractionHandler() {
    return mInteractionHandler;
  }

  @NonNull
  public static PaywallViewNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PaywallViewNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id selects the concrete binding, and the result is returned as this base type.
    return ViewDataBinding.<PaywallViewNavigationBinding>inflateInternal(inflater, R.layout.paywall_view_navigation, root, attachToRoot, component);
  }

  public static PaywallViewNavigationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PaywallViewNavigationBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a paywall_view_navigation layout for the cast to hold.
    return (PaywallViewNavigationBinding)bind(component, view, R.layout.paywall_view_navigation);
  }
}
