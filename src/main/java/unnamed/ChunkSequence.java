/*
 * Splits a list of download ids into batches of 100 and merges their replies. of pulls the ids
 * from the requests; nextBatch builds the batch at cursor, and offer records one item code per id
 * of that batch before advancing cursor, so the two calls must alternate. result assembles a
 * Result whose codes and names line up with the ids answered so far.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of a batch command (types 18-20), sent 100 at a time; the replies' item codes are
 * joined in id order.
 */
public final class ChunkSequence {
    public final ArrayList ids;
    public final int partCount;
    public int cursor;
    public final ArrayList codes = new ArrayList();
    public Result lastResponse;

    public ChunkSequence(ArrayList ids) {
        this.ids = ids;
        // Rounds up and never goes below one: 250 ids give 3 parts, 0 ids give 1.
        this.partCount = Math.max(1, (ids.size() + 99) / 100);
    }

    public static ChunkSequence of(List requests) {
        ArrayList ids = new ArrayList(requests.size());
        for (Object request : requests) ids.add(((DownloadRequest) request).id);
        return new ChunkSequence(ids);
    }

    public final ChunkBatch nextBatch() {
        // cursor counts batches already answered; the min keeps from inside the list, so once
        // cursor passes the end the batch is empty.
        int from = Math.min(cursor * 100, ids.size());
        return new ChunkBatch(new ArrayList(ids.subList(from, Math.min(from + 100, ids.size()))));
    }

    /** Takes the reply to the batch last sent; an answer without item codes counts for every id of it. */
    public final Result offer(Result response) {
        int from = Math.min(cursor * 100, ids.size());
        int size = Math.min(from + 100, ids.size()) - from;
        for (int i = 0; i < size; i++) {
            // One code per id when the reply has exactly as many as the batch; otherwise, for
            // example 3 codes for a 100-id batch, all 100 ids get response.code.
            codes.add(response.itemCodes.length == size ? response.itemCodes[i] : response.code);
        }
        // Advancing here moves the next nextBatch 100 ids further on.
        cursor++;
        lastResponse = response;
        return response;
    }

    public final Result result() {
        Result result = new Result();
        // Without any reply the code falls back to 116.
        result.code = lastResponse != null ? lastResponse.code : 116;
        result.itemCodes = new int[codes.size()];
        for (int i = 0; i < codes.size(); i++) result.itemCodes[i] = (Integer) codes.get(i);
        // Names cover only the ids answered so far, so they match itemCodes in length and order.
        result.itemNames = (String[]) ids.subList(0, codes.size()).toArray(new String[0]);
        if (lastResponse != null) result.message = lastResponse.message;
        // The summary replaces lastResponse, so a later call reuses its code and message.
        lastResponse = result;
        return result;
    }
}
