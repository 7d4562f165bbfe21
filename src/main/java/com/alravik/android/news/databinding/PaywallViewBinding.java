/*
 * Declares the typed binding for the paywall_view layout: public references to its text views and
 * subscribe button, plus two bindable variables, a view model and an interaction handler, whose
 * setters a subclass must implement so that a change marks the binding dirty. The static inflate
 * and bind overloads are the entry points. Each one passes the paywall_view layout id to
 * ViewDataBinding, and the overloads without a component fill in DataBindingUtil's default
 * component.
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

public abstract class PaywallViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView paywallBody;

  @NonNull
  public final TextView paywallSignin;

  @NonNull
  public final Button paywallSubscribe;

  @NonNull
  public final TextView paywallTitle;

  /**
   * PaywallViewBindingImpl reads this field in executeBindings and again in its click callbacks.
   * It may be null, and then text and padding fall back to null and zero.
   */
  @Bindable
  protected PaywallView.ViewModel mPaywallViewModel;

  @Bindable
  protected PaywallView.InteractionHandler mInteractionHandler;

  protected PaywallViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView paywallBody, TextView paywallSignin, Button paywallSubscribe,
      TextView paywallTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.paywallBody = paywallBody;
    this.paywallSignin = paywallSignin;
    this.paywallSubscribe = paywallSubscribe;
    this.paywallTitle = paywallTitle;
  }

  public abstract void setPaywallViewModel(@Nullable PaywallView.ViewModel paywallViewModel);

  @Nullable
  public PaywallView.ViewModel getPaywallViewModel() {
    return mPaywallViewModel;
  }

  public abstract void setInteractionHandler(@Nullable PaywallView.InteractionHandler interactionHandler);

  @Nullable
  public PaywallView.InteractionHandler getInteractionHandler() {
    return mInteractionHandler;
  }

  /**
   * root supplies the layout params, and when attachToRoot is true it also receives the inflated
   * views as children.
   */
  @NonNull
  public static PaywallViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PaywallViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PaywallViewBinding>inflateInternal(inflater, R.layout.paywall_view, root, attachToRoot, component);
  }

  @NonNull
  public static PaywallViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PaywallViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller must add the returned root view to
    // a hierarchy itself.
    return ViewDataBinding.<PaywallViewBinding>inflateInternal(inflater, R.layout.paywall_view, null, false, component);
  }

  public static PaywallViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PaywallViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated paywall_view layout, because the cast assumes this
    // layout id maps to this binding type.
    return (PaywallViewBinding)bind(component, view, R.layout.paywall_view);
  }
}
