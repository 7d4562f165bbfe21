package com.alravik.android.content;

/**
 * A request that is built first and started by submit().
 */
public interface CancelableRetrofitRequest extends CancelableRequest {
    CancelableRequest submit();
}
