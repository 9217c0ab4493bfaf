package unnamed;

import java.util.ArrayList;

/** Applies torrent add-time overrides to a resolved {@link DownloadRequest}. */
public final class TorrentRequestOptions {
    public String title = "";
    public String source = "";
    public String referer = "";
    public String saveDir = "";
    public int limit;
    public boolean autoStart, verified, sequential, paused;

    /**
     * Empty strings and a non-positive limit leave the request unchanged. The four flags always
     * overwrite. Each header array needs at least two entries.
     */
    public final void applyTo(DownloadRequest req, ArrayList<String[]> headers) {
        if (!title.isEmpty()) req.title = title;
        if (!source.isEmpty()) req.source = source;
        if (!referer.isEmpty()) req.referer = referer;
        if (limit > 0) req.limit = limit;
        for (String[] header : headers) req.addHeader(header[0], header[1]);
        boolean magnet = req.url.trim().regionMatches(true, 0, "magnet:", 0, 7);
        req.sequential = sequential;
        req.paused = paused;
        // Auto-start is never enabled for magnet links, which are matched case-insensitively after
        // trimming.
        req.autoStart = autoStart && !magnet;
        req.verified = verified;
    }
}
