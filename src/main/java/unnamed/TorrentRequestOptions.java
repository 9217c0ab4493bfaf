/*
 * Copies user-chosen overrides onto a download request. Text fields and the connection count
 * replace the request's values only when set, while the four flags and the auto-start decision are
 * always written.
 */
package unnamed;

import java.util.ArrayList;

/** Applies torrent add-time overrides to a resolved {@link DownloadRequest}. */
public final class TorrentRequestOptions {
    /**
     * An empty string means no override for the name, folder and subfolder.
     */
    public String name = "";
    public String folder = "";
    public String subfolder = "";
    public String headers = "";
    /**
     * Zero or negative keeps the request's existing limit.
     */
    public int connections;
    public boolean overwrite, secure, startPaused, wifiOnly;

    /**
     * The headers parameter shadows the field; each array needs at least two elements, name first
     * and then value.
     */
    public final void applyTo(DownloadRequest req, ArrayList<String[]> headers) {
        if (!name.isEmpty()) req.name = name;
        if (!folder.isEmpty()) req.path = folder;
        if (!subfolder.isEmpty()) req.subfolder = subfolder;
        if (connections > 0) req.limit = connections;
        for (String[] header : headers) req.addHeader(header[0], header[1]);
        // For example, "  MAGNET:?xt=..." trims and matches case-insensitively, so such a request
        // never auto-starts; other URLs start unless startPaused is set.
        boolean magnet = req.url.trim().regionMatches(true, 0, "magnet:", 0, 7);
        req.overwrite = overwrite;
        req.wifiOnly = wifiOnly;
        req.autoStart = !startPaused && !magnet;
        req.verified = secure;
    }
}
