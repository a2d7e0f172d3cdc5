/*
 * Runs the activity end to end against a local HttpServer that serves canned pages by path.
 * AsyncTask work runs inline and the main looper is drained, so each test inspects the dialogs the
 * two tasks leave behind. Pages wrapped in HTML carry a config object with a progressive list for
 * the download sheet, while bare JSON pages carry qualities for the quality dialog.
 */
package videoder.snaptubematedownloaders.DataActivityMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.media.download.view.DownloadSheetAdapter;
import app.media.download.view.SheetViews;
import videoder.snaptubematedownloaders.R;

/** Starts the activity on links served from 127.0.0.1, as a shared link starts it. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityDataaaTest {
    /**
     * Five quality keys, each mapped to a list of entries. The tests expect only 720, 360 and 144
     * to be offered, as 720p HD, 360p and 144p, while 999 and the one-entry 240 are not.
     */
    private static final String QUALITIES = "\"qualities\":{"
            + "\"720\":[{},{\"type\":\"video/mp4\",\"url\":\"http://127.0.0.1/720.mp4\"}],"
            + "\"360\":[{},{\"type\":\"video/mp4\",\"url\":\"http://127.0.0.1/360.mp4\"}],"
            + "\"144\":[{},{\"type\":\"video/mp4\",\"url\":\"http://127.0.0.1/144.mp4\"}],"
            + "\"999\":[{},{\"type\":\"video/mp4\",\"url\":\"http://127.0.0.1/999.mp4\"}],"
            + "\"240\":[{\"type\":\"video/mp4\",\"url\":\"http://127.0.0.1/240.mp4\"}]}";
    /**
     * Three items for the sheet. The string ends by closing files and adding a lang field inside
     * request, so the page strings close only request and the outer object.
     */
    private static final String PROGRESSIVE = "\"progressive\":["
            + "{\"quality\":\"1080p\",\"url\":\"http://127.0.0.1/a1080p.mp4\"},"
            + "{\"quality\":\"720p\",\"url\":\"http://127.0.0.1/a720p.mp4\"},"
            + "{\"quality\":\"360p\",\"url\":\"http://127.0.0.1/a360p.mp4\"}]},\"lang\":\"en\"";
    /**
     * Maps request paths to response bodies: /plain has a title but no items, /untitled has items
     * but no video object, and the two downloader pages differ only by poster_url.
     */
    private static final Map<String, String> PAGES = Map.of(
            "/video", page("{\"video\":{\"title\":\"Sunset clip\",\"duration\":9},\"request\":{\"files\":{" + PROGRESSIVE + "}}"),
            "/untitled", page("{\"request\":{\"files\":{" + PROGRESSIVE + "}}"),
            "/plain", page("{\"video\":{\"title\":\"Nothing here\",\"duration\":9}}"),
            "/downloader", "{\"title\":\"Clip\",\"poster_url\":\"http://127.0.0.1/poster.jpg\"," + QUALITIES + "}",
            "/downloader-noposter", "{\"title\":\"Clip\"," + QUALITIES + "}");

    private HttpServer server;

    private static String page(String config) {
        return "<html><body><script>var config = " + config + ";</script></body></html>";
    }

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which share reads back when it builds the link.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Unknown paths get an empty 200 response rather than an error.
            byte[] body = PAGES.getOrDefault(exchange.getRequestURI().getPath(), "").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Runs each AsyncTask's background work on the calling thread, so results are posted
        // before share idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private SearchActivityDataaa share(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT,
                "http://127.0.0.1:" + server.getAddress().getPort() + path);
        SearchActivityDataaa activity = Robolectric.buildActivity(SearchActivityDataaa.class, intent).setup().get();
        // Drains the main looper so the tasks' result callbacks have shown their dialogs before
        // the test inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static DownloadManager.Request enqueued(Context context, long id) {
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
    }

    private static RecyclerView resultList(Dialog sheet) {
        RecyclerView list = sheet.findViewById(R.id.recyclerDownloadSheetList);
        // Measuring and laying out the list creates its view holders, which
        // findViewHolderForAdapterPosition needs.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void downloadSheetListsEachQualityAndDownloadsTheChosenRow() {
        SearchActivityDataaa activity = share("/video");
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The latest dialog is the result sheet, not the preload sheet held in SheetViews, which
        // must be closed by now.
        assertTrue(sheet != SheetViews.dialog && sheet.isShowing());
        assertFalse(SheetViews.dialog.isShowing());
        assertEquals("Sunset clip", ((TextView) sheet.findViewById(R.id.tvTitleLayoutDownloadSheetList)).getText().toString());
        RecyclerView list = resultList(sheet);
        assertEquals(3, list.getAdapter().getItemCount());
        // Row order is not asserted, so the test reads whichever quality sits at position 1 and
        // checks the download against it.
        TextView row = (TextView) list.findViewHolderForAdapterPosition(1).itemView;
        String quality = row.getText().toString();
        assertTrue(Arrays.asList("1080p", "720p", "360p").contains(quality));
        row.performClick();
        // The first request is read back at id 0, and its URL and title follow from the clicked
        // row's item.
        DownloadManager.Request request = enqueued(activity, 0);
        assertEquals("http://127.0.0.1/a" + quality + ".mp4", shadowOf(request).getUri().toString());
        assertEquals(quality, shadowOf(request).getTitle());

        sheet.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the dismissal is processed, the callback reached through the adapter and its
        // listener holds no items.
        assertTrue(((DownloadSheetAdapter) list.getAdapter()).listener.callback.itemMap.isEmpty());
    }

    @Test
    public void untitledPageIsTitledWithTheDate() {
        share("/untitled");
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tvTitleLayoutDownloadSheetList);
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        // A page without a video title is titled with today's date as dd-MM-yyyy, followed by a
        // space and more text.
        assertTrue(title.getText().toString(), title.getText().toString().startsWith(today + " "));
    }

    @Test
    public void pageWithoutItemsClosesThePreloadSheetAndShowsNoQualities() {
        share("/plain");
        // Only the preload sheet was ever shown and it is now closed, and no AlertDialog appeared
        // for this page.
        assertEquals(List.of(SheetViews.dialog), ShadowDialog.getShownDialogs());
        assertFalse(SheetViews.dialog.isShowing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Collects the dialog's item labels as a set, since their order is not fixed.
     */
    private static HashSet<String> labels(AlertDialog dialog) {
        ListAdapter adapter = dialog.getListView().getAdapter();
        HashSet<String> labels = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(adapter.getItem(i).toString());
        }
        return labels;
    }

    @Test
    public void qualityListOffersTheKnownQualitiesAndDownloadsTheChosenOne() {
        SearchActivityDataaa activity = share("/downloader");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(new HashSet<>(List.of("720p HD", "360p", "144p")), labels(dialog));
        assertEquals("http://127.0.0.1/poster.jpg", activity.thumbnailUrl);
        // Finds where 360p landed, since the labels follow the map's iteration order.
        int chosen = 0;
        while (!dialog.getListView().getAdapter().getItem(chosen).equals("360p")) {
            chosen++;
        }
        shadowOf(dialog).clickOnItem(chosen);
        DownloadManager.Request request = enqueued(activity, 0);
        assertEquals("http://127.0.0.1/360.mp4", shadowOf(request).getUri().toString());
        // The quality dialog downloads under the page title, while the sheet uses the item's
        // quality as the title.
        assertEquals("Clip", shadowOf(request).getTitle());
    }

    @Test
    public void qualityListWithoutPosterStillOffersItsQualities() {
        SearchActivityDataaa activity = share("/downloader-noposter");
        assertEquals(3, labels(ShadowAlertDialog.getLatestAlertDialog()).size());
        // Without poster_url the thumbnail URL is expected to be empty, while the three qualities
        // are still offered.
        assertEquals("", activity.thumbnailUrl);
    }
}
