package unnamed;

/**
 * Each result writes value into the one shared holder and passes it on, so earlier values are
 * overwritten.
 */
public final class LongValueListener implements LongResultListener {

    public final DownloadOperations nextUpdateTarget;
    public final OperationRecord valueHolder;

    public LongValueListener(DownloadOperations target, OperationRecord valueHolder) {
        super();

        this.nextUpdateTarget = target;
        this.valueHolder = valueHolder;
    }

    @Override
    public final void onResult(long value) {
        DownloadOperations target = this.nextUpdateTarget;
        OperationRecord holder = this.valueHolder;
        holder.code = value;
        target.update(holder);
    }
}
