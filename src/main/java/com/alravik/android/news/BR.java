/*
 * Integer ids naming the data-binding variables that the binding mapper resolves.
 */
package com.alravik.android.news;

public class BR {
  public static final int _all = 0;
  
  public static final int interactionHandler = 1;
  
  public static final int paywallBlockingViewModel = 3;
  
  public static final int paywallViewModel = 2;
}
