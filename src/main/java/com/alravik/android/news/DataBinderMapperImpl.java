/*
 * Resolves the four paywall layouts to their generated binding classes for the data binding
 * framework. A layout resource id is first mapped to a local code from 1 to 4 through
 * INTERNAL_LAYOUT_ID_LOOKUP. The view's tag must then equal the expected "layout/<name>_0" string
 * before the matching binding is built. Tag strings map back to layout ids through
 * InnerLayoutIdLookup, and BR ids map back to variable names through InnerBrLookup.
 */
package com.alravik.android.news;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alravik.android.news.databinding.PaywallBlockerModalBindingImpl;
import com.alravik.android.news.databinding.PaywallViewBindingImpl;
import com.alravik.android.news.databinding.PaywallViewBlockingBindingImpl;
import com.alravik.android.news.databinding.PaywallViewNavigationBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for an unknown key, so 0 means the
   * layout does not belong to this mapper.
   */
  private static final int LAYOUT_PAYWALLBLOCKERMODAL = 1;
  
  private static final int LAYOUT_PAYWALLVIEW = 2;
  
  private static final int LAYOUT_PAYWALLVIEWBLOCKING = 3;
  
  private static final int LAYOUT_PAYWALLVIEWNAVIGATION = 4;
  
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);
  
  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.paywall_blocker_modal, LAYOUT_PAYWALLBLOCKERMODAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.paywall_view, LAYOUT_PAYWALLVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.paywall_view_blocking, LAYOUT_PAYWALLVIEWBLOCKING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.paywall_view_navigation, LAYOUT_PAYWALLVIEWNAVIGATION);
  }
  
  /**
   * Nested holder classes are initialised only on first access, so these string tables are built
   * only when a name or tag lookup is made.
   */
  private static class InnerBrLookup {
    /**
     * Keys must stay in step with the constants in BR, since convertBrIdToString returns null for
     * any id missing here.
     */
    static final SparseArray<String> sKeys = new SparseArray<>(5);
    
    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "interactionHandler");
      sKeys.put(2, "paywallViewModel");
      sKeys.put(3, "paywallBlockingViewModel");
    }
  }
  
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<>(4);
    
    static {
      sKeys.put("layout/paywall_blocker_modal_0", R.layout.paywall_blocker_modal);
      sKeys.put("layout/paywall_view_0", R.layout.paywall_view);
      sKeys.put("layout/paywall_view_blocking_0", R.layout.paywall_view_blocking);
      sKeys.put("layout/paywall_view_navigation_0", R.layout.paywall_view_navigation);
    }
  }
  
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout not in the table yields 0, which skips straight to the final null.
    int localLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localLayoutId > 0) {
      Object tag = view.getTag();
      // For a known layout a missing tag is an error rather than a null result, and a tag that
      // does not match the layout name throws IllegalArgumentException.
      if (tag == null)
        throw new RuntimeException("view must have a tag"); 
      // Nested checks pick the binding by local code; e.g. paywall_view maps to 2, so the tag must
      // equal layout/paywall_view_0 to build PaywallViewBindingImpl.
      if (localLayoutId != 1) {
        if (localLayoutId != 2) {
          if (localLayoutId != 3) {
            if (localLayoutId != 4)
              return null; 
            if ("layout/paywall_view_navigation_0".equals(tag))
              return new PaywallViewNavigationBindingImpl(component, view); 
            throw new IllegalArgumentException("The tag for paywall_view_navigation is invalid. Received: " + tag);
          } 
          if ("layout/paywall_view_blocking_0".equals(tag))
            return new PaywallViewBlockingBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for paywall_view_blocking is invalid. Received: " + tag);
        } 
        if ("layout/paywall_view_0".equals(tag))
          return new PaywallViewBindingImpl(component, view); 
        throw new IllegalArgumentException("The tag for paywall_view is invalid. Received: " + tag);
      } 
      if ("layout/paywall_blocker_modal_0".equals(tag))
        return new PaywallBlockerModalBindingImpl(component, view); 
      throw new IllegalArgumentException("The tag for paywall_blocker_modal is invalid. Received: " + tag);
    } 
    return null;
  }
  
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // For multi-view layouts only the first view's tag is checked, and the method returns null in
    // every case.
    if (views != null && views.length != 0 && INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && 
      views[0].getTag() == null)
      throw new RuntimeException("view must have a tag"); 
    return null;
  }
  
  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both give 0; e.g. layout/paywall_view_0 gives R.layout.paywall_view.
    if (tag == null)
      return 0; 
    Integer integer = InnerLayoutIdLookup.sKeys.get(tag);
    return (integer != null) ? integer.intValue() : 0;
  }
  
  @Override
  public String convertBrIdToString(int id) {
    return InnerBrLookup.sKeys.get(id);
  }
  
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> arrayList = new ArrayList<>(1);
    arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return arrayList;
  }
}
