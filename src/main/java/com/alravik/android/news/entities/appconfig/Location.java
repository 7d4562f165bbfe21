package com.alravik.android.news.entities.appconfig;

import java.io.Serializable;

/**
 * One entry of the app config's locations list.
 */
public interface Location extends Serializable {
}
