package com.alravik.android.content.news.articles.impl;

/**
 * A body element that places one of the article's assets; its value is the asset id.
 */
public class BodyAssetReference extends BodyElementImpl {
    private static final long serialVersionUID = 1L;

    @Override
    public BodyElementType getType() {
        return BodyElementType.ASSET_REFERENCE;
    }
}
