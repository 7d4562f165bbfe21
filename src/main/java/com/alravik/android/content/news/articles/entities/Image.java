/*
 * Contract for image assets, exposing display text, crops by ratio, dimensions and a thumbnail,
 * with has-methods telling which optional parts exist.
 */
package com.alravik.android.content.news.articles.entities;

public interface Image extends Asset {
    enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    String getCaption();

    String getCredit();

    String getCrop(String ratio);

    int getHeight();

    int getWidth();

    Orientation getOrientation();

    String getThumbUrl();

    boolean hasSize();

    boolean hasCaption();

    boolean hasCrops();

    boolean hasCredit();
}
