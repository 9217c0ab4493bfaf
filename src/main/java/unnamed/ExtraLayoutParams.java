/*
 * RecyclerView layout parameters that carry extra per-child flags: header and last row, stretched,
 * span index, gravity flags and full span. Each constructor only forwards to the parent, so these
 * fields start false or zero.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class ExtraLayoutParams extends RecyclerView.LayoutParams {
    public boolean headerRow;
    public boolean lastRow;
    public boolean stretched;
    public int spanIndex;
    public int gravityFlags;
    public boolean fullSpan;

    public ExtraLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ExtraLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }

    public ExtraLayoutParams(int i, int i2) {
        super(i, i2);
    }
}
