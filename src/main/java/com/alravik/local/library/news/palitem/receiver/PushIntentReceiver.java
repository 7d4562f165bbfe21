/*
 * Subclasses the shared push receiver with no overrides, giving this app its own receiver class.
 */
package com.alravik.local.library.news.palitem.receiver;

public class PushIntentReceiver extends com.alravik.android.news.receiver.PushIntentReceiver {}
