/*
 * FloatProperty stub whose get and set both throw UnsupportedOperationException, so any animation
 * using it fails on first access.
 */
package unnamed;

/**
 * A property made by CompatUtils.createProperty. What it animates is not known from the code,
 * so reading or writing it throws.
 */
public class DefaultProperty extends FloatProperty {
    @Override
    public float getComponentValue(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setComponentValue(Object object, float value) {
        throw new UnsupportedOperationException();
    }
}
