package com.alravik.android.news.impl.appconfig;

import com.alravik.android.content.Transformer;
import com.alravik.android.news.entities.appconfig.Location;

import java.util.Map;

/**
 * One entry of the app config's locations list; none of its keys is read yet.
 */
public class LocationImpl implements Location, Transformer<Map<String, Object>, LocationImpl> {

    private static final long serialVersionUID = 1L;

    @Override
    public LocationImpl transform(Map<String, Object> input) {
        return this;
    }
}
