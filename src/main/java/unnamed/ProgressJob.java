/*
 * Sends one batch acknowledgement from a posted task.
 */
package unnamed;

import idm.internet.download.manager.sdk.IOneDmService;

/** Acknowledges a listener batch on a service the scheduler has just left; failures are ignored. */
public final class ProgressJob implements Runnable {
    public final IOneDmService service;
    public final long batchId;
    public final long sequence;

    public ProgressJob(IOneDmService service, long batchId, long sequence) {
        this.service = service;
        this.batchId = batchId;
        this.sequence = sequence;
    }

    @Override
    public final void run() {
        // The cast is inside the try, so a service that is not a OneDmServiceProxy is swallowed
        // exactly like a failed remote call, and run never throws to its executor.
        try {
            ((OneDmServiceProxy) service).sendProgress(batchId, sequence);
        } catch (Exception ignored) {
        }
    }
}
