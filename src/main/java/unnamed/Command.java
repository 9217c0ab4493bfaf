/*
 * Mutable record filled field by field; which fields matter depends on kind, and text starts empty
 * rather than null.
 */
package unnamed;

/**
 * One record of a listener batch (CompatUtils.readCommand). kind: 1 partial update, 2 full item,
 * 3 deletion, 4 list item, 5 list end, 6 control (sub-kind in reason).
 */
public final class Command {
    public int kind;
    public String text = "";
    public int status;
    public int progress;
    public long totalBytes;
    public long doneBytes;
    public int itemCount;
    public long speedBytes;
    public long etaMillis;
    public AppEntry entry;
    public long downloadId;
    public long targetId;
    public int code;
    public int reason;
    public long time;
}
