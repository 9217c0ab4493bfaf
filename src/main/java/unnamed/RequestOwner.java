/*
 * Mutable holder of one string that is null until assigned.
 */
package unnamed;

/** The download id a per-id command (RequestVisitor) is sent for. */
public final class RequestOwner {
    public String query;
}
