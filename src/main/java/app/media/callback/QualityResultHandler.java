package app.media.callback;

import java.util.HashMap;

/**
 * Receives the qualities that QualityFetchTask parsed, keyed by their display label.
 */
public interface QualityResultHandler {
    /**
     * posterUrl arrives empty, not null, when the page has no poster_url.
     */
    void onQualitiesReady(HashMap<String, String> qualityUrls, String title, String posterUrl);
}
