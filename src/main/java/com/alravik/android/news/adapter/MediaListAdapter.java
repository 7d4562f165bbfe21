/*
 * Feeds a RecyclerView of media content cards: row 0 is a header card, the other rows are regular
 * cards, and when the first item is a VR video an extra footer row follows that opens a VR app or
 * its store page. The constructor fixes the list, the VR flag and the tablet and landscape flags
 * once. getItemCount and getItemViewType both read these to decide the rows, and
 * onCreateViewHolder styles a card for each view type. onBindViewHolder maps the content at a
 * position to a view model and wires its clicks to the MediaClickListener given through
 * setMediaClickListener.
 */
package com.alravik.android.news.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.MediaPresenter;
import com.alravik.android.news.ui.view.FrontContentViewModel;
import com.alravik.android.news.ui.view.FrontGlossArticle;
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener;
import com.alravik.android.news.utils.AnalyticsUtility;

import java.util.List;

public class MediaListAdapter extends RecyclerView.Adapter {
    private static final int FOOTER_CELL = 0;
    private static final int REGULAR_CELL = 1;
    private static final int HEADER_CELL = 2;

    private IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener;
    private MediaClickListener mediaClickListener;

    private List<? extends Content> contents;
    private LongSparseArray<String> contentsFrontHeadlines;
    private final boolean isLandscape;
    /**
     * Decided once from the first item; when true, every count and position check reserves one
     * extra footer row after the content rows.
     */
    private boolean isVrVideo = false;
    private boolean isTablet = false;
    public final String vrStoriesPackageName = "com.alravik.vrstories";

    /**
     * Callbacks for card taps, share and save; each receives the Content found at the holder's
     * current adapter position when the click happens.
     */
    public interface MediaClickListener {
        void onMediaContentClicked(Content content, View view, final int position);
        void onShareClicked(Content content, View view);
        void onSaveClicked(Content content, View view);
    }

    public MediaListAdapter(final List<? extends Content> contents,
                            final LongSparseArray<String> contentsFrontHeadlines,
                            final MediaPresenter mediaPresenter, final boolean isTablet,
                            boolean isLandscape) {
        super();

        this.isLandscape = isLandscape;
        this.isTablet = isTablet;
        this.contents = contents;
        this.contentsFrontHeadlines = contentsFrontHeadlines;

        // A null or empty list leaves isVrVideo false, so no footer row is added.
        if (this.contents != null && !this.contents.isEmpty()) {
            // On a tablet an even count loses its last item, so the count shown is always odd: 6
            // items become a 5-item view of the same list, while 5 items stay as they are.
            if (contents.size() % 2 == 0 && isTablet) {
                this.contents = contents.subList(0, contents.size() - 1);
            } else {
                this.contents = contents;
            }

            // Only the first item's type is checked; no other item affects whether the footer
            // appears.
            isVrVideo = contents.get(0).getContentType() == Content.ContentType.VRVIDEO;
        }
    }

    public void setMediaClickListener(MediaClickListener mediaClickListener) {
        this.mediaClickListener = mediaClickListener;
    }

    private static class MediaViewholder extends RecyclerView.ViewHolder {
        private View mediaGlossArticle;

        private MediaViewholder(View mediaGlossArticle) {
            super(mediaGlossArticle);
            this.mediaGlossArticle = mediaGlossArticle;
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case REGULAR_CELL:
                // Every card is built with the first item only as a starting value;
                // onBindViewHolder replaces its data with the item at the real position.
                FrontGlossArticle regularMediaGlossArticle = new FrontGlossArticle(parent.getContext(), contents.get(0));
                regularMediaGlossArticle.setStyle(0);
                regularMediaGlossArticle.setCardType(-2);
                viewHolder = new MediaViewholder(regularMediaGlossArticle);
                break;
            case HEADER_CELL:
                FrontGlossArticle headerMediaGlossArticle = new FrontGlossArticle(parent.getContext(), contents.get(0));

                if (isTablet) {
                    headerMediaGlossArticle.setStyle(2);
                    headerMediaGlossArticle.setCardType(-2);
                } else {
                    headerMediaGlossArticle.setStyle(0);
                    headerMediaGlossArticle.setCardType(-1);
                }

                viewHolder = new MediaViewholder(headerMediaGlossArticle);
                headerMediaGlossArticle = (FrontGlossArticle) ((MediaViewholder) viewHolder).mediaGlossArticle;

                // This second style pass overrides the first, so the header ends as style 1 with
                // card type -3 in tablet landscape, style 1 with -2 in tablet portrait, and style
                // 0 with -1 on a phone.
                if (isTablet) {
                    headerMediaGlossArticle.setStyle(1);
                    if (isLandscape) {
                        headerMediaGlossArticle.setCardType(-3);
                    } else {
                        headerMediaGlossArticle.setCardType(-2);
                    }
                } else {
                    headerMediaGlossArticle.setStyle(0);
                    headerMediaGlossArticle.setCardType(-1);
                }
                // Only the header card gets toolbar padding.
                headerMediaGlossArticle.setPaddingForToolbar();
                break;
            case FOOTER_CELL:
                // A null launch intent means the VR package is not installed, so the footer falls
                // back to its store page through a market URI.
                Intent intent = parent.getContext().
                        getPackageManager().getLaunchIntentForPackage(vrStoriesPackageName);

                if (intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + vrStoriesPackageName));
                }

                final Intent finalIntent = intent;
                // Inflated without a parent, so the layout root's own layout params are not
                // applied here.
                View view = ((LayoutInflater) parent.getContext().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.special_front_footer, null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            v.getContext().startActivity(finalIntent);
                        } catch (ActivityNotFoundException ignored) {
                            // Neither the VR app nor a store is available; nothing to open.
                        }
                    }
                });
                viewHolder = new FooterHolder(view);
                break;
            // Built the same way as a regular cell.
            default:
                FrontGlossArticle mediaGlossArticle = new FrontGlossArticle(parent.getContext(), contents.get(0));
                mediaGlossArticle.setStyle(0);
                mediaGlossArticle.setCardType(-2);
                viewHolder = new MediaViewholder(mediaGlossArticle);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The footer has no content to bind; its position equals contents.size(), which would be
        // out of range for contents.get.
        int itemViewType = getItemViewType(position);
        if (itemViewType != FOOTER_CELL) {
            MediaViewholder mediaViewholder = (MediaViewholder)holder;
            FrontGlossArticle mediaGlossArticle = (FrontGlossArticle) mediaViewholder.mediaGlossArticle;

            Content content = contents.get(position);

            // Tablets use the dark theme and phones the light one.
            FrontContentViewModel.Theme theme = isTablet ? FrontContentViewModel.Theme.THEME_DARK :
                    FrontContentViewModel.Theme.THEME_LIGHT;

            // The headline is looked up by content id; LongSparseArray returns null for an id with
            // no entry.
            FrontContentViewModel frontContentViewModel = FrontContentViewModel.Mapper.map(content,
                    contentsFrontHeadlines.get(content.getId()),
                    mediaViewholder.mediaGlossArticle.getContext(),
                    theme, FrontContentViewModel.FrontType.MEDIA);

            mediaGlossArticle.setData(frontContentViewModel, iconStatusUpdateRegistrationListener);

            // When the card layout has the time container, its left margin becomes 14dp converted
            // to pixels, for example 28px at a density of 2.0, and its other margins become 0.
            if (mediaGlossArticle.findViewById(R.id.time_and_aux_container) != null)
            {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaGlossArticle.findViewById(R.id.time_and_aux_container).getLayoutParams();
                params.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, mediaGlossArticle.getContext().getResources().getDisplayMetrics()), 0, 0, 0);
                mediaGlossArticle.findViewById(R.id.time_and_aux_container).setLayoutParams(params);
            }

            // Clicks read holder.getAdapterPosition() at click time rather than the bound
            // position, so they reach the item the row shows now; mediaClickListener must be set
            // before any click or the call throws a NullPointerException.
            mediaGlossArticle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics card context is set before the tap is handed to the listener.
                    AnalyticsUtility.setOriginatingFrontCardContext(true, true, false);
                    final int adapterPosition = holder.getAdapterPosition();
                    MediaListAdapter.this.mediaClickListener.onMediaContentClicked(contents.get(adapterPosition), v, adapterPosition);
                }
            });
            // The icon_2 view acts as the share button.
            mediaGlossArticle.findViewById(R.id.icon_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaListAdapter.this.mediaClickListener.onShareClicked(contents.get(holder.getAdapterPosition()), v);
                }
            });
            mediaGlossArticle.setSaveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaListAdapter.this.mediaClickListener.onSaveClicked(contents.get(holder.getAdapterPosition()), v);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a VR footer and 5 items, position 0 is the header, 1 to 4 are regular and 5 is the
        // footer; without the footer, 0 is the header and 1 to 4 are regular.
        if (isVrVideo) {
            if (position == contents.size()) {
                return FOOTER_CELL;
            } else if (position == 0) {
                return HEADER_CELL;
            }
            return REGULAR_CELL;
        } else if (position == 0) {
            return HEADER_CELL;
        }
        return REGULAR_CELL;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer.
        if (isVrVideo) {
            return contents.size() + 1;
        }
        return contents.size();
    }


}
