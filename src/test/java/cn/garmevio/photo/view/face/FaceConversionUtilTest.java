/*
 * Loads the emoji table into the FaceConversionUtil singleton, then turns a comment text into a
 * SpannableString and checks the image spans placed over its emoji texts.
 */
package cn.garmevio.photo.view.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Comments show each emoji text of the emoji table as its image, and leave other text alone. */
@RunWith(RobolectricTestRunner.class)
public class FaceConversionUtilTest {

    @Test
    public void emojiTextsBecomeImages() {
        FaceConversionUtil util = FaceConversionUtil.getInstace();
        // getFileText loads the table, and it has to run before getExpressionString.
        util.getFileText(RuntimeEnvironment.getApplication());
        assertTrue(util.hasInitEmoji());
        assertEquals(18, util.emojiLists.get(0).size());

        SpannableString text = util.getExpressionString(RuntimeEnvironment.getApplication(), "nice:) :huh:B");
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        // Two ImageSpans cover :) and :huh:, while the characters themselves stay unchanged.
        assertEquals(2, spans.length);
        assertEquals("nice:) :huh:B", text.toString());
        // getSpans gives no fixed order, so the smaller start is taken; it is 4, the index right
        // after nice.
        assertEquals(4, Math.min(text.getSpanStart(spans[0]), text.getSpanStart(spans[1])));
    }
}
