/*
 * Sends the owner's query through OneDmClient.sendStringRequest with a request code and a flag,
 * both chosen by kind.
 */
package unnamed;

public final class RequestVisitor implements IdCommand {
    public final int kind;
    public final RequestOwner owner;

    public RequestVisitor(RequestOwner owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(OneDmClient client, ResultCallback callback) {
        // Kind 0 maps to code 3, kinds 1 and 2 to code 5, kind 3 to code 4, and any other kind to
        // 7. Only kind 1 passes true for the flag.
        switch (this.kind) {
            case 0:
                client.sendStringRequest(3, this.owner.query, false, callback);
                return;
            case 1:
                client.sendStringRequest(5, this.owner.query, true, callback);
                return;
            case 2:
                client.sendStringRequest(5, this.owner.query, false, callback);
                return;
            case 3:
                client.sendStringRequest(4, this.owner.query, false, callback);
                return;
            default:
                client.sendStringRequest(7, this.owner.query, false, callback);
                return;
        }
    }
}
