/*
 * Immutable pair of unit type and amount; callers interpret amount according to type.
 */
package unnamed;

/** A size change amount: type 1 is a fraction of the size, type 2 a number of pixels. */
public final class ComplexValue {
    public final int type;
    public final float amount;

    public ComplexValue(int type, float amount) {
        this.type = type;
        this.amount = amount;
    }
}
