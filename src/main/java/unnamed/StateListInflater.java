/*
 * Reads the item children of the current XML element into parallel arrays of state specs and
 * entries. Each item's first styled attribute becomes a size value, either pixels from a dimension
 * or a fraction, and its other attributes form the state spec. stateSpecs and stateValues must be
 * non-null before inflate runs, and size counts the filled slots.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;

import idm.internet.download.manager.sdk.demo.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public final class StateListInflater {
    public int size;
    public StateEntry defaultState;
    public int[][] stateSpecs;
    public StateEntry[] stateValues;

    public final void inflate(Context context, XmlResourceParser xmlResourceParser, AttributeSet attributeSet, Resources.Theme theme) throws IOException, XmlPullParserException {
        int entryDepth;
        TypedArray attributes;
        ComplexValue value;
        // Items one level below the starting element are read. The loop ends at END_DOCUMENT (1),
        // or at an END_TAG (3) shallower than that level, which closes the starting element.
        int depth = xmlResourceParser.getDepth() + 1;
        while (true) {
            int next = xmlResourceParser.next();
            if (next != 1) {
                entryDepth = xmlResourceParser.getDepth();
                if (entryDepth < depth && next == 3) {
                    return;
                }
                // Only a START_TAG (2) named item at the item level counts; deeper tags, such as
                // an item's own children, are passed over.
                if (next == 2 && entryDepth <= depth && xmlResourceParser.getName().equals("item")) {
                    // With a theme, theme attributes and references resolve through it; without
                    // one, plain resource attributes are read.
                    attributes = theme == null ? context.getResources().obtainAttributes(attributeSet, R.styleable.StateListSizeChange) : theme.obtainStyledAttributes(attributeSet, R.styleable.StateListSizeChange, 0, 0);
                    value = null;
                    // Index 0 of the styleable is peeked without conversion. A missing value, or
                    // any type other than dimension (5) or fraction (6), leaves value null.
                    TypedValue peekValue = attributes.peekValue(0);
                    if (peekValue != null) {
                        switch (peekValue.type) {
                            // Example: 8dp at density 2.0 yields ComplexValue(2, 16); a fraction
                            // of 50% yields ComplexValue(1, 0.5).
                            case 5:
                                // dimension
                                value = new ComplexValue(2, TypedValue.complexToDimensionPixelSize(peekValue.data, attributes.getResources().getDisplayMetrics()));
                                break;
                            case 6:
                                // fraction
                                value = new ComplexValue(1, peekValue.getFraction(1.0f, 1.0f));
                                break;
                            default:
                                break;
                        }
                    }
                    // Recycled before the raw attribute set is walked, because only the peeked
                    // value is needed from it.
                    attributes.recycle();
                    int attributeCount = attributeSet.getAttributeCount();
                    int i2 = 0;
                    int[] iArr = new int[attributeCount];
                    int lastState = 0;
                    // States set to false are stored as negated attribute ids
                    while (i2 < attributeCount) {
                        int attributeNameResource = attributeSet.getAttributeNameResource(i2);
                        // widthChange is the value, not a state, so it is skipped, and every other
                        // attribute takes one slot. Example: A true, widthChange, B false gives
                        // {A, -B}.
                        if (attributeNameResource != R.attr.widthChange) {
                            int i3 = lastState + 1;
                            if (!attributeSet.getAttributeBooleanValue(i2, false)) {
                                attributeNameResource = -attributeNameResource;
                            }
                            iArr[lastState] = attributeNameResource;
                            lastState = i3;
                        }
                        i2++;
                    }
                    // trimStateSet cuts the array down to the lastState slots actually filled.
                    iArr = StateSet.trimStateSet(iArr, lastState);
                    StateEntry state = new StateEntry();
                    state.value = value;
                    // The first item, or any item with no states, becomes the default; a later
                    // stateless item replaces an earlier default.
                    if (size == 0 || iArr.length == 0) {
                        defaultState = state;
                    }
                    // Both arrays grow by ten slots at a time and copy the size entries already
                    // filled, so their indexes stay matched.
                    if (size >= stateSpecs.length) {
                        int i4 = size + 10;
                        int[][] iArr2 = new int[i4][];
                        System.arraycopy(stateSpecs, 0, iArr2, 0, size);
                        stateSpecs = iArr2;
                        StateEntry[] stateEntryArr = new StateEntry[i4];
                        System.arraycopy(stateValues, 0, stateEntryArr, 0, size);
                        stateValues = stateEntryArr;
                    }
                    stateSpecs[size] = iArr;
                    stateValues[size] = state;
                    size = size + 1;
                }
            } else {
                return;
            }
        }
    }
}
