/*
 * A single-method interface, so a command can be written as a lambda that takes the client and a
 * result callback.
 */
package unnamed;

/** Sends one per-id command for a download through the client. */
public interface IdCommand {
    void accept(OneDmClient client, ResultCallback callback);
}
