/*
 * Reads and writes one fixed index of a ButtonDrawable's values array; a null array reads as 0 and
 * ignores writes.
 */
package unnamed;

import com.google.android.material.button.MaterialButton;

// Animates one slot of a ButtonDrawable's value array and keeps the
// owning MaterialButton's inset in step with the drawable's corner radius.
public final class ComponentValueProperty extends FloatProperty {
    public final int index;

    public ComponentValueProperty(int i) {
        this.index = i;
    }

    @Override
    public final float getComponentValue(Object obj) {
        ButtonDrawable b = (ButtonDrawable) obj;
        return b.values != null ? b.values[this.index] : 0.0f;
    }

    @Override
    public final void setComponentValue(Object obj, float value) {
        ButtonDrawable b = (ButtonDrawable) obj;
        // Writing an equal value returns early, so a frame that changes nothing triggers no
        // relayout or redraw.
        if (b.values != null && b.values[this.index] != value) {
            b.values[this.index] = value;
            ButtonHolder h = b.holder;
            if (h != null) {
                float r = b.getCornerRadius();
                MaterialButton mb = (MaterialButton) h.button;
                // The shift is 11% of the corner radius, truncated: radius 20 gives (int) 2.2 = 2.
                // Layout is requested only when this whole-pixel value changes.
                int shift = (int) (0.11f * r);
                if (h.opticalCenterShift != shift) {
                    h.opticalCenterShift = shift;
                    mb.requestLayout();
                    mb.invalidate();
                }
            }
            b.invalidateSelf();
        }
    }
}
