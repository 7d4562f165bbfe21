package com.alravik.android.ads;

import android.support.annotation.NonNull;
import android.util.LongSparseArray;
import android.util.SparseIntArray;

import com.alravik.android.content.news.articles.entities.Content;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for providing items in a {@link android.support.v7.widget.RecyclerView} or {@link android.widget.ListView}
 * when there are ad items interjected within a group of content items
 */
public class TransitionalItemProvider {
    /**
     * The original data items
     */
    private List<? extends Content> contents = new ArrayList<>();
    /**
     * The data items with null entries for where the ad placeholders exist. An ad can only appear in a null position.
     */
    private List<Content> items = new ArrayList<>();
    /**
     * Items are laid out by position. Null entries in items mark ad slots, and contentNumbers maps
     * only content positions back to their index in contents.
     */
    private int originalItem;
    private int firstAdAfter;
    private int adFrequency;
    private int numContents;
    private SparseIntArray contentNumbers = new SparseIntArray();
    private SparseIntArray positionsByContentNumber = new SparseIntArray();
    private LongSparseArray<Integer> itemsById = new LongSparseArray<>();

    public TransitionalItemProvider(@NonNull List<? extends Content> items, int originalItem, int firstAdAfter, int adFrequency, boolean enabled) {
        this.originalItem = originalItem;
        this.firstAdAfter = firstAdAfter;
        this.adFrequency = adFrequency;
        this.numContents = items.size();
        contents = items;

        int position = 0;
        // When disabled, a zero frequency makes isAdPosition always false, so items mirrors
        // contents with no null slots.
        if (!enabled) {
            this.adFrequency = 0;
        }
        for (int i = 0; i < items.size(); i++) {
            Content item = items.get(i);
            this.items.add(item);
            contentNumbers.put(position, i);
            positionsByContentNumber.put(i, position);
            // Duplicate ids keep the position of the last occurrence.
            itemsById.put(item.getId(), position);
            // An ad slot is only ever inserted between two content items, never after the last
            // one.
            if (i < items.size() - 1) {
                position++;
                if (isAdPosition(position)) {
                    this.items.add(null);
                    position++;
                }
            }
        }
    }

    /**
     * Whether to insert an ad at the given position.
     * @param position the current position
     * @return true if the position is the position at which to insert the ad, otherwise false
     */
    public boolean isAdPosition(int position) {
        if (adFrequency <= 0) {
            return false;
        }

        // Matches every adFrequency-th position counted from originalItem + firstAdAfter. For
        // example, an offset of 3 and a frequency of 4 give 3, 7, 11 and so on. Java's % keeps the
        // sign, so positions before the offset that are a whole multiple of adFrequency away also
        // match.
        return ((position - (originalItem + firstAdAfter)) % adFrequency == 0
                && position > 0
                && position < (getAdjustedContentAndAdsLength(contents.size()) - 1));
    }

    /**
     * Get the total 0-based length of the list of items
     * @param originalSize the size of the original list of items with no ads
     * @return the adjusted 0-based length of the list of items
     */
    private int getAdjustedContentAndAdsLength(int originalSize) {
        if (adFrequency <= 0) {
            return originalSize;
        }

        if (originalSize < (originalItem + firstAdAfter)) {
            return originalSize;
        }

        // Each ad takes one of every adFrequency positions, so the division uses adFrequency - 1.
        // For example, size 10, offset 3 and frequency 4 give 7 / 3 = 2, plus 1 = 3 ads; 7 % 3 is
        // not 0, so the total is 13.
        int numAds = originalSize - (originalItem + firstAdAfter);

        numAds = 1 + (numAds / (adFrequency - 1));
        if ((originalSize - (originalItem + firstAdAfter)) % (adFrequency - 1) == 0) {
            numAds--;
        }

        return originalSize + numAds;
    }

    public Content getItem(int position) {
        return items.get(position);
    }

    public int getContentNumber(int position) {
        // Ad positions have no entry, so they return SparseIntArray's default of 0.
        return contentNumbers.get(position);
    }

    public int getPositionByContentNumber(int contentNumber) {
        return positionsByContentNumber.get(contentNumber);
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public int getNumContents() {
        return numContents;
    }

    public int getPositionFromId(long id) {
        Integer position = itemsById.get(id);

        // An unknown id returns 0, which is the same as the first position. Use containsContentId
        // to tell the two apart.
        return position == null ? 0 : position;
    }

    public boolean containsContentId(long id) {
        return itemsById.get(id) != null;
    }

    public List<? extends Content> getOriginalContentItems() {
        return contents;
    }
}
