/*
 * Holds one reply's fields, with defaults for anything the host leaves out: code 116, empty
 * strings and arrays, index -1 and version 1. fromCode builds a reply that carries only a code.
 * The predicates classify a reply by its code range alone.
 */
package unnamed;

import android.app.PendingIntent;

import java.util.Collections;
import java.util.List;

/**
 * The host's answer to one call (ParcelableCreator case 18 reads it).
 */
public final class Result {
    public static final ParcelableCreator CREATOR = new ParcelableCreator(18);

    // Wire slots 1-16 in order, then the trailing strings 17-19.
    public int code = 116;
    /** Granted permission mask (types 10, 11, 15, handshake), or the bare value of a call. */
    public long value;
    /** Stream version of a list reply or a subscription. */
    public long timestamp;
    /** For 112: what keeps the host busy (1..8); the client waits on it as its retry kind. */
    public int busyReason;
    /** Handshake only: the session id, > 0 once connected. */
    public int sessionId;
    public long retryAfterMillis;
    /**
     * Non-null defaults let callers use the string, array and list fields without null checks when
     * a reply omits them.
     */
    public String message = "";
    public int[] itemCodes = new int[0];
    public String[] itemNames = new String[0];
    public List<AppEntry> entries = Collections.emptyList();
    public ResultCodec detail;
    public String folder = "";
    public PendingIntent resolutionIntent;
    public int flags;
    public int index = -1;
    /** Permissions still missing (101). */
    public long missingScopes;
    /** Decimal request id of a list read answered through the listener stream. */
    public String payload;
    /** Id of the download the host already has (add answered 0). */
    public String existingId = "";
    /** File name the host chose for an add. */
    public String fileName = "";
    /** Version of this reply layout. */
    public int version = 1;

    public static Result fromCode(int code) {
        // fromCode(5) gives code 5, with every other field left at its default.
        Result result = new Result();
        result.code = code;
        return result;
    }

    /** Codes 0-3 are the non-failure outcomes. */
    public final boolean isSuccess() {
        // A plain range check: 0 to 3 pass, while -1, 4 and the default 116 all count as failures.
        return code >= 0 && code <= 3;
    }

    /** A failure the user can fix (categoryOf gives it an action or a wait). */
    public final boolean isRecoverable() {
        // A success is never recoverable, whatever categoryOf returns; among failures, only
        // category 1 is treated as not recoverable.
        return !isSuccess() && CompatUtils.categoryOf(this) != 1;
    }

    /** Only a successful reply carries a value. */
    public final boolean hasValue() {
        // Same as isSuccess, so a reply with code 2 has a value even when value is 0, and a
        // failure never has one.
        return isSuccess();
    }
}
