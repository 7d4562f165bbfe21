package com.alravik.android.content;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an entity from a JSON stream.
 */
public class ResourceRequest<T> {
    /**
     * Null when the stream doesn't hold a valid entity of the type.
     */
    public T load(InputStream inputStream, Class<? extends T> type) {
        try {
            return Parser.getObjectMapper().readValue(inputStream, type);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
