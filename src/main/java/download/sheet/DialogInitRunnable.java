/*
 * Builds the owning task's non-cancelable progress dialog; DownloadSheetTask posts this to the
 * main looper from its constructor.
 */
package download.sheet;

import android.app.ProgressDialog;

public class DialogInitRunnable implements Runnable {
    public final DownloadSheetTask owner;

    public DialogInitRunnable(DownloadSheetTask task) {
        this.owner = task;
    }

    @Override
    public void run() {
        owner.progressDialog = new ProgressDialog(owner.context);
        owner.progressDialog.setMessage("Fetching downloader...");
        owner.progressDialog.setCancelable(false);
    }
}
