package unnamed;

/** The entry a {@link SparseObjectCache} keeps for one key. */
public final class CacheEntry {}
