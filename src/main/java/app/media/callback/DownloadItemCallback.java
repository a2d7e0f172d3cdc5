package app.media.callback;

import java.util.HashMap;

import app.media.download.view.ProgressiveItem;

/**
 * Downloads the item chosen in the download sheet, and forgets the items when the sheet closes.
 */
public class DownloadItemCallback {
    public DefaultSheetCallback sheetCallback;
    public HashMap<String, ProgressiveItem> itemMap;

    public DownloadItemCallback(DefaultSheetCallback sheetCallback, HashMap<String, ProgressiveItem> itemMap) {
        this.sheetCallback = sheetCallback;
        this.itemMap = itemMap;
    }

    /**
     * Precondition: the key is present in itemMap, because the looked-up item is dereferenced
     * directly.
     */
    public void onItemSelected(String key) {
        ProgressiveItem item = itemMap.get(key);
        // The item's quality label becomes the download's title.
        sheetCallback.activity.download(item.url, item.quality);
    }

    /**
     * Empties the same map instance the caller passed in, so every holder of it sees no items.
     */
    public void onSheetDismissed() {
        itemMap.clear();
    }
}
