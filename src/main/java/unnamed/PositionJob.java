package unnamed;

/** Applies the grant mask of a new subscription to the listener state, as a 6/1 record would. */
public final class PositionJob implements Runnable {
    public final ListenerStub queue;
    public final long position;

    public PositionJob(ListenerStub queue, long position) {
        this.queue = queue;
        this.position = position;
    }

    @Override
    public final void run() {
        Command command = new Command();
        command.kind = 6;
        command.reason = 1;
        command.time = position;
        ChangeDispatcher dispatcher = new ChangeDispatcher(queue);
        queue.applyEvent(command, dispatcher, queue.service.getKeyedCount());
        queue.dispatchFrame(dispatcher);
        queue.ensureStart();
    }
}
