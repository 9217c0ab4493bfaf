/*
 * Holds one operation's fixed inputs, set once in the constructor, and its mutable outcome.
 * Outcome fields that are written on another thread are volatile, so a reader sees the latest
 * write. The plain flags (ignored, viaCallback, cancelled, abandoned, listener) have no such
 * guarantee, so they must be read and written on one thread or under outside ordering.
 */
package unnamed;

import java.util.List;

/** One operation a screen started, and its outcome once done. */
public final class OperationRecord {
    public final long id;
    public final String label;
    public final OneDmClient source;
    public final List<String> links;
    public final boolean useAlternate;
    public volatile Result result;
    /** The bare long of a value request (availability code, granted mask). */
    public volatile long code;
    public volatile boolean failed;
    public boolean ignored;
    public boolean viaCallback;
    public volatile Object payload;
    public volatile long flags;
    public volatile boolean done;
    public boolean cancelled;
    public boolean abandoned;
    public OperationListener listener;

    /**
     * links is stored as the given reference, and the list is not copied here.
     */
    public OperationRecord(long id, String label, OneDmClient source, List<String> links, boolean useAlternate, boolean ignored) {
        this.id = id;
        this.label = label;
        this.source = source;
        this.links = links;
        this.useAlternate = useAlternate;
        this.ignored = ignored;
    }
}
