package app.media.callback;

import download.sheet.DownloadSheetTask;

import videoder.snaptubematedownloaders.DataActivityMain.SearchActivityDataaa;

/**
 * The download sheet's callback: the activity that shows the sheets, and whether they are shown.
 */
public class DefaultSheetCallback implements DownloadSheetTask.SheetCallback {
    public SearchActivityDataaa activity;
    public boolean enabled;

    /**
     * The activity receives each chosen item's download; both values are stored exactly as given.
     */
    public DefaultSheetCallback(SearchActivityDataaa activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }
}
