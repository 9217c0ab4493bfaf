package unnamed;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Comparator;

/**
 * Orders buttons by checked state (unchecked first), then unpressed before pressed, then by position in
 * the group. Ties therefore resolve to layout order.
 */
public final class ButtonOrderComparator implements Comparator {
    public final MaterialButtonToggleGroup toggleGroup;

    public ButtonOrderComparator(MaterialButtonToggleGroup toggleGroup) {
        this.toggleGroup = toggleGroup;
    }

    @Override // java.util.Comparator
    public final int compare(Object o, Object o2) {
        MaterialButton first = (MaterialButton) o;
        MaterialButton second = (MaterialButton) o2;
        int compare = Boolean.valueOf(first.isChecked()).compareTo(Boolean.valueOf(second.isChecked()));
        if (compare != 0) {
            return compare;
        }
        int pressedCompare = Boolean.valueOf(first.isPressed()).compareTo(Boolean.valueOf(second.isPressed()));
        if (pressedCompare != 0) {
            return pressedCompare;
        }
        return Integer.compare(this.toggleGroup.indexOfChild(first), this.toggleGroup.indexOfChild(second));
    }
}
