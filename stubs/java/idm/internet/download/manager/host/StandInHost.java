// A stand-in for the host app (the download manager the client SDK drives), for running and
// testing the demo under Robolectric. It is not the host: it keeps its downloads in memory,
// downloads nothing and answers the client's calls in the client's own wire layouts.
package idm.internet.download.manager.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import unnamed.AppEntry;
import unnamed.ChunkBatch;
import unnamed.CompatUtils;
import unnamed.DownloadChunk;
import unnamed.DownloadRequest;
import unnamed.FileDescriptorHolder;
import unnamed.ParcelUtils;
import unnamed.Result;
import unnamed.Update;

/**
 * The host's IOneDmService. Commands: 9 resume (Paused, Failed or Queued -> Downloading, answers 1),
 * 10 pause (-> Paused), 11 delete (flag 1: with its file, which needs the delete-files permission),
 * 12 restart (from zero, -> Downloading, answers 1); 21-23 are 9-11 for each id of a batch.
 * Downloads are seen by the app that added them, the others only with the all-downloads bit.
 * Reads 5 and 6 answer 3 with a request id and send the items on the listener stream; replies
 * carry stream version 0 (never stale), and batches go out one at a time, each after the ack.
 */
public final class StandInHost extends Binder {
    public static final String ONE = "idm.internet.download.manager";
    public static final String PLUS = "idm.internet.download.manager.plus";
    /** Version codes: the client needs versionCode % 10000 >= 267. */
    public static final int CURRENT = 10300;
    public static final int OLD = 10266;
    public static final long READ = 1L, ADD = 2L, CONTROL = 4L, DELETE_FILES = 8L, OVERWRITE = 16L, ALL_DOWNLOADS = 1L << 32;
    /** The folder of an add without one; the host may always write there. */
    public static final String DEFAULT_FOLDER = "/storage/emulated/0/Download";
    static final String DESCRIPTOR = "idm.internet.download.manager.sdk.IOneDmService";
    static final String LISTENER = "idm.internet.download.manager.sdk.IOneDmProgressListener";
    /** States a type-12 read lists: Queued, Downloading, Processing, Seeding. */
    static final int ACTIVE = 1 << 1 | 1 << 2 | 1 << 3 | 1 << 6;
    static final HashMap<String, StandInHost> installed = new HashMap<>();
    static final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "stand-in host");
        thread.setDaemon(true);
        return thread;
    });

    public final String packageName;
    public final Context context;
    final LinkedHashMap<String, AppEntry> downloads = new LinkedHashMap<>();
    final HashMap<String, DownloadRequest> options = new HashMap<>();
    final HashMap<String, Long> grants = new HashMap<>();
    final HashSet<String> folders = new HashSet<>(Arrays.asList(DEFAULT_FOLDER));
    final HashMap<String, Listener> listeners = new HashMap<>();
    final HashMap<Integer, ByteArrayOutputStream> pieces = new HashMap<>();
    final HashMap<Integer, Integer> nextPiece = new HashMap<>();
    boolean othersAllowed = true;
    int sessions;
    int screens;
    long order;
    long nextBatch = 1L;
    long nextRead;

    /** The client's listener and the change batches still to send to it, one at a time. */
    static final class Listener {
        final String client;
        final IBinder binder;
        final ArrayDeque<Update> queue = new ArrayDeque<>();
        Update waiting;

        Listener(String client, IBinder binder) {
            this.client = client;
            this.binder = binder;
        }
    }

    StandInHost(String packageName, Context context) {
        this.packageName = packageName;
        this.context = context;
    }

    /** Installs the host under ONE with the CURRENT version. */
    public static StandInHost install() {
        return install(ONE, CURRENT);
    }

    /**
     * Installs the host package (with its screen activity) in Robolectric's package manager and
     * binds the client's bind intent to a new host. With OLD the client reports 201 and does not
     * bind; a host not installed at all gives 200.
     */
    public static StandInHost install(String packageName, int versionCode) {
        Application app = RuntimeEnvironment.getApplication();
        StandInHost host = new StandInHost(packageName, app);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.setLongVersionCode(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        packages.addActivityIfNotPresent(new ComponentName(packageName, HostScreen.class.getName()));
        // The host's own main screen (the stand-in has none): what "open the host" starts.
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("idm.internet.download.manager.sdk.BIND").setPackage(packageName),
                new ComponentName(packageName, packageName + ".SdkService"), host);
        synchronized (installed) {
            installed.put(packageName, host);
        }
        return host;
    }

    // Changes made in the host by its user (tests): they reach subscribed clients as change records.

    /** Adds a download of the host's own (owner ""): a client sees it with the all-downloads bit. */
    public synchronized AppEntry add(String id, String name, int state) {
        AppEntry entry = new AppEntry();
        entry.id = id;
        entry.label = name;
        entry.state = state;
        entry.sortKey = ++order;
        downloads.put(id, entry);
        options.put(id, new DownloadRequest(""));
        changed(entry);
        return entry;
    }

    public synchronized void remove(String id) {
        removed(downloads.remove(id));
        options.remove(id);
    }

    /** Grants permission bits to the app running in this process. */
    public synchronized void grant(long mask) {
        grant(context.getPackageName(), mask);
    }

    public synchronized void revoke(long mask) {
        String client = context.getPackageName();
        grants.put(client, granted(client) & ~mask);
        resync(client);
    }

    /** The host's "other apps" setting: off refuses every call with 111. */
    public synchronized void setOthersAllowed(boolean allowed) {
        othersAllowed = allowed;
        for (Listener listener : listeners.values()) {
            if (allowed) {
                fullSync(listener);
            } else {
                HostWire batch = new HostWire();
                batch.control(2, 0L, "");
                queue(listener, batch.finish(), false);
            }
        }
    }

    public synchronized AppEntry find(String id) {
        return downloads.get(id);
    }

    public synchronized DownloadRequest optionsOf(String id) {
        return options.get(id);
    }

    public synchronized long granted(String client) {
        Long mask = grants.get(client);
        return mask == null ? 0L : mask;
    }

    synchronized void grant(String client, long mask) {
        grants.put(client, granted(client) | mask);
        resync(client);
    }

    // The IOneDmService calls.

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) return super.onTransact(code, data, reply, flags);
        data.enforceInterface(DESCRIPTOR);
        String client = caller();
        Result result;
        try {
            synchronized (this) {
                if (code == 2) {
                    ack(client, data.readLong(), data.readLong());
                    reply.writeNoException();
                    return true;
                }
                if (code == 17) {
                    long mask = data.readLong();
                    reply.writeNoException();
                    reply.writeLong(othersAllowed ? granted(client) & mask : 0L);
                    return true;
                }
                result = code != 1 && !othersAllowed ? Result.fromCode(111) : answer(code, data, client);
            }
        } catch (RuntimeException e) {
            // A layout the host cannot read.
            result = Result.fromCode(104);
        }
        reply.writeNoException();
        if (result == null) {
            reply.writeInt(0);
        } else {
            HostWire.writeResult(reply, result, client);
        }
        return true;
    }

    /** The package of the calling app (the app of this process when the uid has no name). */
    String caller() {
        String name = context.getPackageManager().getNameForUid(Binder.getCallingUid());
        return name != null ? name : context.getPackageName();
    }

    Result answer(int code, Parcel data, String client) {
        switch (code) {
            case 1: {
                data.readStrongBinder();
                if (data.readInt() < 1) return Result.fromCode(204);
                if (!othersAllowed) return Result.fromCode(111);
                Result result = Result.fromCode(0);
                result.sessionId = ++sessions;
                result.value = granted(client);
                return result;
            }
            case 3: {
                DownloadRequest request = (DownloadRequest) ParcelUtils.readParcelable(data, DownloadRequest.CREATOR);
                FileDescriptorHolder file = (FileDescriptorHolder) ParcelUtils.readParcelable(data, FileDescriptorHolder.CREATOR);
                if (file != null) {
                    if (file.descriptor == null) return Result.fromCode(109);
                    try {
                        file.descriptor.close();
                    } catch (IOException ignored) {
                    }
                }
                return request == null ? Result.fromCode(104) : add(client, request, file != null);
            }
            case 4: {
                long mask = data.readLong();
                Result missing = missing(client, mask);
                if (missing != null) return missing;
                Result result = Result.fromCode(0);
                result.value = granted(client);
                return result;
            }
            case 5:
                return read(client, ACTIVE);
            case 6:
                return read(client, data.readInt());
            case 7: {
                String id = data.readString();
                Result missing = missing(client, READ);
                if (missing != null) return missing;
                AppEntry entry = visible(client, id);
                if (entry == null) return Result.fromCode(103);
                Result result = Result.fromCode(0);
                result.entries = List.of(entry);
                return result;
            }
            case 9:
            case 10:
            case 12:
                return command(client, code, data.readString(), false);
            case 11:
                return command(client, code, data.readString(), data.readInt() != 0);
            case 13:
                return folder(client, data.readString(), false);
            case 14:
                return folder(client, data.readString(), true);
            case 15:
                return replace(client, data.readString(), (DownloadRequest) ParcelUtils.readParcelable(data, DownloadRequest.CREATOR));
            case 16:
                return piece(client, (DownloadChunk) ParcelUtils.readParcelable(data, DownloadChunk.CREATOR));
            case 18: {
                Listener listener = new Listener(client, data.readStrongBinder());
                listeners.put(client, listener);
                fullSync(listener);
                Result result = Result.fromCode(0);
                result.value = granted(client);
                return result;
            }
            case 19: {
                IBinder binder = data.readStrongBinder();
                Listener listener = listeners.get(client);
                if (listener == null || listener.binder != binder) return Result.fromCode(103);
                listeners.remove(client);
                return Result.fromCode(0);
            }
            case 21:
            case 22:
            case 23: {
                ChunkBatch batch = (ChunkBatch) ParcelUtils.readParcelable(data, ChunkBatch.CREATOR);
                boolean flag = code == 23 && data.readInt() != 0;
                ArrayList<Result> answers = new ArrayList<>();
                for (Object id : batch.ids) answers.add(command(client, code - 12, (String) id, flag));
                return combine(client, answers, (String[]) batch.ids.toArray(new String[0]));
            }
            default:
                return null;
        }
    }

    /** null when the client holds every bit of mask, else 101 with the grant screen for the rest. */
    Result missing(String client, long mask) {
        long lacking = mask & ~granted(client);
        if (lacking == 0L) return null;
        Result result = Result.fromCode(101);
        result.value = granted(client);
        result.missingScopes = lacking;
        result.resolutionIntent = screen(client, lacking, null);
        return result;
    }

    Result add(String client, DownloadRequest request, boolean fromFile) {
        String name = request.name.isEmpty() ? Uri.parse(request.url).getLastPathSegment() : request.name;
        Result result = missing(client, request.overwrite ? ADD | OVERWRITE : ADD);
        if (result == null && (request.id.isEmpty() || request.url.isEmpty() && !fromFile)) result = Result.fromCode(104);
        if (result == null && downloads.containsKey(request.id)) result = Result.fromCode(106);
        if (result == null) result = folder(client, request.path, true);
        // Every answer names the file (the client keeps a refused add's fix only with a name).
        result.fileName = name == null || name.isEmpty() ? request.id : name;
        if (result.code != 0) return result;
        AppEntry entry = new AppEntry();
        entry.id = request.id;
        entry.label = result.fileName;
        entry.state = request.autoStart ? 2 : 4;
        entry.sortKey = ++order;
        entry.owner = client;
        downloads.put(entry.id, entry);
        options.put(entry.id, request);
        changed(entry);
        result.code = request.autoStart ? 1 : 2;
        return result;
    }

    /** A piece of a type-17 add; the last one adds every request of the joined pieces. */
    Result piece(String client, DownloadChunk chunk) {
        if (chunk.index == 0) {
            pieces.put(chunk.id, new ByteArrayOutputStream());
            nextPiece.put(chunk.id, 0);
        }
        ByteArrayOutputStream bytes = pieces.get(chunk.id);
        if (bytes == null || nextPiece.get(chunk.id) != chunk.index) return Result.fromCode(104);
        bytes.write(chunk.bytes, 0, chunk.bytes.length);
        nextPiece.put(chunk.id, chunk.index + 1);
        if (chunk.more != 0) return Result.fromCode(0);
        pieces.remove(chunk.id);
        nextPiece.remove(chunk.id);
        if (bytes.size() != chunk.totalSize) return Result.fromCode(104);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes.toByteArray(), 0, bytes.size());
            parcel.setDataPosition(0);
            int end = CompatUtils.readFrameEnd(parcel, parcel.dataSize());
            int count = CompatUtils.readLength(parcel, end);
            if (count == 0) return Result.fromCode(104);
            ArrayList<Result> answers = new ArrayList<>();
            String[] ids = new String[count];
            for (int i = 0; i < count; i++) {
                // A null request is a frame holding one int.
                if (parcel.readInt() == 4) {
                    parcel.readInt();
                    ids[i] = "";
                    answers.add(Result.fromCode(104));
                    continue;
                }
                parcel.setDataPosition(parcel.dataPosition() - 4);
                DownloadRequest request = (DownloadRequest) DownloadRequest.CREATOR.createFromParcel(parcel);
                ids[i] = request.id;
                answers.add(add(client, request, false));
            }
            return combine(client, answers, ids);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * One answer for many items, with one item code each: their common code, else the first
     * failure (101 with the grant screen for everything the items missed), else 0.
     */
    Result combine(String client, List<Result> answers, String[] ids) {
        Result first = answers.get(0);
        Result failure = null;
        boolean same = true;
        long lacking = 0L;
        int[] codes = new int[answers.size()];
        for (int i = 0; i < codes.length; i++) {
            Result answer = answers.get(i);
            codes[i] = answer.code;
            same &= answer.code == first.code;
            if (!answer.isSuccess() && failure == null) failure = answer;
            if (answer.code == 101) lacking |= answer.missingScopes;
        }
        Result result = Result.fromCode(same ? first.code : failure != null ? failure.code : 0);
        if (failure != null && failure.code == result.code) {
            result.folder = failure.folder;
            result.resolutionIntent = failure.resolutionIntent;
        }
        if (result.code == 101) {
            result.missingScopes = lacking;
            result.resolutionIntent = screen(client, lacking, null);
        }
        result.value = granted(client);
        result.itemCodes = codes;
        result.itemNames = ids;
        return result;
    }

    Result command(String client, int code, String id, boolean withFile) {
        Result missing = missing(client, withFile ? CONTROL | DELETE_FILES : CONTROL);
        if (missing != null) return missing;
        AppEntry entry = visible(client, id);
        if (entry == null) return Result.fromCode(103);
        int state = entry.state;
        switch (code) {
            case 9:
                if (state == 5) return Result.fromCode(105);
                if (state == 2 || state == 3 || state == 6) return Result.fromCode(0);
                entry.state = 2;
                changed(entry);
                return Result.fromCode(1);
            case 10:
                if (state == 5 || state == 7) return Result.fromCode(105);
                if (state != 4) {
                    entry.state = 4;
                    changed(entry);
                }
                return Result.fromCode(0);
            case 11:
                remove(id);
                return Result.fromCode(0);
            default:
                entry.state = 2;
                entry.doneBytes = 0L;
                entry.progress = entry.totalBytes > 0 ? 0 : -1;
                changed(entry);
                return Result.fromCode(1);
        }
    }

    /** Replaces the url, the name and the headers a request gives (empty ones keep the old). */
    Result replace(String client, String id, DownloadRequest request) {
        Result missing = missing(client, CONTROL);
        if (missing != null) return missing;
        AppEntry entry = visible(client, id);
        if (entry == null) return Result.fromCode(103);
        if (entry.state == 5) return Result.fromCode(105);
        DownloadRequest kept = options.get(id);
        if (!request.url.isEmpty()) kept.url = request.url;
        if (!request.name.isEmpty()) entry.label = kept.name = request.name;
        if (!request.headerNames.isEmpty()) {
            kept.headerNames.clear();
            kept.headerValues.clear();
            kept.headersSize = 0;
            for (int i = 0; i < request.headerNames.size(); i++) kept.addHeader(request.headerNames.get(i), request.headerValues.get(i));
        }
        changed(entry);
        return Result.fromCode(0);
    }

    /** 0 + the folder the host may write to ("" is its default), 108 when not a path, else 107. */
    Result folder(String client, String folder, boolean ask) {
        if (folder.isEmpty()) folder = DEFAULT_FOLDER;
        if (!folder.startsWith("/")) return Result.fromCode(108);
        boolean allowed = false;
        for (String granted : folders) allowed |= folder.equals(granted) || folder.startsWith(granted + "/");
        Result result = Result.fromCode(allowed ? 0 : 107);
        result.folder = folder;
        if (!allowed && ask) result.resolutionIntent = screen(client, 0L, folder);
        return result;
    }

    /** The host's grant screen (folder null) or folder-access screen, for the client to start. */
    PendingIntent screen(String client, long mask, String folder) {
        Intent intent = new Intent().setClassName(packageName, HostScreen.class.getName())
                .putExtra(HostScreen.HOST, packageName).putExtra(HostScreen.CLIENT, client);
        if (folder != null) {
            intent.putExtra(HostScreen.FOLDER, folder);
        } else {
            intent.putExtra(HostScreen.MASK, mask);
        }
        return PendingIntent.getActivity(context, ++screens, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /** The user's yes on a host screen: grants or opens the folder, and gives the screen's result. */
    synchronized Intent approve(String client, long mask, String folder) {
        Intent data = new Intent();
        if (folder != null) {
            folders.add(folder);
            return data.putExtra("idm.internet.download.manager.sdk.extra.FOLDER", folder);
        }
        grant(client, mask);
        return data.putExtra("idm.internet.download.manager.sdk.extra.PERMISSIONS", granted(client));
    }

    // Reads and the listener stream.

    /** A type-12/13 read: answered 3 with a request id, the items follow on the listener stream. */
    Result read(String client, int states) {
        Result missing = missing(client, READ);
        if (missing != null) return missing;
        Listener listener = listeners.get(client);
        if (listener == null) return Result.fromCode(105);
        long requestId = nextRead++;
        HostWire batch = new HostWire();
        list(batch, requestId, client, states);
        queue(listener, batch.finish(), false);
        Result result = Result.fromCode(3);
        result.payload = Long.toString(requestId);
        return result;
    }

    /** Every item in the states that the client sees, then the end of the list, under requestId. */
    void list(HostWire batch, long requestId, String client, int states) {
        int count = 0;
        for (AppEntry entry : downloads.values()) {
            if ((1 << entry.state & states) != 0 && sees(client, entry)) {
                batch.listItem(requestId, entry, client);
                count++;
            }
        }
        batch.listEnd(requestId, count, 0);
    }

    /** The client's own download, or any with the all-downloads bit; null when it sees none by that id. */
    AppEntry visible(String client, String id) {
        AppEntry entry = downloads.get(id);
        return entry != null && (entry.owner.equals(client) || (granted(client) & ALL_DOWNLOADS) != 0) ? entry : null;
    }

    /** Whether the client's listener hears of the download: read access, and it is visible. */
    boolean sees(String client, AppEntry entry) {
        long mask = granted(client);
        return (mask & READ) != 0 && (entry.owner.equals(client) || (mask & ALL_DOWNLOADS) != 0);
    }

    void changed(AppEntry entry) {
        for (Listener listener : listeners.values()) {
            if (!sees(listener.client, entry)) continue;
            HostWire batch = new HostWire();
            batch.item(entry, listener.client);
            queue(listener, batch.finish(), false);
        }
    }

    void removed(AppEntry entry) {
        for (Listener listener : listeners.values()) {
            if (!sees(listener.client, entry)) continue;
            HostWire batch = new HostWire();
            batch.deletion(entry.id, 8);
            queue(listener, batch.finish(), false);
        }
    }

    void resync(String client) {
        Listener listener = listeners.get(client);
        if (listener != null) fullSync(listener);
    }

    /** The grant mask, then (with read access) every item the client sees, as a full sync. */
    void fullSync(Listener listener) {
        HostWire batch = new HostWire();
        long mask = granted(listener.client);
        batch.control(1, mask, "");
        if ((mask & READ) != 0) list(batch, 0L, listener.client, -1);
        queue(listener, batch.finish(), (mask & READ) != 0);
    }

    /** Splits a batch into chunks of at most 64 KiB under a new batch id and sends what it can. */
    void queue(Listener listener, byte[] payload, boolean fullSync) {
        long id = nextBatch++;
        int chunks = Math.max(1, (payload.length + 65535) / 65536);
        for (int i = 0; i < chunks; i++) {
            byte[] data = Arrays.copyOfRange(payload, i * 65536, Math.min(payload.length, (i + 1) * 65536));
            listener.queue.add(new Update(id, id, id, i, (i + 1 < chunks ? 1 : 0) | (fullSync ? 2 : 0), System.currentTimeMillis(), data));
        }
        pump(listener);
    }

    /** Sends the next chunk once the client acked the one before. */
    void pump(Listener listener) {
        if (listener.waiting != null || listener.queue.isEmpty() || listeners.get(listener.client) != listener) return;
        Update update = listener.waiting = listener.queue.poll();
        sender.execute(() -> {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(LISTENER);
                HostWire.writeUpdate(data, update);
                listener.binder.transact(2, data, null, IBinder.FLAG_ONEWAY);
            } catch (RemoteException ignored) {
                // A listener gone away: the client subscribes again.
            } finally {
                data.recycle();
            }
        });
    }

    void ack(String client, long batchId, long sequence) {
        Listener listener = listeners.get(client);
        if (listener == null || listener.waiting == null) return;
        if (listener.waiting.batchId != batchId || listener.waiting.sequence != sequence) return;
        listener.waiting = null;
        pump(listener);
    }
}
