package com.alravik.android.content;

import com.alravik.android.exceptions.InvalidEntityException;

/**
 * An entity that derives and checks its fields once it has been parsed; the Parser's mapper calls
 * transform() on every Transformable it reads.
 */
public interface Transformable {
    void transform() throws InvalidEntityException;
}
