package com.alravik.android.content;

/**
 * Receives the result of a content request: the data, or the error that stopped it.
 */
public interface ContentRetrievalListener<T> {
    void onResponse(T data);

    void onError(Exception e);
}
