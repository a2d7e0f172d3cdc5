package app.media.download.view;

import app.media.callback.DownloadItemCallback;

/**
 * Hands the key of a clicked row to the callback.
 */
public class AdapterItemListener {
    public DownloadItemCallback callback;

    public AdapterItemListener(DownloadItemCallback callback) {
        this.callback = callback;
    }

    /**
     * Passes the row's key unchanged; the callback looks it up in itemMap.
     */
    public void onItemClick(String key) {
        callback.onItemSelected(key);
    }
}
