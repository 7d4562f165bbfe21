package com.alravik.android.news.ui.view.natives;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.FrontContentViewModel;
import com.alravik.android.news.utils.FrontUtils;

/**
 * The label above a front card's headline: the topic hat when asked for and known, else the
 * section label, in the card's accent colour.
 */
public class FrontArticleTopInfoView extends AppCompatTextView {

    public FrontArticleTopInfoView(Context context) {
        super(context);
    }

    public FrontArticleTopInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrontArticleTopInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(FrontContentViewModel data, boolean useTopicHat, boolean isPhone) {
        CharSequence text = useTopicHat && data.topic != null ? data.topic : data.topInfo;
        if (text == null || text.length() == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        setText(text);
        setTextColor(data.accentColor);
        if (FrontUtils.showOpinionBackgroundColor(getContext(), text.toString())) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.opinion_background));
        } else {
            setBackgroundColor(0);
        }
        // Phone cards are narrow, so their label is a size smaller.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, isPhone ? 11 : 12);
    }
}
