/*
 * Connects font loading to a TextMeasurer. A font resolved asynchronously takes the same path as a
 * failure: it sets dirty and notifies the owner if one is still present. kind is stored but not
 * read.
 */
package unnamed;

import android.graphics.Typeface;

import com.google.android.material.internal.TextDrawableHelper;
import com.google.android.material.resources.TextAppearanceFontCallback;

/**
 * Font callback of a {@link TextMeasurer}: a font that arrives later, or fails, marks the measured
 * width stale and tells the owner that the text size changed.
 */
public final class MeasureCallback extends TextAppearanceFontCallback {
    public final int kind;
    public final TextMeasurer measurer;

    public MeasureCallback(int kind, TextMeasurer measurer) {
        this.kind = kind;
        this.measurer = measurer;
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
        // A font resolved synchronously is already in place before measuring, so nothing goes
        // stale; only a late font triggers a remeasure.
        if (!fontResolvedSynchronously) {
            onFontRetrievalFailed(0);
        }
    }

    @Override
    public final void onFontRetrievalFailed(int reason) {
        measurer.dirty = true;
        // owner.get() can return null; in that case only the dirty flag is set.
        TextDrawableHelper.TextDrawableDelegate owner = (TextDrawableHelper.TextDrawableDelegate) measurer.owner.get();
        if (owner != null) {
            owner.onTextSizeChange();
        }
    }
}
