/*
 * Gloss-style card for the saved list that adds a hidden save_mask overlay over the inherited
 * FrontGlossArticle content. setSavedStateAppearance swaps between the saved look, with the mask
 * hidden and save, share and time shown, and the unsaved look, with the mask shown and those
 * controls hidden. The overlay shares the save button's click listener, which is set by
 * setSaveClickListener and applied again after setData.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.SavedContent;
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener;

public class SavedGlossArticle extends FrontGlossArticle {
    private View mask;
    private View.OnClickListener saveOnclickListener;

    public SavedGlossArticle(Context context) {
        super(context);
        init();
    }

    public SavedGlossArticle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SavedGlossArticle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflateService = LayoutInflater.from(getContext());
        mask = inflateService.inflate(R.layout.save_mask, this, false);

        mask.setVisibility(View.INVISIBLE);

        addView(mask);
    }

    @Override
    public void setData(FrontContentViewModel content, IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener) {
        // null replaces the registration listener passed in. If no save listener has been set yet,
        // the mask gets null.
        super.setData(content, null);

        mask.setOnClickListener(saveOnclickListener);
    }


    @Override
    public void setSaveClickListener(View.OnClickListener listener) {
        super.setSaveClickListener(listener);
        this.saveOnclickListener = listener;

        // The mask forwards its clicks to the save listener as well
        mask.setOnClickListener(this.saveOnclickListener);
    }

    public void setSavedStateAppearance(boolean isSaved) {
        if (isSaved) {
            mask.setVisibility(View.INVISIBLE);

            saveIcon.setVisibility(View.VISIBLE);
            // Redraws the save icon from SavedContent on returning to the saved look.
            saveIcon.updateImage();

            share.setVisibility(View.VISIBLE);
            time.setVisibility(View.VISIBLE);
        } else {
            mask.setVisibility(View.VISIBLE);

            saveIcon.setVisibility(View.INVISIBLE);
            share.setVisibility(View.INVISIBLE);
            time.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the look from SavedContent for id rather than inverting the current one.
     */
    public void toggleSavedState(long id) {
        setSavedStateAppearance(SavedContent.containsKey(id));
    }
}
