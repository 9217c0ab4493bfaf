package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** A minimal host Binder for the tests: records the calls and answers them (PROTOCOL-DECISIONS.md). */
public class TestHost extends Binder {
    public final List<Integer> calls = new ArrayList<>();
    public final List<String> args = new ArrayList<>();
    public volatile IBinder listener;
    /** Handshakes still to answer "busy" (112). */
    public volatile int busy;

    /** Installs the host package and routes the SDK's bind intent to this binder. */
    public TestHost install(String pkg, int versionCode) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.setLongVersionCode(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SessionJob.BIND_ACTION).setPackage(pkg), new ComponentName(pkg, pkg + ".Service"), this);
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(OneDmServiceProxy.DESCRIPTOR);
        String arg = "";
        switch (code) {
            case 1:
                data.readStrongBinder();
                arg = String.valueOf(data.readInt());
                reply.writeNoException();
                if (busy > 0) {
                    busy--;
                    writeResult(reply, 112, 0L, 0L, 0, null);
                } else {
                    writeResult(reply, 0, 3L, 0L, 1, null);
                }
                break;
            case 2:
                arg = data.readLong() + "/" + data.readLong();
                reply.writeNoException();
                break;
            case 3: {
                DownloadRequest request = (DownloadRequest) ParcelUtils.readParcelable(data, DownloadRequest.CREATOR);
                FileDescriptorHolder file = (FileDescriptorHolder) ParcelUtils.readParcelable(data, FileDescriptorHolder.CREATOR);
                arg = request.id + (file != null && file.descriptor != null ? "+file" : "");
                reply.writeNoException();
                writeResult(reply, 1, 0L, 0L, 0, null);
                break;
            }
            case 9:
            case 10:
                arg = data.readString();
                reply.writeNoException();
                // The first per-id command of kind 10 finds the host "not connected".
                writeResult(reply, code == 10 && !calls.contains(10) ? 100 : 0, 0L, 0L, 0, null);
                break;
            case 16: {
                DownloadChunk chunk = (DownloadChunk) ParcelUtils.readParcelable(data, DownloadChunk.CREATOR);
                arg = chunk.id + ":" + chunk.index + ":" + chunk.bytes.length;
                reply.writeNoException();
                writeResult(reply, chunk.more == 1 ? 0 : 1, 0L, 0L, 0, null);
                break;
            }
            case 5:
                reply.writeNoException();
                writeResult(reply, 3, 0L, 1L, 0, "7");
                break;
            case 21: {
                ChunkBatch batch = (ChunkBatch) ParcelUtils.readParcelable(data, ChunkBatch.CREATOR);
                arg = String.join(",", batch.ids);
                reply.writeNoException();
                writeResult(reply, 0, 0L, 0L, 0, null);
                break;
            }
            case 17:
                arg = String.valueOf(data.readLong());
                reply.writeNoException();
                reply.writeLong(1L);
                break;
            case 18:
                listener = data.readStrongBinder();
                reply.writeNoException();
                writeResult(reply, 0, 3L, 1L, 0, null);
                break;
            default:
                reply.writeNoException();
                writeResult(reply, 114, 0L, 0L, 0, null);
        }
        synchronized (this) {
            calls.add(code);
            args.add(arg);
        }
        return true;
    }

    /** A typed Result with slots 1-7, and up to slot 17 when a payload is given. */
    static void writeResult(Parcel p, int code, long value, long timestamp, int sessionId, String payload) {
        p.writeInt(1);
        int start = CompatUtils.beginWriteFrame(p);
        p.writeInt(code);
        p.writeLong(value);
        p.writeLong(timestamp);
        p.writeInt(0);
        p.writeInt(sessionId);
        p.writeLong(0L);
        p.writeString("");
        if (payload != null) {
            p.writeInt(0);
            p.writeInt(0);
            p.writeInt(0);
            p.writeInt(0);
            p.writeString("");
            PendingIntent.writePendingIntentOrNullToParcel(null, p);
            p.writeInt(0);
            p.writeInt(-1);
            p.writeLong(0L);
            p.writeString(payload);
        }
        CompatUtils.endWriteFrame(p, start);
    }

    /** Runs the main looper, 10 ms of its clock per step, until the condition holds (at most 10 s). */
    static void await(BooleanSupplier condition) {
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
