/*
 * Scrapes a video page with Jsoup for an embedded JSON list of progressive streams and a title,
 * then shows them in a bottom sheet. onPreExecute shows a loading sheet, keeps its views in
 * SheetViews' static fields and clears itemMap. doInBackground fetches and parses off the main
 * thread and keys the items by quality. onPostExecute then either closes the loading sheet when
 * nothing was found, or replaces it with a second sheet that lists the qualities. The callback
 * must be a DefaultSheetCallback because each UI step casts it, and its enabled flag gates all
 * sheet work.
 */
package download.sheet;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.jsoup.Jsoup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.media.callback.DefaultSheetCallback;
import app.media.callback.DownloadItemCallback;
import app.media.download.view.AdapterItemListener;
import app.media.download.view.DownloadSheetAdapter;
import app.media.download.view.ProgressiveItem;
import app.media.download.view.SheetDismissListener;
import app.media.download.view.SheetViews;

import videoder.snaptubematedownloaders.DataActivityMain.SearchActivityDataaa;
import videoder.snaptubematedownloaders.R;

public class DownloadSheetTask extends AsyncTask<Void,Void,Void> {
    // Type token used to deserialize the list of progressive items
    public class ListTypeToken extends TypeToken<ArrayList<ProgressiveItem>> {
        public ListTypeToken() {
        }
    }
    public ProgressDialog progressDialog;
    /**
     * Replaced as a whole by fetchItems, and reset to an empty list when fetching or parsing
     * fails.
     */
    public List<ProgressiveItem> items = new ArrayList();
    /**
     * Maps a quality to its item; whether it is empty decides which branch onPostExecute takes.
     */
    public HashMap<String, ProgressiveItem> itemMap = new HashMap<>();
    /**
     * Stays empty unless fetchItems finds a title match or falls back to the timestamp.
     */
    public String title = "";
    public String url = "";
    public Context context;
    public SheetCallback callback;


    /**
     * The dialog is built by a runnable posted to the main looper, so it is created on the main
     * thread wherever the task is constructed, and progressDialog is set only after that post
     * runs.
     */
    public DownloadSheetTask(Context context, String url, SheetCallback callback) {
        this.context = context;
        this.url = url;
        this.callback = callback;

        (new Handler(Looper.getMainLooper())).post(new DialogInitRunnable(this));

    }


    /**
     * An exception anywhere in the body ends in the outer catch, which leaves items empty and
     * title unchanged. This includes a failed connection and a missing progressive match, because
     * group(1) then throws IllegalStateException.
     */
    public void fetchItems() throws Exception {
        ArrayList<ProgressiveItem> tempProgressiveItems = new ArrayList();

        try {
            String html = Jsoup.connect(url).get().body().html();


            // The capture is greedy, so it runs from after "progressive": to the last },"lang" in
            // the page. For example, "progressive":[{...}]},"lang" yields [{...}].
            Pattern videoMetaPattern = Pattern.compile("\"progressive\":(.*)\\}\\,\\\"lang\\\"");
            // The first match in the page wins, and because the capture is non-greedy the title
            // ends at the first "," sequence after its opening quote.
            Pattern titlePattern = Pattern.compile("\\\"title\\\"\\:\\\"(.*?)\\\"\\,");
            Pattern iconPattern = Pattern.compile("\\\"base\\\"\\:\\\"(.*?)\\}");

            Matcher videoMetaMatcher = videoMetaPattern.matcher(html);
            Matcher titleMatcher = titlePattern.matcher(html);
            Matcher iconMatcher = iconPattern.matcher(html);


            // A failed find here only resets items. The group(1) call below then throws, and the
            // outer catch makes the result empty.
            if (!videoMetaMatcher.find()) {
                items = tempProgressiveItems;
            }
            if (!titleMatcher.find()) {
                items = tempProgressiveItems;
            }
            if (!iconMatcher.find()) {
                items = tempProgressiveItems;
            }
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Lenient mode lets Gson accept the scraped fragment even when it is not strict JSON.
            gsonBuilder.setLenient();


            String itemsJson = videoMetaMatcher.group(1).trim();



            items = gsonBuilder.create().fromJson(itemsJson, new ListTypeToken().getType());
            try {

                // If the title pattern found nothing, group(1) throws, and the catch below
                // supplies a name instead.
                title = titleMatcher.group(1);
            } catch (Exception e) {
                // The fallback name is the current time formatted as day-month-year
                // hour-minute-second, with hyphens as separators.
                title = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss").format(System.currentTimeMillis());
                e.printStackTrace();
            }

        } catch (Exception exception) {

            items = tempProgressiveItems;

            exception.printStackTrace();

        }
    }


    @Override
    public Void doInBackground(Void... params) {
        try {
            fetchItems();

            // When two items share a quality, itemMap keeps only the later one, while items keeps
            // both and is still handed to the adapter.
            for (ProgressiveItem item : items) {

                // Each item goes under its quality, which its row shows.
                itemMap.put(item.quality, item);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void onPreExecute() {
        // Throws ClassCastException unless the callback passed to the constructor is a
        // DefaultSheetCallback.
        DefaultSheetCallback defaultSheetCallback = (DefaultSheetCallback) this.callback;

        if (defaultSheetCallback.enabled) {
            android.util.Log.e("kkkkkkkkkkk", "str..." + "1111111111111" + "..." + "33" + "..." + ":::" + defaultSheetCallback.enabled);
            SearchActivityDataaa activity = defaultSheetCallback.activity;
            // The loading sheet and its views are stored in SheetViews' static fields so that
            // onPostExecute can reach them after the background step.
            SheetViews.dialog = new BottomSheetDialog(activity);
            SheetViews.dialog.setContentView(R.layout.layout_simple_download_list2);
            SheetViews.listLayout = (LinearLayout) SheetViews.dialog.findViewById(R.id.bottom_sheet_list);
            SheetViews.preloadLayout = (LinearLayout) SheetViews.dialog.findViewById(R.id.bottom_sheet_preLoad);
            SheetViews.progressBar = (ProgressBar) SheetViews.dialog.findViewById(R.id.progressBar);
            SheetViews.progressText = (TextView) SheetViews.dialog.findViewById(R.id.progressText);
            RecyclerView recyclerView = (RecyclerView) SheetViews.dialog.findViewById(R.id.recyclerDownloadSheetList);
            TextView tvDuration = (TextView) SheetViews.dialog.findViewById(R.id.tvDurationDownloadSheetList);
            TextView tvTitle = (TextView) SheetViews.dialog.findViewById(R.id.tvTitleLayoutDownloadSheetList);

            // Starts in the loading state, with the preload panel visible and the list hidden.
            SheetViews.preloadLayout.setVisibility(View.VISIBLE);
            SheetViews.listLayout.setVisibility(View.GONE);
            SheetViews.dialog.show();
        }


        this.itemMap.clear();
        super.onPreExecute();
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        progressDialog.dismiss();
        // Nothing was parsed, so only the loading sheet is closed, and only if it exists and is
        // showing; no result sheet appears.
        if (this.itemMap == null || this.itemMap.isEmpty()) {
            DefaultSheetCallback defaultSheetCallback = (DefaultSheetCallback) callback;
            android.util.Log.e("kkkkkkkkkkk", "str..." + "1111111111111" + "..." + "44" + "..." + ":::" + defaultSheetCallback.enabled);
            if (defaultSheetCallback.enabled) {
                if (SheetViews.dialog != null) {
                    if (SheetViews.dialog.isShowing()) {
                        SheetViews.dialog.dismiss();
                    }
                }

            }


        } else {
            SheetCallback sheetCallback = callback;
            HashMap<String, ProgressiveItem> urlItemMap = itemMap;
            List<ProgressiveItem> rawItems = items;
            String title = this.title;
            DefaultSheetCallback defaultSheetCallback = (DefaultSheetCallback) sheetCallback;
            if (!(urlItemMap == null || urlItemMap.isEmpty())) {
                if (defaultSheetCallback.enabled) {
                    android.util.Log.e("kkkkkkkkkkk", "str..." + "1111111111111" + "..." + "55" + "..." + ":::" + defaultSheetCallback.enabled);
                    SearchActivityDataaa activity = defaultSheetCallback.activity;

                    // The thumbnail URL comes from the activity, not from the scraped page.
                    String str = activity.thumbnailUrl;
                    // The row labels are the map's keys in HashMap iteration order, so the
                    // qualities are not sorted by resolution.
                    ArrayList arrayList = new ArrayList(urlItemMap.keySet());
                    // A single DownloadItemCallback is shared by the adapter's item listener and
                    // the sheet's dismiss listener.
                    DownloadItemCallback defaultCallback = new DownloadItemCallback(defaultSheetCallback, urlItemMap);
                    BottomSheetDialog resultSheet = new BottomSheetDialog(activity);
                    View inflate = activity.getLayoutInflater().inflate(R.layout.layout_simple_download_list1, null, false);
                    resultSheet.setContentView(inflate);
                    TextView tvTitle2 = (TextView) inflate.findViewById(R.id.tvTitleLayoutDownloadSheetList);
                    TextView tvDuration2 = (TextView) inflate.findViewById(R.id.tvDurationDownloadSheetList);
                    ImageView imagethumb = (ImageView) inflate.findViewById(R.id.imagethumb);
                    RecyclerView recyclerView2 = (RecyclerView) inflate.findViewById(R.id.recyclerDownloadSheetList);
                    android.util.Log.e("OOOOO===>", "===Thumb===" + str);
                    // Glide shows download_but1 until the thumbnail has loaded.
                    Glide.with(activity).load(str).placeholder(R.drawable.download_but1).into(imagethumb);
                    if (arrayList.size() <= 0) {

                        SheetViews.progressBar.setVisibility(View.GONE);
                        SheetViews.progressText.setText("Try Again!");

                    } else {

                        // This closes the loading sheet from onPreExecute, which exists here
                        // because it is created under the same enabled flag checked above.
                        SheetViews.preloadLayout.setVisibility(View.GONE);
                        SheetViews.dialog.dismiss();


                        tvTitle2.setText(title);
                        tvDuration2.setText("");
                        // The adapter gets both the deduplicated quality labels and the full raw
                        // list, so their lengths can differ when qualities repeat.
                        DownloadSheetAdapter defaultDownloadSheetAdapter = new DownloadSheetAdapter(activity, arrayList, rawItems, "", new AdapterItemListener(defaultCallback));

                        recyclerView2.setLayoutManager(new LinearLayoutManager(activity, 1, false));
                        recyclerView2.setAdapter(defaultDownloadSheetAdapter);
                        resultSheet.setOnDismissListener(new SheetDismissListener(defaultCallback));
                        if (!resultSheet.isShowing()) {
                            resultSheet.show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Declares no methods; the task casts each callback to DefaultSheetCallback before using it.
     */
    public interface SheetCallback {
    }
}
