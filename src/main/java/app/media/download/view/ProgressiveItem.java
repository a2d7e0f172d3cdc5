package app.media.download.view;

/**
 * One entry of the page's "progressive" list, as Gson reads it.
 */
public class ProgressiveItem {
    /**
     * Gson matches these field names to the JSON keys, so renaming either one stops it filling
     * them.
     */
    public String quality;
    public String url;
}
