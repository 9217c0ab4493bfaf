/*
 * Has a single static method whose only effect is to throw NullPointerException, so a call to it
 * never returns.
 */
package unnamed;

/** Marks a path that can never complete normally; reaching it throws. */
public final class Failure {
    public static void raise() {
        throw new NullPointerException();
    }
}
