/*
 * One shared instance stands for a future that has no listener; code compares against it by
 * identity.
 */
package unnamed;

/** A future's listener state; {@link #IDLE} is the state no listener holds. */
public final class SyncState {
    public static final SyncState IDLE = new SyncState();
}
