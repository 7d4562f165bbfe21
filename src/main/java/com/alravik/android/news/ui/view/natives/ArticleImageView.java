/*
 * Shows an article photo with an optional HTML caption and a credit line. setData fills the image,
 * caption and credit text. hideCaption and displayImageCredit adjust visibility afterwards, so
 * they must be called after setData or it undoes them.
 */
package com.alravik.android.news.ui.view.natives;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.ui.FlexGlideImageView;
import com.alravik.android.news.R;
import com.alravik.android.news.utils.Utils;

/**
 * A photo in an article body, with its caption below it; the credit shows only when asked for
 * (the lead photo shows its credit instead of the caption).
 */
public class ArticleImageView extends LinearLayout {

    private final FlexGlideImageView imageView;
    private final TextView caption;
    private final TextView credit;

    public ArticleImageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.article_image_view, this);
        imageView = findViewById(R.id.article_image);
        caption = findViewById(R.id.article_image_caption);
        credit = findViewById(R.id.article_image_credit);
    }

    public void setData(Image image) {
        imageView.setImage(image);
        // A null or empty caption hides the caption view, so a reused view does not keep showing
        // an earlier caption.
        if (image.getCaption() != null && !image.getCaption().isEmpty()) {
            caption.setText(Utils.getTextFromHtml(image.getCaption()));
            caption.setVisibility(VISIBLE);
        } else {
            caption.setVisibility(GONE);
        }
        // The credit text is always set but its visibility is left alone; displayImageCredit later
        // decides it from this text.
        credit.setText(image.getCredit());
    }

    public void setImageClickListener(OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }

    public void hideCaption() {
        caption.setVisibility(GONE);
    }

    public void displayImageCredit() {
        // A null or empty credit reads as length 0 here, so the credit stays hidden.
        credit.setVisibility(credit.getText().length() > 0 ? VISIBLE : GONE);
    }
}
