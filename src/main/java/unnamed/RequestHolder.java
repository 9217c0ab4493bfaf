/*
 * Mutable pair of an AppEntry payload and a long timestamp.
 */
package unnamed;

public final class RequestHolder {
    public long timestamp;
    public AppEntry payload;
}
