/*
 * Hosts a publications view under a toolbar with back-style up navigation, and carries that view's
 * state in a bundle stored under one key. onCreate looks for the bundle first in the saved
 * instance state and otherwise in the launch intent's extras, so a caller can also hand in preset
 * state. onSaveInstanceState writes the bundle, and onRestoreInstanceState applies it to the view
 * after creation. The view asks the activity to hide the soft keyboard through its interaction
 * listener.
 */
package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;

import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.ui.view.UserEd.PublicationsView;

public class ActivityPublicationSelection extends BaseActivity {

    private static final String PUBLICATIONS_VIEW_STATE_BUNDLE = "PUBLICATIONS_VIEW_STATE_BUNDLE";
    private PublicationsView publicationsView;
    private Toolbar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publication_select);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setToolbarTitleDefault();

        Bundle b;

        // Saved state wins over launch extras, so after recreation the view gets its own saved
        // state rather than the original preset.
        if (savedInstanceState != null) {
            b = savedInstanceState;
        } else {
            b = getIntent().getExtras();
        }

        Bundle templateState = null;
        if (b != null) {
            templateState = b.getBundle(PUBLICATIONS_VIEW_STATE_BUNDLE);
        }

        publicationsView = findViewById(R.id.publications_view);

        // The view keeps its default state when neither source holds the bundle.
        if (templateState != null) {
            publicationsView.onRestoreViewState(templateState);
        }

        publicationsView.setInteractionListener(
                new PublicationsView.InteractionListener() {
                    @Override
                    public void onKeyboardNotNeeded() {
                        hideKeyboard();
                    }
                }
        );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Guards against a save before onCreate has found the view.
        if (publicationsView != null) {
            outState.putBundle(PUBLICATIONS_VIEW_STATE_BUNDLE, publicationsView.onSaveViewState());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        if (publicationsView != null) {
            // Runs after onCreate, so the view receives the saved bundle a second time; the bundle
            // read here may be null if none was saved.
            Bundle templateState = savedInstanceState.getBundle(PUBLICATIONS_VIEW_STATE_BUNDLE);
            publicationsView.onRestoreViewState(templateState);
        }

    }

    @Override
    protected ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.BACK;
    }

    public void hideKeyboard() {

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The focused view supplies the window token; when nothing has focus, the keyboard is left
        // as it is.
        View view = this.getCurrentFocus();

        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static Intent getActivityPublicationSelectionIntent(Context context) {
        // Carries no extras, so a fresh launch starts the view without preset state.
        return new Intent(context.getApplicationContext(), ActivityPublicationSelection.class);
    }
}
