package com.gardenix.lib.common.richtextview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.xiake.DWActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Feeds RichTextView a UBB string and checks the views it builds inside its first child: one
 * TextView for each run of text, with [b] and [url] turned into spans, and one ImageView for each
 * [img]. The URL listener set on the view receives the address when a URLSpan is clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class RichTextViewTest {

	@Test
	public void ubbContentShowsStyledTextLinksAndImages() throws Exception {
		Activity activity = DWActivityTest.start();
		RichTextView view = new RichTextView(activity);
		activity.setContentView(view);
		final String[] clicked = new String[1];
		view.setURLClickListener(new RichTextView.URLClickListener() {
			@Override
			public void onClickUrl(String url) {
				clicked[0] = url;
			}
		});

		// [b] becomes a bold span over Agenda, [url] a link over terms, [img=100,50] an image 100
		// wide, and [align] a separate text view.
		view.setUBBString("[b]Agenda[/b] see [url=http://share.example/pages/agree/]terms[/url]\n"
				+ "[img=100,50]http://img.example/a.jpg[/img][align=center]end[/align]");

		ViewGroup content = (ViewGroup) view.getChildAt(0);
		// The three children are the text before the image, the image, and the aligned text after
		// it.
		assertEquals(3, content.getChildCount());
		TextView text = (TextView) content.getChildAt(0);
		// The tags and the newline before [img] are absent from the first view's text.
		assertEquals("Agenda see terms", text.getText().toString());
		Spanned spanned = (Spanned) text.getText();
		// Exactly one StyleSpan covers 0 to 6, the word Agenda.
		assertEquals(1, spanned.getSpans(0, 6, StyleSpan.class).length);
		URLSpan[] links = spanned.getSpans(0, spanned.length(), URLSpan.class);
		assertEquals(1, links.length);
		// Calling the span's onClick passes its address to the listener set above.
		links[0].onClick(text);
		assertEquals("http://share.example/pages/agree/", clicked[0]);

		assertTrue(content.getChildAt(1) instanceof ImageView);
		// The text above ends in visible text ("terms"), so the image keeps its gap below it.
		assertEquals(Utils.getRealPixel2(20), ((ViewGroup.MarginLayoutParams) content.getChildAt(1).getLayoutParams()).topMargin);
		// The width 100 from the tag is scaled by Utils.sDensity and cast to int.
		assertEquals((int) (100 * Utils.sDensity), content.getChildAt(1).getLayoutParams().width);
		// getImages lists the image addresses in the order of the content.
		assertArrayEquals(new String[]{"http://img.example/a.jpg"}, view.getImages());
		assertEquals("end", ((TextView) content.getChildAt(2)).getText().toString());
	}
}
