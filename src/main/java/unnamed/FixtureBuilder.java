/*
 * build returns the held result as it is, or null if it was never set.
 */
package unnamed;

/** Holds the draft result of a lab fixture while its fields are set. */
public final class FixtureBuilder {
    public Result result;

    public final Result build() {
        return result;
    }
}
