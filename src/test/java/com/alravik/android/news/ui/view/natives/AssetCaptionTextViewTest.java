/*
 * Checks a caption view given a long four-line description. Once measured, laid out and drawn, it
 * shows a shortened text ending in "... more". Clicking the clickable span in that shortened text
 * restores the whole description.
 */
package com.alravik.android.news.ui.view.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A story's video description, cut to three lines, and its "... more". */
@RunWith(RobolectricTestRunner.class)
public class AssetCaptionTextViewTest {

    @Test
    public void moreShowsTheWholePlainDescription() {
        String description = "Crews worked through the night to lift the old span from the river.\n"
                + "The new one opens to traffic next week after its final inspection by the county.\n"
                + "Drivers will find the detour signs gone.\nThe speed limit is back to forty.";
        AssetCaptionTextView caption = new AssetCaptionTextView(RuntimeEnvironment.getApplication());
        // as the story's list fills a video's description
        caption.setText(description);
        caption.setLayoutParams(new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A fixed 300-pixel width with unbounded height, so the line count depends only on
        // wrapping at that width. Measure, layout and draw run in the order the view system uses,
        // and the shortened text is only checked after drawing.
        caption.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        caption.layout(0, 0, 300, caption.getMeasuredHeight());
        caption.draw(new Canvas(Bitmap.createBitmap(300, caption.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(caption.getText().toString(), caption.getText().toString().endsWith("... more"));

        Spanned shortCaption = (Spanned) caption.getText();
        // The first clickable span in the shortened text is taken as the "more" link, and its
        // onClick is called directly with the caption as the view.
        shortCaption.getSpans(0, shortCaption.length(), ClickableSpan.class)[0].onClick(caption);
        assertEquals(description, caption.getText().toString());
    }
}
