package unnamed;

/** Sends one per-id command for a download through the client. */
public interface RequestVisitor2 {
    void accept(OneDmClient client, ResultCallback callback);
}
