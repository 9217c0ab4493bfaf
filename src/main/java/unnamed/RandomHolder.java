/*
 * Holds one shared random source: legacy below SDK 34, otherwise thread-local.
 */
package unnamed;

public abstract class RandomHolder {
    public static final RandomSourceBase RANDOM = BuildInfo.sdkVersion != null
            && BuildInfo.sdkVersion < 34 ? new LegacyRandomSource()
            : new ThreadLocalRandomSource();

    public RandomHolder() {}

    public RandomHolder(int i) {}
}
