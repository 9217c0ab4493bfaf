/*
 * An immutable catalogue row: all three fields are final and set only by the constructor. positive
 * chooses how the result is described.
 */
package unnamed;

/**
 * One row of the lab's fixture catalogue: a result, its title, and whether it is rendered as the
 * answer to an add (CompatUtils.describeSubmitResult) rather than a plain result.
 */
public final class Fixture {
    public final Result result;
    public final String title;
    public final boolean positive;

    public Fixture(Result result, String title, boolean positive) {
        this.result = result;
        this.title = title;
        this.positive = positive;
    }
}
