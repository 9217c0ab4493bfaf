/*
 * Reads a child's extent along one axis of a RecyclerView layout manager: edge 0 uses left and
 * right, and any other value uses top and bottom. Start and end include the child's margins and
 * the insets held in its InsetLayoutParams.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class ViewBoundsHelper {
    public final RecyclerView.LayoutManager layout;
    public final int edge;

    public final int getEnd(View view) {
        // Both lookups cast to InsetLayoutParams, so every child must carry that type or a
        // ClassCastException follows.
        ViewGroup.MarginLayoutParams margins = (InsetLayoutParams) view.getLayoutParams();
        int insetEnd;
        switch (edge) {
            case 0:
                // Example: right 100, inset 4 and margin 8 give 112, the outer edge of the margin.
                insetEnd = view.getRight() + ((InsetLayoutParams) view.getLayoutParams()).insets.right + margins.rightMargin;
                break;
            default:
                insetEnd = view.getBottom() + ((InsetLayoutParams) view.getLayoutParams()).insets.bottom + margins.bottomMargin;
                break;
        }
        return insetEnd;
    }

    public final int getPadding() {
        switch (edge) {
            case 0:
                return layout.getPaddingRight();
            default:
                return layout.getPaddingBottom();
        }
    }

    public final int getSize() {
        RecyclerView.LayoutManager layoutHost = layout;
        switch (edge) {
            case 0:
                // Only the leading padding is subtracted here; getPadding supplies the trailing
                // padding separately.
                return layoutHost.getWidth() - layoutHost.getPaddingLeft();
            default:
                return layoutHost.getHeight() - layoutHost.getPaddingTop();
        }
    }

    public final int getStart(View view) {
        int start;
        ViewGroup.MarginLayoutParams margins = (InsetLayoutParams) view.getLayoutParams();
        switch (edge) {
            case 0:
                // Example: left 40, inset 4 and margin 8 give 28, the outer edge of the margin.
                start = view.getLeft() - ((InsetLayoutParams) view.getLayoutParams()).insets.left - margins.leftMargin;
                break;
            default:
                start = view.getTop() - ((InsetLayoutParams) view.getLayoutParams()).insets.top - margins.topMargin;
        }
        return start;
    }

    public ViewBoundsHelper(RecyclerView.LayoutManager layout, int edge) {
        this.edge = edge;
        this.layout = layout;
    }
}
