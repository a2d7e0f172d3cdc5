/*
 * Passes a dialog's dismissal on to DownloadItemCallback.onSheetDismissed, which clears the
 * key-to-item map behind the closed sheet.
 */
package app.media.download.view;

import android.content.DialogInterface;

import app.media.callback.DownloadItemCallback;

/**
 * Tells the callback that the result sheet was dismissed.
 */
public class SheetDismissListener implements DialogInterface.OnDismissListener {
    public DownloadItemCallback callback;

    public SheetDismissListener(DownloadItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        callback.onSheetDismissed();
    }
}
