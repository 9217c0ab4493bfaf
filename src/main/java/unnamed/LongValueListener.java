package unnamed;

/**
 * Each frame writes frameTime into the one shared holder and passes it on, so earlier values are
 * overwritten.
 */
public final class LongValueListener implements FrameTimeListener {

    public final DownloadOperations nextUpdateTarget;
    public final OperationRecord valueHolder;

    public LongValueListener(DownloadOperations target, OperationRecord valueHolder) {
        super();

        this.nextUpdateTarget = target;
        this.valueHolder = valueHolder;
    }

    @Override
    public final void onFrame(long frameTime) {
        DownloadOperations target = this.nextUpdateTarget;
        OperationRecord holder = this.valueHolder;
        holder.code = frameTime;
        target.update(holder);
    }
}
