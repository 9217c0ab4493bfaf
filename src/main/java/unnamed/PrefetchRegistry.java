package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

public final class PrefetchRegistry implements RecyclerView.LayoutManager.LayoutPrefetchRegistry {
    public int offsetTop;
    public int offsetLeft;
    // Holds either the prefetch position array or the view being offset.
    public Object layoutFor;
    public int size;

    /**
     * Pairs are stored flat: the position at index 2*size and the distance at 2*size+1. A negative
     * value throws IllegalArgumentException and nothing is stored.
     */
    @Override
    public void addPosition(int layoutPosition, int pixelDistance) {
        if (layoutPosition < 0) {
            throw new IllegalArgumentException("Layout positions must be non-negative");
        } else if (pixelDistance < 0) {
            throw new IllegalArgumentException("Pixel distance must be non-negative");
        } else {
            int storageIndex = size * 2;
            if (layoutFor == null) {
                // The first pair allocates room for two pairs, and unused slots hold -1.
                layoutFor = new int[4];
                Arrays.fill((int[]) layoutFor, -1);
            } else if (storageIndex >= ((int[]) layoutFor).length) {
                // Capacity doubles: with size 2, the array of 4 becomes 8. New slots past the
                // copied part start at 0, not -1.
                int[] expanded = new int[size * 4];
                System.arraycopy(layoutFor, 0, expanded, 0, ((int[]) layoutFor).length);
                layoutFor = expanded;
            }

            ((int[]) layoutFor)[storageIndex] = layoutPosition;
            ((int[]) layoutFor)[storageIndex + 1] = pixelDistance;
            size++;
        }
    }

    public void applyOffsets() {
        // layoutFor is cast to View here, so call this only while it holds a view rather than the
        // position array.
        View view = (View) layoutFor;
        view.offsetTopAndBottom(size - (view.getTop() - offsetTop));
        view.offsetLeftAndRight(0 - (view.getLeft() - offsetLeft));
    }

    public void collectPrefetchPositions(RecyclerView recyclerView, boolean nested) {
        // Clears the count and marks every slot -1 before the layout manager refills them. The
        // array itself is kept for reuse.
        size = 0;
        if (layoutFor != null) {
            Arrays.fill((int[]) layoutFor, -1);
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (recyclerView.getAdapter() != null && layoutManager != null && layoutManager.isItemPrefetchEnabled()) {
            if (nested) {
                // A nested pass collects initial positions only while that list is empty.
                if (!recyclerView.hasPendingAdapterUpdates()) {
                    layoutManager.collectInitialPrefetchPositions(recyclerView.getAdapter().getItemCount(), this);
                }
            } else if (!recyclerView.hasPendingAdapterUpdates()) {
                // The view's own State is package-private; a fresh one stands in.
                layoutManager.collectAdjacentPrefetchPositions(offsetTop, offsetLeft, new RecyclerView.State(), this);
            }
            // The largest count seen, kept in the layout manager to size the view cache, is
            // package-private there and is not recorded here.
        }
    }
}
