/*
 * Measures a string's width with an anti-aliased TextPaint and caches the result. dirty forces the
 * next call to measure again, and owner holds the delegate passed in through a weak reference.
 */
package unnamed;

import android.graphics.Paint;
import android.text.TextPaint;

import com.google.android.material.internal.TextDrawableHelper;
import com.google.android.material.resources.TextAppearance;

import java.lang.ref.WeakReference;

public final class TextMeasurer {
    public final MeasureCallback fontCallback;
    public final TextPaint paint;
    public float measuredWidth;
    public boolean dirty;
    public TextAppearance delegate;
    public WeakReference owner;

    public final float measureText(String text) {
        // While dirty is false, the cached width is returned whatever text is given, so dirty must
        // be set whenever the text or paint changes.
        if (!dirty) {
            return measuredWidth;
        }
        Paint textPaint = TextMeasurer.this.paint;
        // Null text measures as 0.
        measuredWidth = text == null ? 0.0f : textPaint.measureText((CharSequence) text, 0, text.length());
        if (text != null) {
            Math.abs(textPaint.getFontMetrics().ascent);
        }
        dirty = false;
        return measuredWidth;
    }

    public TextMeasurer(TextDrawableHelper.TextDrawableDelegate measureOwner) {
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        fontCallback = new MeasureCallback(1, this);
        dirty = true;
        owner = new WeakReference(null);
        owner = new WeakReference(measureOwner);
    }
}
