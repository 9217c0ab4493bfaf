/*
 * Supplies randomness from ThreadLocalRandom, giving each calling thread its own generator.
 */
package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends RandomSourceBase {
    @Override
    public final Random random() {
        return ThreadLocalRandom.current();
    }
}
