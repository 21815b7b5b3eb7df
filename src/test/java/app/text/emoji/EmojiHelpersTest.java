/*
 * Checks two emoji helpers against one real TextView under Robolectric. The first test covers how
 * the text helper adds its input filter and transformation method and takes them off again. The
 * second covers how the widget helper leaves filters and the transformation alone while
 * EmojiCompat is unconfigured.
 */
package app.text.emoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.text.InputFilter;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiHelpersTest {
    private final TextView view = new TextView(RuntimeEnvironment.getApplication());

    @Test
    public void textHelperAddsItsFilterAndTransformationOnceAndDropsThemWhenDisabled() {
        EmojiTextHelper helper = new EmojiTextHelper(view);
        InputFilter other = new InputFilter.LengthFilter(5);
        // The helper's own filter is appended after the filters already present.
        InputFilter[] filters = helper.filterInputs(new InputFilter[] {other});
        assertArrayEquals(new InputFilter[] {other, helper.mEmojiInputFilter}, filters);
        // A second call on an array that already holds the helper's filter returns that same array
        // instance, so the filter is never added twice.
        assertSame(filters, helper.filterInputs(filters));

        // Enabling wraps the transformation once; disabling unwraps it and drops every EmojiFilter.
        helper.setEnabled(true);
        // Enabling twice must still wrap only once: the wrapped inner method stays null rather
        // than becoming a nested EmojiTransformationMethod.
        helper.setEnabled(true);
        assertNull(((EmojiTransformationMethod) view.getTransformationMethod()).mTransformationMethod);
        helper.setEnabled(false);
        assertNull(view.getTransformationMethod());
        // Both a fresh EmojiFilter and the helper's own filter are removed, and the other filter
        // keeps its place.
        assertArrayEquals(new InputFilter[] {other},
                helper.filterInputs(new InputFilter[] {new EmojiFilter(view), other, helper.mEmojiInputFilter}));
    }

    @Test
    public void widgetHelperLeavesEverythingAloneWithoutEmojiCompat() {
        // EmojiCompat is never configured here, so the widget helper passes the array through
        // untouched and disabling only clears its flag.
        assertFalse(EmojiCompat.isConfigured());
        EmojiWidgetHelper helper = new EmojiWidgetHelper(view);
        InputFilter[] filters = new InputFilter[0];
        assertSame(filters, helper.filterInputs(filters));
        helper.setEnabled(false);
        assertFalse(helper.mTextHelper.mEnabled);
        assertFalse(view.getTransformationMethod() instanceof EmojiTransformationMethod);
    }
}
