package com.alravik.android.news.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alravik.android.news.R;
import com.alravik.android.news.adapter.SectionNewsListAdapter;
import com.alravik.android.news.entities.FrontElementType;

/**
 * Front card that asks the reader something and offers two answers and a close button. What it
 * says and does comes from its view model; answering or closing removes the card through the
 * activity (a ModuleCloser).
 */
public class ActionViewTemplate<T extends ActionViewTemplate.ActionViewModel> extends FrameLayout
        implements SectionNewsListAdapter.ViewBinder {

    public interface ModuleCloser {
        void removeActionViewTemplate(FrontElementType type);
    }

    public interface ActionViewModel {
        FrontElementType getElementType();

        String getTitle(Context context);

        String getMessage(Context context);

        String getPositiveText(Context context);

        String getNegativeText(Context context);

        void onPositive(Context context);

        void onNegative(Context context);
    }

    /**
     * The enhanced feedback card's model, shared by every front.
     */
    public static final EnhancedFeedbackViewModel enhancedViewModel = new EnhancedFeedbackViewModel();

    public static EnhancedFeedbackViewModel getEnhancedViewModel() {
        return enhancedViewModel;
    }

    private T viewModel;

    public ActionViewTemplate(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.action_view_template, this);
    }

    public T getViewModel() {
        return viewModel;
    }

    public void setViewModel(T viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onBind(boolean targetedContent, int position) {
        if (viewModel == null) {
            return;
        }
        final Context context = getContext();
        ((TextView) findViewById(R.id.action_title)).setText(viewModel.getTitle(context));
        ((TextView) findViewById(R.id.action_message)).setText(viewModel.getMessage(context));
        Button positive = findViewById(R.id.action_positive);
        positive.setText(viewModel.getPositiveText(context));
        positive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onPositive(context);
                close();
            }
        });
        Button negative = findViewById(R.id.action_negative);
        negative.setText(viewModel.getNegativeText(context));
        negative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onNegative(context);
                close();
            }
        });
        findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private void close() {
        if (getContext() instanceof ModuleCloser) {
            ((ModuleCloser) getContext()).removeActionViewTemplate(viewModel.getElementType());
        }
    }
}
