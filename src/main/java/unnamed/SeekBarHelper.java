/*
 * Gives a SeekBar the thumb and tick-mark drawable named in its styled attributes, then draws that
 * tick mark once per step along the track. loadFromAttributes fills the shared drawable field that
 * drawTickMarks reads, so it must run first. Until it has run, or when no tick mark is set,
 * drawing does nothing.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.TintTypedArray;

import idm.internet.download.manager.sdk.demo.R;

/** Reads a seek bar's thumb and tick mark from its attributes and draws the tick marks. */
public final class SeekBarHelper {
    public final SeekBar view;
    /**
     * The tick mark read by loadFromAttributes; while it is null, drawTickMarks returns at once.
     */
    public Drawable drawable;

    public SeekBarHelper(SeekBar view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        // Reads the AppCompatSeekBar attributes with defStyleAttr as the default style. The array
        // is recycled at the end, so every read must come before that.
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(view.getContext(), attrs, R.styleable.AppCompatSeekBar, defStyleAttr, 0);
        Drawable thumb = a.getDrawableIfKnown(R.styleable.AppCompatSeekBar_android_thumb);
        if (thumb != null) {
            view.setThumb(thumb);
        }
        drawable = a.getDrawable(R.styleable.AppCompatSeekBar_tickMark);
        if (drawable != null) {
            // The seek bar becomes the drawable's callback so the drawable can ask it to redraw.
            // The drawable also takes the bar's layout direction and current state, so it matches
            // from the first frame.
            drawable.setCallback(view);
            drawable.setLayoutDirection(view.getLayoutDirection());
            if (drawable.isStateful()) {
                drawable.setState(view.getDrawableState());
            }
        }
        a.recycle();
        // Redraws so a newly set thumb or tick mark shows.
        view.invalidate();
    }

    /** Draws one tick mark per step, evenly spaced across the track. */
    public void drawTickMarks(Canvas canvas) {
        int count = view.getMax();
        // A max of 0 or 1 draws no marks.
        if (drawable == null || count <= 1) {
            return;
        }
        // The mark is centred on the origin, and each half is at least 1 px. Example: a 5 px wide
        // mark gives halfWidth 2 and bounds -2 to 2, while an intrinsic width of -1 gives 0 and is
        // raised to 1.
        int halfWidth = Math.max(drawable.getIntrinsicWidth() / 2, 1);
        int halfHeight = Math.max(drawable.getIntrinsicHeight() / 2, 1);
        drawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
        // Gap between marks over the padded track width. Example: width 220 with padding 10 on
        // each side and max 4 gives 200 / 4 = 50.
        float spacing = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / (float) count;
        int saveCount = canvas.save();
        // Origin moves to the track's left end at half the view height. The loop runs max + 1
        // times, so with max 4 the marks land at 0, 50, 100, 150 and 200.
        canvas.translate(view.getPaddingLeft(), view.getHeight() / 2f);
        for (int i = 0; i <= count; i++) {
            drawable.draw(canvas);
            canvas.translate(spacing, 0);
        }
        // Undoes both translations so later drawing on the canvas is unaffected.
        canvas.restoreToCount(saveCount);
    }
}
