/*
 * Front-page article card for the saved list that lays a save_mask overlay over the inherited
 * FrontArticle content and switches between a saved look and an unsaved look.
 * setSavedStateAppearance picks the look directly, and toggleSavedState picks it from SavedContent
 * by id. The overlay carries the same click listener as the save button, so tapping the masked
 * card runs the save action.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.SavedContent;
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener;

public class SavedArticle extends FrontArticle {
    private View mask;
    private View.OnClickListener saveOnclickListener;

    public SavedArticle(Context context) {
        super(context);
        init();
    }

    public SavedArticle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SavedArticle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The mask is inflated without attaching, then added as the last child, starting hidden.
     */
    private void init() {
        LayoutInflater inflateService = LayoutInflater.from(getContext());
        mask = inflateService.inflate(R.layout.save_mask, this, false);

        mask.setVisibility(View.INVISIBLE);

        addView(mask);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each measure pass hides timeBottom again while the mask is visible, so the unsaved look
        // survives the inherited layout work.
        if (mask.getVisibility() == View.VISIBLE) {
            timeBottom.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setData(FrontContentViewModel content, IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener, boolean isPaidContent) {
        // The icon-status registration listener is dropped and null is passed up. The mask
        // listener is reapplied afterwards, and it is null if setSaveClickListener has not run
        // yet.
        super.setData(content, null, isPaidContent);

        mask.setOnClickListener(saveOnclickListener);
    }


    /**
     * INVISIBLE rather than GONE keeps the hidden controls' space, so the card's size stays the
     * same in both looks.
     */
    public void setSavedStateAppearance(boolean isSaved) {

        if (isSaved) {
            mask.setVisibility(View.INVISIBLE);

            save.setVisibility(View.VISIBLE);
            save.updateImage();

            share.setVisibility(View.VISIBLE);
            timeBottom.setVisibility(View.VISIBLE);

        } else {
            mask.setVisibility(View.VISIBLE);

            save.setVisibility(View.INVISIBLE);
            share.setVisibility(View.INVISIBLE);
            timeBottom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This does not invert the current look; it shows whatever SavedContent holds for id.
     */
    public void toggleSavedState(long id) {
        setSavedStateAppearance(SavedContent.containsKey(id));
    }

    @Override
    public void setSaveClickListener(View.OnClickListener saveOnclickListener) {
        super.setSaveClickListener(saveOnclickListener);
        this.saveOnclickListener = saveOnclickListener;

        // The mask forwards its clicks to the save listener as well
        mask.setOnClickListener(this.saveOnclickListener);
    }

}
