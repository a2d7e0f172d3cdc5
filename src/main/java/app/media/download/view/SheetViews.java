package app.media.download.view;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The preload sheet and its views, shared between onPreExecute and onPostExecute.
 */
public class SheetViews {
    /**
     * Static, so only one preload sheet is tracked at a time; a second task would overwrite these
     * fields.
     */
    public static BottomSheetDialog dialog;
    public static LinearLayout listLayout;
    public static LinearLayout preloadLayout;
    public static ProgressBar progressBar;
    public static TextView progressText;
}
