/*
 * Runs each step of a Session's life as a Runnable picked by kind, on whatever executor or handler
 * it is posted to. Bind (0) opens an attempt and posts a 60-second timeout (6). The Session's
 * connection callback then queues the handshake (1), which installs the service proxy on success;
 * retry (4) and renewed handshake (3) open new attempts, and close (2) tears the binding down.
 * Every attempt is opened by setting session.attempt under scheduler.lock and ends with exactly
 * one onConnectResult, reached through takeAttempt.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

/**
 * Session work by kind: 0 bind, 1 handshake on the bound binder, 2 close, 3 handshake again
 * under a new serial, 4 retry after a delay, 5 close when still idle, 6 bind not answered in time.
 */
public final class SessionJob implements Runnable {
    /**
     * The intent action the bound service must answer; setPackage limits the bind to the package
     * in scheduler.key.
     */
    public static final String BIND_ACTION = "idm.internet.download.manager.sdk.BIND";
    /**
     * Sent with the scheduler's binder in every handshake.
     */
    public static final int PROTOCOL_VERSION = 1;
    public final DownloadScheduler scheduler;
    public final Session session;
    public final int kind;

    public SessionJob(DownloadScheduler scheduler, Session session, int kind) {
        this.scheduler = scheduler;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final void run() {
        DownloadScheduler s = scheduler;
        Session session = this.session;
        switch (kind) {
            case 0: {
                synchronized (s.lock) {
                    // A bind job for a closed or replaced session returns without effect.
                    if (session.closed || s.session != session) return;
                    // The count and the attempt flag are raised in one locked block, so the single
                    // later report pairs with this increment.
                    s.phase = 1;
                    s.backgroundCount++;
                    session.attempt = true;
                }
                Context context = s.env.context;
                Intent intent = new Intent(BIND_ACTION).setPackage(s.key);
                boolean bound;
                try {
                    // Any RuntimeException from bindService, such as a SecurityException, counts
                    // as not bound.
                    bound = context.bindService(intent, session, Context.BIND_AUTO_CREATE);
                } catch (RuntimeException e) {
                    bound = false;
                }
                synchronized (s.lock) {
                    // Recorded so the close job knows whether unbindService is due.
                    session.bound = bound;
                }
                if (!bound) {
                    // A refused bind settles the attempt at once, with the fifth flag set as in
                    // onNullBinding.
                    if (session.takeAttempt()) s.onConnectResult(session, !session.closed, null, false, true, false);
                    return;
                }
                // If no binder arrives within 60 seconds, the timeout job settles the attempt; the
                // close job removes it through waitJob.
                SessionJob wait = session.waitJob = new SessionJob(s, session, 6);
                s.env.mainHandler.postDelayed(wait, 60000L);
                return;
            }
            case 1:
                handshake(s, session);
                return;
            case 2: {
                boolean bound;
                synchronized (s.lock) {
                    // closed is set first and the death link removed under the lock, so any later
                    // callback finds a closed, unbound session.
                    session.closed = true;
                    bound = session.bound;
                    session.bound = false;
                    session.connected = false;
                    if (session.binder != null) {
                        session.binder.unlinkToDeath(session, 0);
                        session.binder = null;
                    }
                }
                // Timeout removal and unbinding run outside the lock, and an unbind failure is
                // ignored because the session is already marked closed.
                if (session.waitJob != null) s.env.mainHandler.removeCallbacks(session.waitJob);
                if (bound) {
                    try {
                        s.env.context.unbindService(session);
                    } catch (RuntimeException ignored) {
                    }
                }
                // A connect attempt still open is settled, so backgroundCount stays balanced.
                if (session.takeAttempt()) s.onConnectResult(session, false, null, false, false, false);
                return;
            }
            // Opens a new attempt without raising backgroundCount or phase, then handshakes on the
            // binder already held.
            case 3:
                synchronized (s.lock) {
                    session.attempt = true;
                }
                handshake(s, session);
                return;
            case 4:
                synchronized (s.lock) {
                    // Same guard as bind: a retry for a closed or replaced session does nothing.
                    if (session.closed || s.session != session) return;
                    s.backgroundCount++;
                    session.attempt = true;
                }
                // With a binder still held, the handshake is queued. Without one, the attempt is
                // settled with the last flag set, as the timeout does.
                if (session.binder != null) {
                    s.env.commandExecutor.execute(new SessionJob(s, session, 1));
                } else if (session.takeAttempt()) {
                    s.onConnectResult(session, !session.closed, null, false, false, true);
                }
                return;
            case 5: {
                Session stale;
                synchronized (s.lock) {
                    // Only the most recently scheduled check acts; an older check returns and
                    // leaves the field alone.
                    if (s.scheduledCheck != this) return;
                    s.scheduledCheck = null;
                    // The session ends only if it is still current and has no tasks and no pending
                    // counts.
                    if (s.session != session || !s.tasks.isEmpty() || !s.pendingCounts.isEmpty()) return;
                    stale = s.endSession();
                }
                // Notifications are flushed and the stale session closed only after the lock is
                // released.
                s.eventQueue.flushNotify();
                if (stale != null) s.closeSession(stale);
                return;
            }
            default:
                // The timeout acts only when no binder arrived. If a binder is present, the
                // handshake owns the attempt.
                if (session.binder == null && session.takeAttempt()) {
                    s.onConnectResult(session, !session.closed, null, false, false, true);
                }
        }
    }

    /** Sends the handshake and reports its answer; a connected session gets the service proxy. */
    public static void handshake(DownloadScheduler s, Session session) {
        android.os.IBinder binder = session.binder;
        // With no binder, the attempt fails as it would for a dead binder.
        if (binder == null) {
            if (session.takeAttempt()) s.onConnectResult(session, !session.closed, null, true, false, false);
            return;
        }
        OneDmServiceProxy proxy = new OneDmServiceProxy(binder);
        Result result;
        try {
            // A remote or runtime failure during the call settles the attempt as a binder death.
            result = proxy.handshake(s.binder, PROTOCOL_VERSION);
        } catch (RemoteException | RuntimeException e) {
            if (session.takeAttempt()) s.onConnectResult(session, !session.closed, null, true, false, false);
            return;
        }
        synchronized (s.lock) {
            // The proxy becomes the scheduler's service only for a positive session id and a
            // still-current session. The result is reported either way.
            if (result != null && result.sessionId > 0 && s.session == session) {
                s.service = proxy;
                session.connected = true;
            }
        }
        // The result may be null or carry a nonpositive id; the report passes it on unchanged.
        if (session.takeAttempt()) s.onConnectResult(session, !session.closed, result, false, false, false);
    }
}
