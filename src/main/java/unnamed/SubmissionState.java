/*
 * Holds everything needed to send an add again. Kind, order, guided flag, batch, texts, options
 * and staged path are fixed at creation. State, operation, sent, answer and positions change as
 * the send proceeds. linkAt gives the link for one item position.
 */
package unnamed;

/**
 * One add the sheet sent or is about to send: what to send (kind 0 one link, 1 a link and its
 * audio link, 2 many links, 3 a torrent file), with which options and ids, and how far it got.
 */
public final class SubmissionState {
    /** 1 checking, 2 adding, 3 answered, 4 interrupted (AddTaskFragment.STATE_*). */
    public int state;
    public long operation;
    public boolean sent;
    public final int kind;
    /**
     * The preferred order at creation; guidance resolves the target app from it.
     */
    public final String order;
    /**
     * Always false for torrents.
     */
    public final boolean guided;
    /** Upper-case UUID; the ids of the items derive from it, so a retry sends the same ids. */
    public final String batch;
    public final String text;
    public final String audio;
    public final TorrentRequestOptions options;
    /** Path of the staged torrent copy (kind 3), else null. */
    public final String torrent;
    public String answer;
    /** Positions of the items a retry sends again; null sends them all. */
    public int[] positions;

    public SubmissionState(int kind, String order, boolean guided, String batch, String text, String audio,
            TorrentRequestOptions options, String torrent) {
        this.kind = kind;
        this.order = order;
        this.guided = guided;
        this.batch = batch;
        this.text = text;
        this.audio = audio;
        this.options = options;
        this.torrent = torrent;
    }

    /** The link at a position: the i-th line for many links, else the one link. */
    public final String linkAt(int position) {
        // The text is split again on every call, and the position must fall inside the split list.
        // Example: three lines with position 1 give the second line; kinds 0 and 1 return the
        // whole text for any position.
        return kind == 2 ? (String) AddTaskFragment.splitLines(text).get(position) : text;
    }
}
