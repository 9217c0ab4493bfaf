package unnamed;

/**
 * Plain mutable holder; both fields start as zero and null.
 */
public final class RequestHolder {
    public long value;
    public RequestItem item;
}
