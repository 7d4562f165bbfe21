/*
 * Shows a save toggle whose image and spoken description follow SavedContent for one article id.
 * init stores the id, the two drawables and a description suffix, installs an accessibility
 * delegate, and draws the current state. updateImage must be called again after the store changes,
 * because the icon does not watch SavedContent itself.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.alravik.android.news.entities.SavedContent;

/**
 * View representing a Saved Article Icon that displays a toggle to
 * either save the article or remove it from saved.
 */
public class SavedArticleIcon extends AppCompatImageView {

    private static final String SAVE_ICON_CONTENT_DESCRIPTION = "Save";

    private long articleId;
    private int onResourceId;
    private int offResourceId;
    /**
     * Appended to the content description; RelatedContentView passes the item's title here.
     */
    private String contentDescriptionSuffix = "";
    /**
     * Set by init; until then updateImage does nothing.
     */
    boolean initialized = false;

    public SavedArticleIcon(Context context) {
        super(context);
    }

    public SavedArticleIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SavedArticleIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(final long articleId, final int onResourceId, final int offResourceId, final String contentDescriptionSuffix) {
        this.articleId = articleId;
        this.onResourceId = onResourceId;
        this.offResourceId = offResourceId;
        this.contentDescriptionSuffix = contentDescriptionSuffix;

        // Accessibility services see a checkable, non-clickable node. Its checked state is read
        // from SavedContent each time node info is built, so it stays current even without
        // updateImage.
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(false);
                info.setCheckable(true);
                info.setChecked(SavedContent.containsKey(articleId));
            }
        });

        initialized = true;

        updateImage();
    }

    public void updateImage() {
        if (initialized) {
            // With the suffix "Budget", the description reads "Save checked Budget" when saved and
            // "Save unchecked Budget" otherwise.
            if (SavedContent.containsKey(articleId)) {
                setImageResource(onResourceId);

                setContentDescription(String.format("%s checked %s",
                        SAVE_ICON_CONTENT_DESCRIPTION,
                        contentDescriptionSuffix));
            } else {
                setImageResource(offResourceId);

                setContentDescription(String.format("%s unchecked %s",
                        SAVE_ICON_CONTENT_DESCRIPTION,
                        contentDescriptionSuffix));
            }
        }
    }

    /**
     * Shows the on image without consulting SavedContent or changing the content description.
     * Before init the resource id is still 0.
     */
    public void forceOn() {
        setImageResource(onResourceId);
    }
}
