/*
 * Takes the shared text from the starting intent as a link and starts two background tasks on it.
 * One task offers a quality list in an AlertDialog, and the other offers a download sheet of the
 * page's items. Either path ends in download, which enqueues the chosen URL with DownloadManager
 * under the given title.
 */
package videoder.snaptubematedownloaders.DataActivityMain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;

import app.media.callback.DefaultSheetCallback;
import app.media.callback.QualityResultHandler;
import download.sheet.DownloadSheetTask;
import download.sheet.QualityFetchTask;

/**
 * Started with a shared link: offers the link's qualities and its page's items for download.
 */
public class SearchActivityDataaa extends Activity implements QualityFetchTask.ResultListener, QualityResultHandler {
    public String thumbnailUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String link = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        // A missing extra becomes an empty link, so both tasks still get a non-null string.
        if (link == null) {
            link = "";
        }
        new QualityFetchTask(this, link, false, this).execute(new String[]{link});
        new DownloadSheetTask(this, link, new DefaultSheetCallback(this, true)).execute();
    }

    public void download(String url, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        // The system notification stays visible while downloading and after the download
        // completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
    }

    @Override
    public void onQualitiesReady(HashMap<String, String> qualityUrls, String title, String posterUrl) {
        thumbnailUrl = posterUrl;
        // The labels keep the map's iteration order, so the clicked index is mapped back to its
        // URL through this same array.
        String[] labels = qualityUrls.keySet().toArray(new String[0]);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(labels, (dialog, which) -> download(qualityUrls.get(labels[which]), title))
                .show();
    }
}
