/*
 * Each thread gets its own Random the first time it calls random, so threads never share an
 * instance.
 */
package unnamed;

import java.util.Random;

/** One Random per thread, for platforms where ThreadLocalRandom is not used. */
public final class LegacyRandomSource extends RandomSourceBase {
    public final ThreadLocal<Random> randoms = ThreadLocal.withInitial(Random::new);

    @Override
    public final Random random() {
        return randoms.get();
    }
}
