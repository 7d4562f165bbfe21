/*
 * Builds a front card from an inflated layout and fills it from a FrontContentViewModel. init
 * looks up child views by fixed ids, so a layout passed to the constructor must use those ids.
 * Chatter, image and auxInfo are null-checked; headline, top info, time, save and share are used
 * without checks. setData sets the text, colour and visibility of each part, greys the headline
 * and chatter for viewed items, and registers the save icon with the listener. Click listeners are
 * set separately.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alravik.android.content.ui.FlexGlideImageView;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener;
import com.alravik.android.news.usertracking.RealmDb;
import com.alravik.android.news.utils.Utils;

/**
 * Standard front card: headline, top info (section or topic), chatter, time and a thumbnail, with
 * save and share icons. The layout may be replaced (e.g. the popular card).
 */
public class FrontArticle extends FrameLayout {

    protected TextView mainText;
    protected TextView topInfo;
    protected TextView chatter;
    protected TextView timeBottom;
    protected FlexGlideImageView image;
    protected SavedArticleIcon save;
    protected ImageView share;
    protected IconButton auxInfo;
    /**
     * Kept so callers can read back the listener set on the whole card.
     */
    private View.OnClickListener contentClickListener;

    public FrontArticle(Context context) {
        // The same default layout is used by both XML constructors.
        this(context, R.layout.front_article);
    }

    public FrontArticle(Context context, int layoutResId) {
        super(context);
        init(layoutResId);
    }

    public FrontArticle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(R.layout.front_article);
    }

    public FrontArticle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(R.layout.front_article);
    }

    private void init(int layoutResId) {
        inflate(getContext(), layoutResId, this);
        mainText = findViewById(R.id.main_text);
        topInfo = findViewById(R.id.top_info);
        chatter = findViewById(R.id.chatter);
        timeBottom = findViewById(R.id.time2);
        image = findViewById(R.id.image);
        save = findViewById(R.id.icon_1);
        share = findViewById(R.id.icon_2);
        auxInfo = findViewById(R.id.aux_info_container);
    }

    public void setData(FrontContentViewModel data, IconStatusUpdateRegistrationListener listener, boolean isViewed) {
        setData(data, listener, isViewed, null);
    }

    /**
     * @param crop the image crop, e.g. "1_1" for a square thumbnail; null keeps 4:3
     */
    public void setData(FrontContentViewModel data, IconStatusUpdateRegistrationListener listener,
                        boolean isViewed, String crop) {
        // A null model leaves the card as it was.
        if (data == null) {
            return;
        }
        mainText.setText(data.title);
        // Greying needs both the item to be viewed and the global flag to be on; if either is
        // false, the normal colours stay.
        boolean grey = isViewed && RealmDb.identifyViewedContentEnabled;
        mainText.setTextColor(ContextCompat.getColor(getContext(),
                grey ? R.color.viewed_content_grey : R.color.standard_prominent_text_color));

        // A null or empty top info hides the line rather than leaving a blank gap.
        if (data.topInfo != null && data.topInfo.length() > 0) {
            topInfo.setVisibility(VISIBLE);
            topInfo.setText(data.topInfo);
            topInfo.setTextColor(data.accentColor);
        } else {
            topInfo.setVisibility(GONE);
        }

        // Chatter is filled only when it exists and is not hidden, so a hideChatter call stays in
        // force across later setData calls.
        if (chatter != null && chatter.getVisibility() != GONE) {
            chatter.setText(data.chatter);
            chatter.setTextColor(ContextCompat.getColor(getContext(),
                    grey ? R.color.viewed_content_grey : R.color.front_article_chatter_text_color));
        }

        if (data.time != null) {
            timeBottom.setVisibility(VISIBLE);
            timeBottom.setText(data.time);
            timeBottom.setContentDescription(Utils.getTalkbackTime(data.time));
        } else {
            timeBottom.setVisibility(GONE);
        }

        if (image != null) {
            // The crop must be two integers joined by an underscore: "16_9" sets ratios 16 and 9,
            // and no crop gives 4 and 3.
            String[] ratio = (crop != null ? crop : "4_3").split("_");
            image.setWidthRatio(Integer.parseInt(ratio[0]));
            image.setHeightRatio(Integer.parseInt(ratio[1]));
            // A ready image object takes priority over a URL; a blank URL counts as none and hides
            // the image.
            if (data.image != null) {
                image.setVisibility(VISIBLE);
                image.setImage(data.image, false, crop != null ? crop : "4_3");
            } else if (data.imageUrl != null && !data.imageUrl.trim().isEmpty()) {
                image.setVisibility(VISIBLE);
                image.setImageUrl(data.imageUrl);
            } else {
                image.setVisibility(GONE);
            }
        }

        if (auxInfo != null) {
            // Blank aux text hides the container; otherwise NO_ICON selects the text-only form.
            if (data.aux_text == null || data.aux_text.trim().isEmpty()) {
                auxInfo.setVisibility(GONE);
            } else {
                auxInfo.setVisibility(VISIBLE);
                if (data.contentTypeIcon == FrontContentViewModel.NO_ICON) {
                    auxInfo.setData(data.aux_text);
                } else {
                    auxInfo.setData(data.contentTypeIcon, data.aux_text);
                }
            }
        }

        // NO_ICON hides the save icon; otherwise the icon is set up with the item id, the on and
        // off drawables, and the title.
        if (data.saveIcon == FrontContentViewModel.NO_ICON) {
            save.setVisibility(GONE);
        } else {
            save.setVisibility(VISIBLE);
            save.init(data.id, R.drawable.ic_fave_on_blue, R.drawable.ic_fave_off_gray, data.title);
            if (listener != null) {
                listener.registerForSavedArticleUpdates(save);
            }
        }
        // The share icon is set from the model on every call, with no NO_ICON check.
        share.setImageResource(data.shareIcon);
    }

    public void hideChatter() {
        if (chatter != null) {
            chatter.setVisibility(GONE);
        }
    }

    public View.OnClickListener getContentClickListener() {
        return contentClickListener;
    }

    public void setContentClickListener(View.OnClickListener listener) {
        contentClickListener = listener;
        // Also installed as the card's own click listener, so a tap anywhere on the card runs it.
        setOnClickListener(listener);
    }

    public void setShareClickListener(View.OnClickListener listener) {
        share.setOnClickListener(listener);
    }

    public void setSaveClickListener(View.OnClickListener listener) {
        save.setOnClickListener(listener);
    }
}
