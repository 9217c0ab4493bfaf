/*
 * Mutable bookkeeping for one observer: its current owner and generation, plus the previous owner
 * and generation kept while it moves between pipelines.
 */
package unnamed;

/** One observer registered on an OneDmClient, and the pipeline it is acquired on. */
public final class Registration {
    public final AccessStateUpdater handle;
    public DownloadScheduler owner;
    /** Generation returned by owner.acquire. */
    public int id;
    /**
     * Set while the registration is being changed.
     */
    public boolean updating;
    public DownloadScheduler previousOwner;
    public int previousId;
    /** Removed while being moved: the mover releases it. */
    public boolean needsNotify;

    public Registration(AccessStateUpdater handle) {
        this.handle = handle;
    }
}
