/*
 * Binding for paywall_view_blocking with two fields: the first paragraph's preview view and the
 * PaywallView below it. It also has one bindable variable, the PaywallViewBlocking.ViewModel. Its
 * setter is abstract, and the getter returns the protected field. Inflate and bind resolve the
 * concrete class by the layout id, and their short overloads use DataBindingUtil's default
 * component.
 */
package com.alravik.android.news.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.PaywallView;
import com.alravik.android.news.ui.view.PaywallViewBlocking;
import com.alravik.android.news.ui.view.natives.ArticleBodyParagraphView;

/**
 * Base type for paywall_view_blocking: the first paragraph's preview above the paywall card.
 */
public abstract class PaywallViewBlockingBinding extends ViewDataBinding {
  @NonNull
  public final ArticleBodyParagraphView paywallFirstParagraph;

  @NonNull
  public final PaywallView paywallView;

  /**
   * The getter returns this field unchanged, so it is null until a model has been stored.
   */
  @Bindable
  protected PaywallViewBlocking.ViewModel mPaywallBlockingViewModel;

  protected PaywallViewBlockingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ArticleBodyParagraphView paywallFirstParagraph, PaywallView paywallView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.paywallFirstParagraph = paywallFirstParagraph;
    this.paywallView = paywallView;
  }

  /**
   * Abstract, so how the model reaches the views is up to the concrete binding for this layout.
   */
  public abstract void setPaywallBlockingViewModel(@Nullable PaywallViewBlocking.ViewModel paywallBlockingViewModel);

  @Nullable
  public PaywallViewBlocking.ViewModel getPaywallBlockingViewModel() {
    return mPaywallBlockingViewModel;
  }

  @NonNull
  public static PaywallViewBlockingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PaywallViewBlockingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id selects the concrete binding, and the result is returned as this base type.
    return ViewDataBinding.<PaywallViewBlockingBinding>inflateInternal(inflater, R.layout.paywall_view_blocking, root, attachToRoot, component);
  }

  public static PaywallViewBlockingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PaywallViewBlockingBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a paywall_view_blocking layout for the cast to hold.
    return (PaywallViewBlockingBinding)bind(component, view, R.layout.paywall_view_blocking);
  }
}
