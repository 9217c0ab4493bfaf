/*
 * Abstract supplier of a java.util.Random; each subclass decides which instance to return.
 */
package unnamed;

import java.util.Random;

/** A source of the platform Random to use. */
public abstract class RandomSourceBase {
    public abstract Random random();
}
