/*
 * The toggle group calls this on both check and uncheck, and only a check acts: each of the four
 * rows is set to visible or gone from the checked button's id. host is stored but not read here.
 */
package unnamed;

import android.view.View;

import com.google.android.material.button.MaterialButtonToggleGroup;

import idm.internet.download.manager.sdk.demo.R;

/** Shows the add sheet's input rows of the checked kind: link, link and audio, links, torrent. */
public final class KindChangeListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final AddTaskFragment host;
    public final View link;
    public final View audio;
    public final View links;
    public final View torrent;

    public KindChangeListener(AddTaskFragment host, View link, View audio, View links, View torrent) {
        this.host = host;
        this.link = link;
        this.audio = audio;
        this.links = links;
        this.torrent = torrent;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // Unchecks are ignored, so the rows follow the button that became checked rather than the
        // one that lost its check.
        if (!isChecked) {
            return;
        }
        // The link row serves both kind_link and kind_pair. For example, checking kind_pair shows
        // link and audio and hides links and torrent.
        link.setVisibility(checkedId == R.id.kind_link || checkedId == R.id.kind_pair ? View.VISIBLE : View.GONE);
        audio.setVisibility(checkedId == R.id.kind_pair ? View.VISIBLE : View.GONE);
        links.setVisibility(checkedId == R.id.kind_many ? View.VISIBLE : View.GONE);
        torrent.setVisibility(checkedId == R.id.kind_torrent ? View.VISIBLE : View.GONE);
    }
}
