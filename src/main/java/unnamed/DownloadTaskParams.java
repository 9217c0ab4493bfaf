/*
 * Carries every argument one SDK request can need in a single mutable holder, so one shape serves
 * all call types. Only type and headers are fixed at construction; the rest are filled in per call
 * before DownloadTask copies them. tags starts empty and setKey replaces it with a single key.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

/**
 * The parameters of one SDK request; DownloadTask copies them. type is the call (see
 * DownloadTask.execute), headers the host package names to try.
 */
public final class DownloadTaskParams {
    public final int type;
    public final String[] headers;
    /** Ordering keys: requests on the same id run one after another. */
    public Set tags = Collections.emptySet();
    public DownloadRequest request;
    /** The id or key argument of a call. */
    public String fileName;
    /** The flag argument of a call. */
    public boolean keepPartial;
    /** The string argument of a call (folder, key). */
    public String url;
    /** The long argument of a call (permission mask, state mask). */
    public long offset;
    public android.net.Uri uri;
    /** The activity a request that may need the host's screen runs with. */
    public Object listenerRef;
    public CompletionCallback notifier;
    public LongResultListener progressReporter;
    public OneDmClient statusSource;
    public DownloadGroup group;
    public ChunkSequence sequence;
    public ActivityLoadCallback sink;
    /**
     * Starts at 1, so a request that never sets it counts as one part.
     */
    public int partCount = 1;

    public DownloadTaskParams(int type, String[] headers) {
        this.type = type;
        this.headers = headers;
    }

    /**
     * Replaces any earlier tags with a one-element set, so the request is ordered under exactly
     * one key. Collections.singleton returns an immutable set, so later code must replace tags
     * rather than add to it.
     */
    public final void setKey(String key) {
        this.tags = Collections.singleton(key);
    }
}
