/*
 * Binds download entries from the activity's list state to card rows and keeps a selection by id.
 * refresh copies the current items and redraws everything; binding shows the label or id, the
 * state, the byte counts and a progress bar. Every row shares the adapter as its click listener: a
 * click toggles the row's id in selected, updates the card's checked state and tells the activity
 * the new count.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import idm.internet.download.manager.sdk.demo.MainActivity;
import idm.internet.download.manager.sdk.demo.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/** The main screen's rows, in the order of listState.items; a click selects or unselects a row. */
public final class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.Holder> implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * Snapshot of the state's values; refresh replaces it wholesale rather than editing it.
     */
    public ArrayList<AppEntry> rows = new ArrayList<>();
    /**
     * Selected ids in insertion order; keyed by id, not position, so a selection survives refresh
     * even when rows move.
     */
    public final LinkedHashSet<String> selected = new LinkedHashSet<>();

    public DownloadAdapter(MainActivity activity) {
        this.activity = activity;
    }

    /** Takes the rows again from the list state (StateCallback, on every change). */
    public final void refresh() {
        // Copying keeps positions stable if the state map changes before the next refresh;
        // notifyDataSetChanged then rebinds every row.
        rows = new ArrayList<>(activity.listState.items.values());
        notifyDataSetChanged();
    }

    public final void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return rows.size();
    }

    @Override
    public final Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false);
        // One listener, the adapter itself, serves every row; the row is identified through the
        // view's tag.
        view.setOnClickListener(this);
        return new Holder(view);
    }

    @Override
    public final void onBindViewHolder(Holder holder, int position) {
        AppEntry entry = rows.get(position);
        // Set on every bind because holders are recycled; onClick reads the id back from here.
        holder.itemView.setTag(entry.id);
        // Falls back to the id when the label is empty.
        holder.title.setText(entry.label.isEmpty() ? entry.id : entry.label);
        holder.detail.setText(CompatUtils.describeState(entry.state) + " · "
                + CompatUtils.formatBytes(entry.doneBytes) + " / " + CompatUtils.formatBytes(entry.totalBytes));
        // -1 is an unknown progress, shown as no bar.
        holder.progress.setVisibility(entry.progress < 0 ? View.GONE : View.VISIBLE);
        // Clamped so a negative value never reaches the indicator.
        holder.progress.setProgress(Math.max(entry.progress, 0));
        ((MaterialCardView) holder.itemView).setChecked(selected.contains(entry.id));
    }

    @Override
    public final void onClick(View view) {
        String id = (String) view.getTag();
        // remove returns false when the id is absent, so this one test toggles: present ids are
        // dropped, absent ones added.
        if (!selected.remove(id)) {
            selected.add(id);
        }
        ((MaterialCardView) view).setChecked(selected.contains(id));
        // The activity receives the new count, for example 0 once the last row is unselected.
        activity.updateSelectionMode(selected.size());
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView detail;
        public final LinearProgressIndicator progress;

        public Holder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            detail = view.findViewById(R.id.detail);
            progress = view.findViewById(R.id.progress);
        }
    }
}
