package com.alravik.android.news.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alravik.android.news.R;

/**
 * The search bar: up arrow, query field, and a voice button that becomes a clear button once
 * there is text. The keyboard's search key submits the query.
 */
public class CustomSearchView extends LinearLayout {

    public interface SearchViewListener {
        void onVoiceClicked();

        void onSubmitSearchQuery(String searchQuery);

        void onUpNavigationClicked();

        void showRecentSearches();
    }

    private final EditText queryField;
    private final View clearButton;
    private final View voiceButton;
    private SearchViewListener searchViewListener;

    public CustomSearchView(Context context) {
        this(context, null);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.custom_search_view, this);
        queryField = findViewById(R.id.search_query);
        clearButton = findViewById(R.id.search_clear);
        voiceButton = findViewById(R.id.search_voice);

        findViewById(R.id.search_up).setOnClickListener(v -> {
            if (searchViewListener != null) {
                searchViewListener.onUpNavigationClicked();
            }
        });
        voiceButton.setOnClickListener(v -> {
            if (searchViewListener != null) {
                searchViewListener.onVoiceClicked();
            }
        });
        clearButton.setOnClickListener(v -> {
            setText("");
            showKeyboard();
        });
        queryField.setOnClickListener(v -> setCursorVisibility(true));
        queryField.setOnEditorActionListener((v, actionId, event) -> {
            boolean search = actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
            String query = getText().trim();
            if (search && !query.isEmpty() && searchViewListener != null) {
                searchViewListener.onSubmitSearchQuery(query);
            }
            return search;
        });
        queryField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = s.length() == 0;
                clearButton.setVisibility(empty ? GONE : VISIBLE);
                voiceButton.setVisibility(empty ? VISIBLE : GONE);
                if (empty && searchViewListener != null) {
                    searchViewListener.showRecentSearches();
                }
            }
        });
    }

    public void setSearchViewListener(SearchViewListener searchViewListener) {
        this.searchViewListener = searchViewListener;
    }

    public String getText() {
        return queryField.getText().toString();
    }

    public void setText(String text) {
        queryField.setText(text);
        queryField.setSelection(queryField.getText().length());
    }

    public void setCursorVisibility(boolean visible) {
        queryField.setCursorVisible(visible);
    }

    public void showKeyboard() {
        queryField.requestFocus();
        setCursorVisibility(true);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(queryField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(queryField.getWindowToken(), 0);
        }
    }
}
