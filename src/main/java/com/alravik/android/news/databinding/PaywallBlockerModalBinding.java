/*
 * Binding for paywall_blocker_modal that exposes its background view and its PaywallView as final
 * fields. The overloads without a component pass DataBindingUtil's default component to the ones
 * that take one. Those in turn use ViewDataBinding's inflateInternal or bind with the layout id,
 * and the concrete binding class for the layout is returned.
 */
package com.alravik.android.news.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.PaywallView;

/**
 * Base type for paywall_blocker_modal: the dimmed background and the paywall card above it.
 */
public abstract class PaywallBlockerModalBinding extends ViewDataBinding {
  /**
   * Set once in the constructor and non-null for the binding's lifetime.
   */
  @NonNull
  public final View background;

  @NonNull
  public final PaywallView paywallView;

  protected PaywallBlockerModalBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View background, PaywallView paywallView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.background = background;
    this.paywallView = paywallView;
  }

  @NonNull
  public static PaywallBlockerModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PaywallBlockerModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id picks the binding class, and the result is typed as this base class.
    return ViewDataBinding.<PaywallBlockerModalBinding>inflateInternal(inflater, R.layout.paywall_blocker_modal, root, attachToRoot, component);
  }

  public static PaywallBlockerModalBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PaywallBlockerModalBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a paywall_blocker_modal layout, or the result will not be of
    // this type.
    return (PaywallBlockerModalBinding)bind(component, view, R.layout.paywall_blocker_modal);
  }
}
