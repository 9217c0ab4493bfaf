/*
 * Receives the connection and binder-death callbacks for one binding of a DownloadScheduler and
 * turns them into SessionJob work or onConnectResult reports. The fields are shared with
 * SessionJob and guarded by scheduler.lock, except closed, which is volatile and also read outside
 * the lock. A connect attempt is reported at most once, because every reporting path first goes
 * through takeAttempt, which clears the attempt flag under the lock.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * One binding of a DownloadScheduler to its host. SessionJob binds, handshakes and closes it; the
 * connection callbacks report here.
 */
public final class Session implements ServiceConnection, IBinder.DeathRecipient {
    public final DownloadScheduler scheduler;
    /**
     * Set by the close job. Once it is true, onServiceConnected ignores a late binder, and reports
     * pass !closed as their second argument.
     */
    public volatile boolean closed;
    public boolean bound;
    /**
     * The service binder; cleared on death or close.
     */
    public IBinder binder;
    /** A connect attempt counted in backgroundCount still waits for its onConnectResult. */
    public boolean attempt;
    /**
     * True only after a handshake returned a positive session id; binderDied uses it to end the
     * session when no attempt is open.
     */
    public boolean connected;
    /**
     * The 60-second timeout job posted by the bind job, kept so the close job can remove it.
     */
    public SessionJob waitJob;

    public Session(DownloadScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (scheduler.lock) {
            // A closed session never stores a binder.
            if (closed) return;
            binder = service;
        }
        try {
            // Watches for the service dying; if linking fails, the binder is treated as already
            // dead.
            service.linkToDeath(this, 0);
        } catch (Exception e) {
            binderDied();
            return;
        }
        // The handshake (kind 1) runs on the command executor rather than on the callback thread.
        scheduler.env.commandExecutor.execute(new SessionJob(scheduler, this, 1));
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        binderDied();
    }

    @Override
    public final void onBindingDied(ComponentName name) {
        binderDied();
    }

    @Override
    public final void onNullBinding(ComponentName name) {
        if (takeAttempt()) scheduler.onConnectResult(this, !closed, null, false, true, false);
    }

    @Override
    public final void binderDied() {
        boolean wasConnected;
        synchronized (scheduler.lock) {
            // The binder and connected flag are cleared together under the lock, so close and
            // handshake see one consistent state.
            binder = null;
            wasConnected = connected;
            connected = false;
        }
        // An open attempt is settled with the fourth flag set, as handshake does for a missing
        // binder. Only an established connection with no open attempt ends the session.
        if (takeAttempt()) {
            scheduler.onConnectResult(this, !closed, null, true, false, false);
        } else if (wasConnected) {
            DownloadScheduler.onSessionEnd(scheduler, this);
        }
    }

    /** True for the one caller that may report the current attempt. */
    public final boolean takeAttempt() {
        synchronized (scheduler.lock) {
            // Example: binderDied and the timeout job race; the first caller here reports, and the
            // second gets false.
            if (!attempt) return false;
            attempt = false;
            return true;
        }
    }
}
