/*
 * Binds one front-page hero story to a card view: the constructors inflate a one-column or
 * multi-column layout, chosen from the numberOfFrontCols resource, and cache its child views.
 * setData then copies the model's headline, colors, top label, time, chatter or description,
 * image, save and share icons and optional hero spikes into those views. The model and click
 * listener it stores are what setHeroSpikes later reads. setCardType and setHeroSpikesEnabled only
 * change what the next setData call does, so they must come before it.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.ui.FlexGlideImageView;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.fragment.NewsListFragment;
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener;
import com.alravik.android.news.usertracking.RealmDb;
import com.alravik.android.news.utils.FrontUtils;
import com.alravik.android.news.utils.Utils;

import java.util.List;

/**
 * Represents a large, prominent hero article on the Front page.
 */
public class FrontHeroArticle extends FrameLayout {
    /**
     * Values for setCardType. setData gives HERO_CARD a 4:3 width-to-height image and
     * HERO_TALL_CARD a square one; any other value, including the default 0, leaves the image
     * ratios as they were.
     */
    public static final int HERO_CARD = 1;
    public static final int HERO_TALL_CARD = 2;

    /**
     * Set once in init. It picks the inflated layout and whether setData fills the chatter view
     * from the description or from the chatter text.
     */
    private boolean isSingleColumn;
    private FlexGlideImageView imageView;
    private FrontArticleHeadlineTextView mainText;
    private ElipsizingTextView2 chatter;
    private TextView topInfo;
    private TextView time;
    private SavedArticleIcon saveIcon;
    private ImageView share;
    private IconButton auxContainer;
    private View chatterContainer, bottomSection, heroSpikeContainer;
    /**
     * Fixed slots bound in init to element_0 through element_3. setHeroSpikes fills them from
     * index 0 upward.
     */
    private HeroSpikeElement[] heroSpikeElements = new HeroSpikeElement[MAX_HERO_SPIKES];
    private static final int MAX_HERO_SPIKES = 4;
    private boolean heroSpikesEnabled = true;
    private FrontContentViewModel frontContentViewModel;
    /**
     * Static, so one instance is shared by every card. It is applied in multi-column mode when
     * there is no chatter: the chatter container wraps its content while the spike container (zero
     * height, weight 1) takes the remaining space.
     */
    private static LinearLayout.LayoutParams unweightedLayout = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
    private static LinearLayout.LayoutParams weightedLayout = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
    private NewsListFragment.NewsListClickListener moduleClickListener;
    /**
     * Written only by setCardType and read in setData, so it has no effect until the next bind.
     */
    private int type;

    public FrontHeroArticle(Context context) {
        super(context);
        init(context);
    }

    public FrontHeroArticle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FrontHeroArticle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FrontHeroArticle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        int numberOfCols = context.getResources().getInteger(R.integer.numberOfFrontCols);
        if (numberOfCols == 1) {
            isSingleColumn = true;
            // Single-column cards also get RecyclerView layout params that fill the parent's width
            // and wrap their height.
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            inflate(getContext(), R.layout.front_gloss_hero_article_single_col, this);
        } else {
            inflate(getContext(), R.layout.front_gloss_hero_article, this);
        }

        // Both layouts must contain every id looked up here. findViewById returns null for a
        // missing id, and the casts expect these exact view types.
        mainText = (FrontArticleHeadlineTextView) findViewById(R.id.main_text);
        topInfo = (TextView) findViewById(R.id.top_info);
        time = (TextView) findViewById(R.id.time2);
        chatter = (ElipsizingTextView2) findViewById(R.id.chatter);
        imageView = (FlexGlideImageView) findViewById(R.id.image);
        saveIcon = (SavedArticleIcon) findViewById(R.id.icon_1);
        share = (ImageView) findViewById(R.id.icon_2);
        auxContainer = (IconButton) findViewById(R.id.aux_container);
        chatterContainer = findViewById(R.id.chatter_container);
        bottomSection = findViewById(R.id.bottom_section);
        heroSpikeContainer = findViewById(R.id.hero_spike_container);

        heroSpikeElements[0] = (HeroSpikeElement) findViewById(R.id.element_0);
        heroSpikeElements[1] = (HeroSpikeElement) findViewById(R.id.element_1);
        heroSpikeElements[2] = (HeroSpikeElement) findViewById(R.id.element_2);
        heroSpikeElements[3] = (HeroSpikeElement) findViewById(R.id.element_3);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        return super.onDragEvent(event);
    }

    /**
     * Stores the model and click listener for setHeroSpikes, then binds each part. The grey
     * "visited" colors apply only when isVisited and RealmDb.identifyViewedContentEnabled are both
     * true. Otherwise the standard colors are set again, so a reused view loses the grey from an
     * earlier bind.
     */
    public void setData(FrontContentViewModel frontContentViewModel, IconStatusUpdateRegistrationListener registrationListener, NewsListFragment.NewsListClickListener moduleClickListener, boolean isVisited) {
        this.frontContentViewModel = frontContentViewModel;
        this.moduleClickListener = moduleClickListener;

        mainText.setPromoContent(frontContentViewModel.isPromoContent);

        mainText.setText(frontContentViewModel.title);
        if (isVisited && RealmDb.identifyViewedContentEnabled) {
            mainText.setTextColor(getContext().getResources().getColor(R.color.viewed_content_grey));
            chatter.setTextColor(getContext().getResources().getColor(R.color.viewed_content_grey));
        } else {
            mainText.setTextColor(getContext().getResources().getColor(R.color.standard_prominent_text_color));
            chatter.setTextColor(getContext().getResources().getColor(R.color.front_article_chatter_text_color));
        }

        if (frontContentViewModel.topInfo != null) {
            topInfo.setVisibility(View.VISIBLE);
            topInfo.setText(frontContentViewModel.topInfo);

            // The label text goes to FrontUtils.showOpinionBackgroundColor as a String. When that
            // returns false, the background becomes fully transparent so a reused card drops any
            // earlier opinion color.
            if (null != frontContentViewModel.topInfo && FrontUtils.showOpinionBackgroundColor(getContext(), frontContentViewModel.topInfo.toString())){
                topInfo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.opinion_background));
            } else {
                topInfo.setBackgroundColor(0x0000000);
            }

            topInfo.setTextColor(frontContentViewModel.accentColor);

        } else {
            topInfo.setVisibility(View.GONE);
        }

        if (frontContentViewModel.time != null) {
            time.setVisibility(View.VISIBLE);
            time.setText(frontContentViewModel.time);
            // The spoken description for accessibility is built from the same time text by
            // Utils.getTalkbackTime.
            time.setContentDescription(Utils.getTalkbackTime(frontContentViewModel.time));
        }
        else {
            time.setVisibility(View.GONE);
        }

        // A single-column card shows the description and always binds the aux info. A multi-column
        // card reads chatter.length(), so chatter must be non-null there. Empty chatter shows the
        // aux info and gives the spike container the weighted height; otherwise the aux row is
        // hidden.
        if (isSingleColumn) {
            if (frontContentViewModel.description == null) {
                chatter.setVisibility(View.GONE);
            } else {
                chatter.setVisibility(View.VISIBLE);
                chatter.setText(frontContentViewModel.description);
            }
            setAuxInfo(frontContentViewModel.aux_text, frontContentViewModel.aux_icon);
        } else {
            if (frontContentViewModel.chatter.length() == 0) {
                chatter.setVisibility(View.GONE);
                setAuxInfo(frontContentViewModel.aux_text, frontContentViewModel.aux_icon);
                chatterContainer.setLayoutParams(unweightedLayout);
                heroSpikeContainer.setLayoutParams(weightedLayout);
            } else {
                chatter.setVisibility(View.VISIBLE);
                auxContainer.setVisibility(View.GONE);
                chatter.setText(frontContentViewModel.chatter);
            }
        }

        // HERO_CARD: height ratio 3 to width ratio 4, a landscape image. HERO_TALL_CARD: 1 to 1, a
        // square.
        if(type == HERO_CARD){
            imageView.setHeightRatio(3);
            imageView.setWidthRatio(4);
        } else if(type == HERO_TALL_CARD){
            imageView.setHeightRatio(1);
            imageView.setWidthRatio(1);
        }

        // An Image object takes precedence; the plain URL is used only when it is null.
        if (frontContentViewModel.image != null) {
            setImage(frontContentViewModel.image);
        } else {
            setImage(frontContentViewModel.imageUrl);
        }

        // A saveIcon value of -10 hides the save icon. Any other value sets it up with the article
        // id, the on/off drawables and the title, and registers it for saved-state updates when a
        // listener is given.
        if (frontContentViewModel.saveIcon == -10) {
            saveIcon.setVisibility(View.GONE);
        } else {
            saveIcon.setVisibility(View.VISIBLE);
            saveIcon.init(frontContentViewModel.id, R.drawable.ic_fave_on_blue, R.drawable.ic_fave_off_gray, frontContentViewModel.title);
            if (registrationListener != null) {
                registrationListener.registerForSavedArticleUpdates(saveIcon);
            }
        }

        share.setImageResource(frontContentViewModel.shareIcon);

        // Spikes are bound only when enabled and the model has a list.
        if (heroSpikesEnabled && frontContentViewModel.heroSpikes != null) {
            setHeroSpikes();
        }
    }

    public void setCardType(int type) {
        this.type = type;
    }

    public void setHeroSpikesEnabled(boolean enabled) {
        heroSpikesEnabled = enabled;
    }

    /**
     * Reads the model stored by setData, so calling it before setData throws a
     * NullPointerException.
     */
    public void setHeroSpikes() {
        List<Content> heroSpikes = frontContentViewModel.heroSpikes;

        if (heroSpikes != null && heroSpikes.size() > 0) {
            int pos = 0;
            // i walks the list while pos counts filled slots, and rejected items use no slot.
            // Example: with six spikes and the second rejected, slots 0 to 3 get items 0, 2, 3 and
            // 4, and item 5 is never examined.
            for (int i = 0; pos < MAX_HERO_SPIKES && i < heroSpikes.size(); i++) {
                Content heroSpike = heroSpikes.get(i);
                // The override headline is looked up by the spike's id. It is null when the model
                // has no headline map.
                String heroSpikeFrontHeadline = frontContentViewModel.heroSpikesFrontHeadlines != null ? frontContentViewModel.heroSpikesFrontHeadlines.get(heroSpike.getId()) : null;
                HeroSpikeElement heroSpikeElement = heroSpikeElements[pos];
                if (HeroSpikeElement.isAcceptableHeroSpike(heroSpike)) {
                    heroSpikeElement.configure(heroSpike, heroSpikeFrontHeadline, moduleClickListener);
                    heroSpikeElement.setVisibility(VISIBLE);
                    // As soon as one spike is accepted, the spike container appears and the bottom
                    // section is hidden. If none is accepted, both keep their previous visibility.
                    heroSpikeContainer.setVisibility(VISIBLE);
                    bottomSection.setVisibility(GONE);
                    pos++;
                }
            }
        }
    }

    public void setContentClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setShareClickListener(OnClickListener listener) {
        share.setOnClickListener(listener);
    }

    public void setSaveClickListener(OnClickListener listener) {
        saveIcon.setOnClickListener(listener);
    }

    public void setImage(String imageUrl) {
        // A null or whitespace-only URL, such as "  ", clears the image instead of loading it.
        if (imageUrl == null || imageUrl.trim().equals("")) {
            imageView.setImageBitmap(null);
        } else {
            imageView.setImageUrl(imageUrl);
        }
    }

    public void setImage(Image image) {
        if (image == null) {
            imageView.setImageBitmap(null);
        } else {
            imageView.setImage(image);
        }
    }

    public void setAuxInfo(String text, int icon) {
        // Null or whitespace-only text hides the aux row, and the icon is then ignored.
        if (text == null || text.trim().equals("")) {
            auxContainer.setVisibility(View.GONE);
        } else {
            auxContainer.setVisibility(View.VISIBLE);
            auxContainer.setData(icon, text);
        }
    }
}
