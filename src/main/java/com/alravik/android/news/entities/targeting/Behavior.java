package com.alravik.android.news.entities.targeting;

import android.content.Context;

import com.alravik.android.content.Transformer;

import java.util.Map;

/**
 * Conditions on what the user did (subscribed, cancelled, saw the toasts ...).
 */
public interface Behavior extends Transformer<Map<String, Object>, Behavior> {

    boolean qualifies(Context context);

    interface Qualifier {
        boolean qualifies(Context context);
    }
}
