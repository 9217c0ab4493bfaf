/*
 * Mutable point and direction, each a two-element array, edited in place by reset, x translation
 * and y scaling.
 */
package unnamed;

/** One end of a connector: its position and the tangent direction there. */
public final class ConnectorEnd {
    public final float[] position = new float[2];
    public final float[] tangent = new float[2];

    /** Back to the origin, pointing along x. */
    public void reset() {
        position[0] = 0.0F;
        position[1] = 0.0F;
        tangent[0] = 1.0F;
        tangent[1] = 0.0F;
    }

    public void translate(float dx) {
        // Only x moves; the tangent keeps its direction.
        position[0] += dx;
    }

    /** Scales y, as the wave's amplitude does. */
    public void scale(float sy) {
        position[1] *= sy;
        tangent[1] *= sy;
    }
}
