package com.alravik.android.news.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that ends its text with an ellipsis when it runs past its lines, and tells whether it
 * did.
 */
public class ElipsizingTextView2 extends AppCompatTextView {

    public ElipsizingTextView2(Context context) {
        super(context);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public ElipsizingTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public ElipsizingTextView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * False until the view has been laid out.
     */
    public boolean isEllipsized() {
        Layout layout = getLayout();
        if (layout == null) {
            return false;
        }
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getEllipsisCount(i) > 0) {
                return true;
            }
        }
        return false;
    }
}
