/*
 * Shows a list of key strings in a RecyclerView, one TextView row per key. A tap on a row hands
 * that row's key to the AdapterItemListener, and DownloadItemCallback then looks the key up in its
 * item map.
 */
package app.media.download.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import videoder.snaptubematedownloaders.R;

/**
 * One row per key of the download sheet; a click hands the row's key to the listener.
 */
public class DownloadSheetAdapter extends RecyclerView.Adapter<DownloadSheetAdapter.ViewHolder> {
    public Context context;
    public List<String> keys;
    public AdapterItemListener listener;

    /**
     * Only the context, keys and listener are kept, so the row count and the row labels come from
     * the keys alone.
     */
    public DownloadSheetAdapter(Context context, List<String> keys, List<ProgressiveItem> items, String duration, AdapterItemListener listener) {
        this.context = context;
        this.keys = keys;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item layout's root is cast to TextView, so the layout must have a TextView as its
        // root view.
        return new ViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.layout_download_sheet_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String key = keys.get(position);
        holder.label.setText(key);
        // The lambda captures this position's key, and a recycled holder gets a new click listener
        // on each bind.
        holder.label.setOnClickListener(view -> listener.onItemClick(key));
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public ViewHolder(TextView label) {
            super(label);
            this.label = label;
        }
    }
}
