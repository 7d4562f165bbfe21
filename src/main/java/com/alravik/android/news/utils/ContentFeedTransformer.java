/*
 * Works on the feed in place. transform runs one pass over the feed's contents, hero spikes and
 * editors' picks, and returns the very feed it was given. The branded-content switch can change
 * after construction through its setter and applies to the next transform; the section type and
 * publication name stay fixed.
 */
package com.alravik.android.news.utils;

import com.alravik.android.content.Transformer;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.ContentFeed;
import com.alravik.android.content.news.articles.entities.SectionType;
import com.alravik.android.exceptions.InvalidEntityException;

import java.util.Iterator;
import java.util.List;

/**
 * Prepares a loaded front for its section: the contents of a publication's section are labelled
 * with the publication's name, and branded content is taken out for readers who pay for an
 * ad-free app.
 */
public class ContentFeedTransformer implements Transformer<ContentFeed, ContentFeed> {

    private final SectionType sectionType;
    private final String publicationName;
    private boolean shouldFilterBrandedContent;

    public ContentFeedTransformer(SectionType sectionType, String publicationName, boolean shouldFilterBrandedContent) {
        this.sectionType = sectionType;
        this.publicationName = publicationName;
        this.shouldFilterBrandedContent = shouldFilterBrandedContent;
    }

    public void setShouldFilterBrandedContent(boolean shouldFilterBrandedContent) {
        this.shouldFilterBrandedContent = shouldFilterBrandedContent;
    }

    @Override
    public ContentFeed transform(ContentFeed feed) throws InvalidEntityException {
        // A null feed fails as an invalid entity instead of yielding an empty feed.
        if (feed == null) {
            throw new InvalidEntityException("No feed");
        }
        prepare(feed.getContents());
        prepare(feed.getHeroSpikes());
        prepare(feed.getEditorsPicks());
        return feed;
    }

    private void prepare(List<Content> contents) {
        if (contents == null) {
            return;
        }
        // Removing through the iterator avoids a ConcurrentModificationException, but the lists
        // must be modifiable when filtering is on and branded items are present.
        for (Iterator<Content> it = contents.iterator(); it.hasNext(); ) {
            Content content = it.next();
            if (shouldFilterBrandedContent && Utils.isBrandedContent(content)) {
                it.remove();
            } else if (sectionType != null && publicationName != null && content != null) {
                content.setSectionPublicationName(publicationName);
            }
        }
    }
}
