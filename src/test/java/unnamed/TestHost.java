/*
 * A Binder that answers the client's transactions with fixed results and records every transaction
 * code and argument, so tests can check retries, reconnects and chunked adds. install makes
 * Robolectric hand this binder to the SDK's bind intent for a package. onTransact writes each
 * reply as a framed Result. await advances the main looper until a condition holds.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import idm.internet.download.manager.host.StandInHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** A host Binder for what the stand-in host does not show (busy, not connected, the pieces of a large add): records the calls. */
public class TestHost extends Binder {
    /**
     * calls and args are parallel lists, appended together under the binder's monitor. args is ""
     * for every code but 16.
     */
    public final List<Integer> calls = new ArrayList<>();
    public final List<String> args = new ArrayList<>();
    /** Handshakes still to answer "busy" (112). */
    public volatile int busy;

    /** Installs the host package as the stand-in host does and routes the SDK's bind intent to this binder. */
    public TestHost install(String pkg, int versionCode) {
        StandInHost.install(pkg, versionCode);
        // An Intent with SessionJob.BIND_ACTION and this package binds to pkg + ".Service" and
        // gets this binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SessionJob.BIND_ACTION).setPackage(pkg), new ComponentName(pkg, pkg + ".Service"), this);
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // Every transaction must carry OneDmServiceProxy.DESCRIPTOR as its interface token, or
        // enforceInterface throws.
        data.enforceInterface(OneDmServiceProxy.DESCRIPTOR);
        String arg = "";
        switch (code) {
            case 1:
                reply.writeNoException();
                // Handshakes while busy > 0 get 112 and use one up. The rest get code 0 with value
                // 3 and session id 1.
                if (busy > 0) {
                    busy--;
                    writeResult(reply, 112, 0L, 0);
                } else {
                    writeResult(reply, 0, 3L, 1);
                }
                break;
            case 10:
                reply.writeNoException();
                // The first per-id command of kind 10 finds the host "not connected".
                writeResult(reply, !calls.contains(10) ? 100 : 0, 0L, 0);
                break;
            case 16: {
                DownloadChunk chunk = (DownloadChunk) ParcelUtils.readParcelable(data, DownloadChunk.CREATOR);
                arg = chunk.id + ":" + chunk.index + ":" + chunk.bytes.length;
                reply.writeNoException();
                // A piece with more pieces to follow is answered 0, and the last piece 1.
                writeResult(reply, chunk.more == 1 ? 0 : 1, 0L, 0);
                break;
            }
            case 17:
                reply.writeNoException();
                // Code 17 gets a bare long, not a Result.
                reply.writeLong(1L);
                break;
            default:
                reply.writeNoException();
                // Any other code is answered 114.
                writeResult(reply, 114, 0L, 0);
        }
        synchronized (this) {
            calls.add(code);
            args.add(arg);
        }
        return true;
    }

    /** A typed Result with slots 1-7. */
    static void writeResult(Parcel p, int code, long value, int sessionId) {
        // The leading 1 marks the Result as present; a 0 here would be read as an absent Result
        // with code 116.
        p.writeInt(1);
        int start = CompatUtils.beginWriteFrame(p);
        p.writeInt(code);
        p.writeLong(value);
        p.writeLong(0L);
        p.writeInt(0);
        p.writeInt(sessionId);
        p.writeLong(0L);
        p.writeString("");
        CompatUtils.endWriteFrame(p, start);
    }

    /** Runs the main looper, 10 ms of its clock per step, until the condition holds (at most 10 s). */
    static void await(BooleanSupplier condition) {
        // The limit is 10 s of wall time, while each loop advances the looper clock 10 ms and
        // sleeps 10 ms so other threads can run. An interrupt ends the wait early, and the final
        // check then throws.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (System.nanoTime() > end) break;
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
