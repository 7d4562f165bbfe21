/*
 * Shows one front-page article card and fills it from a FrontContentViewModel. init picks the
 * phone layout when the numberOfFrontCols resource is 1 and the tablet layout otherwise. On
 * tablets, onMeasure sets the card height from its width according to the card type. setData fills
 * the headline, top info, time, aux info, image and the save and share icons. setUseTopicHat must
 * be called before setData, which reads it. setBrandLogo works both before and after setData, and
 * setIsShortCard needs setData to have run first.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.ui.FlexGlideImageView;
import com.alravik.android.content.ui.GlideImageView;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener;
import com.alravik.android.news.ui.view.natives.FrontArticleTopInfoView;
import com.alravik.android.news.utils.Utils;

public class FrontGlossArticle extends FrameLayout {


    /**
     * Card types that onMeasure and setCardType switch on.
     */
    public static final int HERO_CARD = -1;
    public static final int MEDIA_CARD = -2;
    public static final int NORMAL_CARD = 0;
    public static final int HERO_TALL_CARD = 1;
    public static final int MEDIA_LANDSCAPE_HERO_CARD = -3;

    /**
     * Headline size presets for setStyle.
     */
    public static final int VAR1 = 0;
    public static final int VAR2 = 1;
    public static final int VAR3 = 2;
    public static final int VAR4 = 3;
    public static final int VAR5 = 4;

    private Content content;
    private GlideImageView articleSourceLogo;
    private View articleInfoLayout;
    private String brandLogoUrl;
    private boolean useTopicHat;

    /**
     * MEDIA_CARD by default, so a tablet card whose type is never set is measured at 3:4.
     */
    private int type = MEDIA_CARD;
    private FrontArticleHeadlineTextView mainText;
    private FrontArticleTopInfoView topInfo;
    protected TextView time;
    private FlexGlideImageView imageView;
    protected SavedArticleIcon saveIcon;
    protected ImageView share;

    private IconButton auxContainer;
    /**
     * Set to true only in init, when the front shows more than one column.
     */
    protected boolean isTablet = false;

    protected int layout;



    private FrontContentViewModel frontContentViewModel;

    public FrontGlossArticle(Context context) {
        super(context);
        init(context);
    }

    public FrontGlossArticle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FrontGlossArticle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FrontGlossArticle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The content is stored after init, and only setAuxInfo reads it, to hide the time for VR
     * video; the other constructors leave it null.
     */
    public FrontGlossArticle(Context context, Content content) {
        super(context);
        init(context);
        this.content = content;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The height is worked out only on tablets and only when the parent leaves it unspecified.
        // For a width of 800: NORMAL gives 450, MEDIA 600, HERO_TALL 1066 after the int cast, and
        // HERO keeps 800, making it square. MEDIA_LANDSCAPE_HERO ignores the width and uses 65% of
        // the screen height, so a 2000 px screen gives 1300.
        if (isTablet && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            //Height(px) = Width(px) x Height(ratio value) / Width(ratio value).
            float height = MeasureSpec.getSize(widthMeasureSpec);
            switch (type) {
                case MEDIA_CARD: {
                    height = (height * 3 / 4);
                    break;
                }
                case HERO_CARD: {
                    break;
                }
                case NORMAL_CARD: {
                    height = (height * 9 / 16);
                    break;
                }
                case HERO_TALL_CARD: {
                    height = height * 4 / 3;
                    break;
                }
                case MEDIA_LANDSCAPE_HERO_CARD: {
                    height = (float) (getResources().getDisplayMetrics().heightPixels * .65);
                    break;
                }
                default: {
                    height = (height * 3 / 4);
                    break;
                }
            }
            // EXACTLY makes the frame take this height instead of wrapping its children.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void init(Context context) {
        useTopicHat = false;
        // Phones get match-width, wrap-height RecyclerView params and the constraint layout; on
        // phones the image ratio comes from the image view, not from onMeasure.
        int numCols = context.getResources().getInteger(R.integer.numberOfFrontCols);
        boolean isPhone = numCols == 1;
        if (isPhone) {
            setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            layout = R.layout.front_gloss_article_constraint;
        } else {
            isTablet = true;
            layout = R.layout.front_gloss_article;
        }

        inflate(getContext(), layout, this);
        mainText = (FrontArticleHeadlineTextView) findViewById(R.id.main_text);
        topInfo = (FrontArticleTopInfoView) findViewById(R.id.top_info);
        time = (TextView) findViewById(R.id.time2);
        imageView = (FlexGlideImageView) findViewById(R.id.image);
        //aspect ratio for 16:9
        if (!isTablet) {
            imageView.setWidthRatio(16);
            imageView.setHeightRatio(9);
        }
        saveIcon = (SavedArticleIcon) findViewById(R.id.icon_1);
        share = (ImageView) findViewById(R.id.icon_2);
        auxContainer = (IconButton) findViewById(R.id.aux_info_container);
        articleSourceLogo = (GlideImageView) findViewById(R.id.article_source_logo);
        articleInfoLayout = findViewById(R.id.article_info_layout);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        return super.onDragEvent(event);
    }


    /**
     * Sets the data into the view.
     */
    public void setData(FrontContentViewModel data, IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener) {
        // A null model leaves whatever an earlier call put in the view.
        if (data == null) {
            return;
        }
        frontContentViewModel = data;
        mainText.setPromoContent(data.isPromoContent);
        mainText.setText(data.title);

        // The last argument is true on phones.
        topInfo.setData(data, useTopicHat, !isTablet);

        // With no time, the field is hidden; otherwise TalkBack reads a spoken form built from the
        // same text.
        if (data.time != null) {
            time.setVisibility(VISIBLE);
            time.setText(data.time);
            time.setContentDescription(Utils.getTalkbackTime(data.time));
        } else {
            time.setVisibility(GONE);

        }

        setAuxInfo(data.aux_text, data.contentTypeIcon);

        // A brand logo set before setData takes the place of the top info here.
        if (brandLogoUrl != null) {
            setArticleSourceLogo(brandLogoUrl);
        }

        // An Image object wins over the URL string when both are present.
        if (data.image != null) {
            setImage(data.image);
        } else {
            setImage(data.imageUrl);
        }

        // -10 hides the save icon; setAuxInfo and setIsShortCard use the same value for "no icon".
        if (data.saveIcon == -10) {
            saveIcon.setVisibility(GONE);
        } else {
            saveIcon.setVisibility(VISIBLE);
            // Tablets use a white outline icon for the unsaved state, phones a gray one.
            if (isTablet) {
                if (data.image == null && data.imageUrl == null) {
                    saveIcon.init(data.id, R.drawable.ic_fave_on_blue, R.drawable.ic_fave_off_white, data.title);
                } else {
                    saveIcon.init(data.id, R.drawable.ic_fave_on_blue, R.drawable.ic_fave_off_white, data.title);
                }
            } else {
                saveIcon.init(data.id, R.drawable.ic_fave_on_blue, R.drawable.ic_fave_off_gray, data.title);
            }
            // Registration is optional; without a listener, the icon is updated only by init.
            if(iconStatusUpdateRegistrationListener != null) {
                iconStatusUpdateRegistrationListener.registerForSavedArticleUpdates(saveIcon);
            }
        }
        share.setImageResource(data.shareIcon);

    }




    public void setUseTopicHat(boolean useTopicHat) {
        this.useTopicHat = useTopicHat;
    }

    /**
     * Before setData, the URL is only stored and setData applies it; after setData, it is applied
     * at once. In both cases the top info stays hidden from then on.
     */
    public void setBrandLogo(String brandLogoUrl) {
        this.brandLogoUrl = brandLogoUrl;


        if (frontContentViewModel != null) {
            setArticleSourceLogo(brandLogoUrl);
        }
    }

    private void setArticleSourceLogo(String url) {
        topInfo.setVisibility(GONE);
        articleSourceLogo.setVisibility(VISIBLE);
        articleSourceLogo.setImageUrl(url);
    }

    /**
     * setTextSize(float) uses sp, so VAR1 is 20sp; VAR3 and VAR4 are both 28, and any other value,
     * VAR5 included, gives 30.
     */
    public void setStyle(int style) {
        if (style == VAR1) {
            mainText.setTextSize(20);
        } else if (style == VAR2) {
            mainText.setTextSize(40);
        } else if (style == VAR3) {
            mainText.setTextSize(28);
        } else if (style == VAR4) {
            mainText.setTextSize(28);
        } else {
            mainText.setTextSize(30);
        }
    }

    /**
     * On phones, only HERO_CARD changes the image from 16:9 to 4:3; on tablets, the type is used
     * by onMeasure instead.
     */
    public void setCardType(int type) {
        this.type = type;
        if (!isTablet && type == HERO_CARD) {
            imageView.setWidthRatio(4);
            imageView.setHeightRatio(3);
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

    /**
     * A null, empty or whitespace-only URL clears the image.
     */
    public void setImage(String url) {
        if (url != null && !url.trim().equals("")) {
            imageView.setImageUrl(url);

        } else {
            imageView.setImageBitmap(null);
        }
    }

    public void setImage(Image image) {
        if (image == null) {
            imageView.setImageBitmap(null);

        } else {
            imageView.setImage(image);
        }
    }

    /**
     * A blank text hides the container, and an icon of -10 shows the text with no icon. setData
     * calls this after setting the time, so hiding the time for VR video wins over setData.
     */
    public void setAuxInfo(String info, int icon) {
        if (info == null || info.trim().equals("")) {
            auxContainer.setVisibility(GONE);
        } else {
            auxContainer.setVisibility(VISIBLE);
            if(icon == -10) {
                auxContainer.setData(info);
            } else {
                auxContainer.setData(icon, info);
            }
            //hide the time field for VR video content
            if(content != null) {
                if (content.getContentType() == Content.ContentType.VRVIDEO) {
                    time.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Adds the quad spacing dimension to the current bottom padding, so each call adds it again.
     */
    public void setPaddingForPagerIndicator() {
        int pxLeft = articleInfoLayout.getPaddingLeft();
        int pxTop = articleInfoLayout.getPaddingTop();
        int pxRight = articleInfoLayout.getPaddingRight();
        int pxBottom = articleInfoLayout.getPaddingBottom();

        float dp = getResources().getDimension(R.dimen.dpr_quad_spacing);

        articleInfoLayout.setPadding(pxLeft, pxTop, pxRight, pxBottom + (int) dp);
    }

    /**
     * Adds the system status bar height, looked up by name among the android dimension resources,
     * plus the default action bar height to the current top padding.
     */
    public void setPaddingForToolbar() {
        int pxLeft = articleInfoLayout.getPaddingLeft();
        int pxTop = articleInfoLayout.getPaddingTop();
        int pxRight = articleInfoLayout.getPaddingRight();
        int pxBottom = articleInfoLayout.getPaddingBottom();

        int statusBarResource = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getResources().getDimensionPixelOffset(statusBarResource);
        int appbar = getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_default_height_material);

        articleInfoLayout.setPadding(pxLeft, pxTop + statusBarHeight + appbar, pxRight, pxBottom);
    }

    /**
     * On tablets this reads frontContentViewModel, so call it after setData; the short headline
     * size is a pixel dimension, and the line limit comes from an integer resource.
     */
    public void setIsShortCard() {
        if(isTablet) {
            //Use the tablet aux info icon...
            if(frontContentViewModel.contentTypeIcon != -10) {
                auxContainer.setImageResource(frontContentViewModel.contentTypeIcon);
            }
        }

        if(mainText != null) {
            mainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.front_gloss_article_headline_short_text_size));
            mainText.setMaxLines(getResources().getInteger(R.integer.front_article_headline_short_text_max_lines));
        }
    }

}
