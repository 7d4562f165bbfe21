package com.alravik.android.content;

/**
 * A started request that can be canceled; a canceled request reports nothing more.
 */
public interface CancelableRequest {
    void cancel();

    boolean isCanceled();
}
