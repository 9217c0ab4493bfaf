/*
 * Builds a synthetic kind 6, reason 1 command and runs it through the same apply-and-dispatch path
 * as received events.
 */
package unnamed;

/** Applies the grant mask of a new subscription to the listener state, as a 6/1 record would. */
public final class PositionJob implements Runnable {
    public final ListenerStub queue;
    public final long grantMask;

    public PositionJob(ListenerStub queue, long grantMask) {
        this.queue = queue;
        this.grantMask = grantMask;
    }

    @Override
    public final void run() {
        Command command = new Command();
        command.kind = 6;
        command.reason = 1;
        // The grant mask travels in the command's time field.
        command.time = grantMask;
        ChangeDispatcher dispatcher = new ChangeDispatcher(queue);
        // applyEvent collects changes in the dispatcher, and only dispatchFrame sends them, so
        // apply must come before dispatch; ensureStart runs last.
        queue.applyEvent(command, dispatcher, queue.service.getKeyedCount());
        queue.dispatchFrame(dispatcher);
        queue.ensureStart();
    }
}
