/*
 * Immutable pair of a package name and a result code, both fixed in the constructor.
 */
package unnamed;

/** The host package chosen for an order, with 0, 200 (not installed), 201 (too old) or 116. */
public final class ResolvedPackage {
    public final String name;
    public final int code;

    public ResolvedPackage(String name, int code) {
        this.name = name;
        this.code = code;
    }
}
