/*
 * Immutable pair of a download key and an integer removal reason.
 */
package unnamed;

/** A download the host removed, with the reason it gave. */
public final class Deletion {
    public final String key;
    public final int reason;

    public Deletion(String key, int reason) {
        this.key = key;
        this.reason = reason;
    }
}
