package com.alravik.android.content;

import com.alravik.android.exceptions.InvalidEntityException;

/**
 * Turns parsed input into the entity that callers use.
 */
public interface Transformer<I, O> {
    O transform(I input) throws InvalidEntityException;
}
