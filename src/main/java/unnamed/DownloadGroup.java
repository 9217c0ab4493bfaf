/*
 * Tracks one multi-request add from sending to its final answer. The constructor normalizes each
 * request id, estimates the wire size and splits it into 61440-byte pieces, and evaluate steps
 * chunkCursor through the pieces as replies succeed. resolve copies the final per-item codes into
 * resetTarget by sent index, isDone and currentResult read them back, and acknowledge narrows the
 * selection for a resend. nextRequest and refusedFor find items refused with 107 so they can be
 * regrouped by folder and sent again.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

/**
 * The requests of one type-17 add: sent as 60 KiB pieces (DownloadTask marshals them), answered
 * with one code per request. chunkCursor moves on as the host accepts the pieces.
 */
public final class DownloadGroup {
    public final DownloadRequest[] requests;
    /** Normalized ids, by request index. */
    public final String[] types;
    /**
     * Request indices currently being sent; it starts as all of them, and acknowledge narrows it
     * to the resent items.
     */
    public int[] indices;
    public final boolean single;
    public final boolean isBatch;
    public final int partCount;
    // Pieces of the marshalled selection (DownloadTask type 17).
    public DownloadChunk[] chunks;
    public int chunkCursor;
    public int[] tailSample;
    public byte[][] resetCount;
    public int payloadSize;
    // Per-request outcome: code (MIN_VALUE while unset) and detail.
    public final int[] resetTarget;
    public final ResultCodec[] itemDetails;
    public final int[] snapshot;
    public Result left;
    public Result right;
    public int[] skipFlush = new int[0];
    public final ArrayList entries = new ArrayList();
    public boolean overlappingGroups;
    public long fortifyLevel;
    /** Largest granted mask seen in the replies. */
    public long frameCount;
    /** Permissions missing for items answered 101. */
    public long missingScopes;
    public Result finalResult;
    public Result defaultResult;
    public Result pendingResult;
    public final Set pendingTags = Collections.emptySet();
    public boolean refreshPending;
    public boolean longDeadline;
    public boolean extendExpiry;
    public long expiry;
    public Object owner;
    public int ownerCount;
    public int ownerEpoch;
    /**
     * Stays 116 until a reply is applied.
     */
    public int lastCode = 116;
    public String message = "";
    // Guided adds (ActivityLoadCallback).
    public long ignoredFlags;
    public long showFlags = 2L;
    public long timeout = -1L;
    public Object pendingWork;

    public DownloadGroup(DownloadRequest[] requests, boolean single, boolean isBatch) {
        this.requests = requests;
        this.single = single;
        this.isBatch = isBatch;
        int n = requests.length;
        types = new String[n];
        indices = new int[n];
        // 8 bytes are counted before the requests, then each request's estimated wire size is
        // added.
        int size = 8;
        for (int i = 0; i < n; i++) {
            types[i] = OneDmClient.normalizeKey(requests[i].id);
            indices[i] = i;
            size += requests[i].estimatedSize();
        }
        // Rounds up to whole 61440-byte pieces, at least one: 8 + 70000 = 70008 bytes gives 2.
        partCount = Math.max(1, (size + 61439) / 61440);
        resetTarget = new int[n];
        // MIN_VALUE marks items with no answer yet; isDone looks for it.
        Arrays.fill(resetTarget, Integer.MIN_VALUE);
        itemDetails = new ResultCodec[n];
        snapshot = new int[n];
    }

    /** Permissions a request needs: add, and overwrite when it overwrites. */
    public static long flagFor(DownloadRequest request) {
        // 18 is 2 with 16 added.
        return request.overwrite ? 18L : 2L;
    }

    /**
     * A reply to a piece: 1 sends the next piece; 0 lets the scheduler handle the reply (the last
     * piece's answer, or a failure, after which the pieces are built again).
     */
    public final int evaluate(Result result, long now, int sequence) {
        // Advances only while a piece list exists, the reply succeeded and another piece remains:
        // with 3 pieces, cursor 0 and 1 step on, while at cursor 2 the call falls through.
        if (chunks != null && result.code == 0 && chunkCursor + 1 < chunks.length) {
            chunkCursor++;
            return 1;
        }
        // Reached both for the last piece's reply and for any failure; chunkCursor is left as it
        // is.
        chunks = null;
        return 0;
    }

    public final int classify(Result result) {
        // Always 0, whatever the reply.
        return 0;
    }

    /** Takes the final reply's code, message and item codes; 5 means the reply is final as it is. */
    public final int resolve(Result result) {
        apply(result);
        // Codes are copied only when there is one per sent index, mapped back through indices:
        // indices {2,5} with codes {0,107} set items 2 and 5. A count mismatch leaves them at
        // MIN_VALUE.
        if (result.itemCodes.length == indices.length) {
            for (int i = 0; i < indices.length; i++) resetTarget[indices[i]] = result.itemCodes[i];
        }
        return 5;
    }

    public final void markStale(boolean[] staleKeys) {
        // Any call raises refreshPending.
        refreshPending = true;
    }

    public final boolean isDone(int[] parts) {
        // parts holds request indices; an empty array counts as done.
        for (int part : parts) {
            if (resetTarget[part] == Integer.MIN_VALUE) return false;
        }
        return true;
    }

    public final void apply(Result result) {
        lastCode = result.code;
        message = result.message;
    }

    public final Result currentResult() {
        Result result = new Result();
        result.code = lastCode;
        result.message = message;
        // Cloned, so a later resend that resets entries does not change this result; unanswered
        // items show MIN_VALUE.
        result.itemCodes = resetTarget.clone();
        result.itemNames = new String[requests.length];
        for (int i = 0; i < requests.length; i++) result.itemNames[i] = requests[i].id;
        result.value = frameCount;
        result.missingScopes = missingScopes;
        // Kept as finalResult; buildResult also comes through here.
        finalResult = result;
        return result;
    }

    public final Result buildResult() {
        return currentResult();
    }

    /** Resends the given items (after the user granted what they missed). */
    public final void acknowledge(int[] parts, Object unused) {
        // Clearing the codes makes isDone false for these items until a new reply answers them.
        for (int part : parts) resetTarget[part] = Integer.MIN_VALUE;
        indices = parts;
        // The pieces are built again for the narrowed indices.
        chunks = null;
        // An empty resend leaves no pending work.
        pendingWork = parts.length > 0 ? parts : null;
    }

    /** The first item refused for its folder (107); ActivityLoadCallback asks once per add. */
    public final PendingRequest nextRequest() {
        for (int i = 0; i < requests.length; i++) {
            // Returns at the first match, so the lowest index wins; null when no item has 107.
            if (resetTarget[i] == 107) {
                PendingRequest request = new PendingRequest(null, i, 0L);
                request.folder = requests[i].path;
                return request;
            }
        }
        return null;
    }

    /** The items refused (107) for the given folder, which its folder step resends together. */
    public final int[] refusedFor(String folder) {
        // Buffer sized for every request, then trimmed: with 5 requests where items 1 and 3 were
        // refused for this folder, the result is {1,3}.
        int[] items = new int[requests.length];
        int count = 0;
        for (int i = 0; i < requests.length; i++) {
            // folder must not be null, since equals is called on it.
            if (resetTarget[i] == 107 && folder.equals(requests[i].path)) items[count++] = i;
        }
        return Arrays.copyOf(items, count);
    }
}
