/*
 * Robolectric tests that drive the app as a user does: it starts from its launcher intent, and its
 * requests reach a ClipServer on a free local port that serves 25 empty clip files from a
 * temporary folder. The helpers share the fields main and grid, which start and openScreen
 * refresh, so a test calls start first and then cell, title and play on the current grid. waitFor
 * turns asynchronous network and image loading into polls of the main looper. Each test covers one
 * path: switching screens, the feed layout with ads, paging, offline behaviour, playback and
 * download, and the local downloads list.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alvevio.fullscreeen.videostatus.Activity.VideoPlayerActivity;
import com.alvevio.fullscreeen.videostatus.Fragment.DownloadFragment;
import com.alvevio.fullscreeen.videostatus.Fragment.HomeFragment;
import com.alvevio.fullscreeen.videostatus.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/* What a user does with the app, run as a user does it: started from the launcher against the clip-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Static because serve stops the previous test's server before binding a new one, and StartApp
     * calls serve as well.
     */
    static HttpServer server;

    @Rule
    public TemporaryFolder clips = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();
    FragmentActivity main;
    RecyclerView grid;

    /* clip01 ... clip25, clip25 the newest: two pages, the second of 5 */
    @Before
    public void serve25Clips() throws IOException {
        for (int i = 1; i <= 25; i++) {
            // Each clip is one second newer than the one before, so clip25 sorts first and the
            // first page of 20 ends at clip06.
            clips.newFile(String.format("clip%02d.mp4", i)).setLastModified(1_000_000_000_000L + i * 1000L);
        }
        serve(clips.getRoot());
    }

    static void serve(File folder) throws IOException {
        if (server != null) {
            server.stop(0);
        }
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        server = ClipServer.start(0, folder);
        // With these JVM proxy properties, java.net http connections go to the local server
        // whatever host they name, clipserver.example included.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher activity is looked up rather than naming MainActivity, so the
        // test starts whatever activity the app starts with.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(main, intent).setup().get();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each running 20 ms of queued main-thread work and sleeping 10 ms of
        // real time for background threads; the final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    void start() throws Exception {
        main = (FragmentActivity) launch();
        grid = main.findViewById(R.id.recycleView);
    }

    /**
     * menuItem is the item id, 0 for Home or 1 for Downloads, as MainActivity adds them.
     */
    Object openScreen(int menuItem) {
        shadowOf(main).clickMenuItem(menuItem);
        // The fragment transaction commits asynchronously, so the looper runs before the new
        // fragment's grid is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        grid = main.findViewById(R.id.recycleView);
        return main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    void startOnFeed() throws Exception {
        start();
        // 22 cells: the first page's 20 clips plus two ad cells.
        waitFor(() -> grid.getAdapter().getItemCount() == 22);
    }

    View cell(int position) throws Exception {
        // The grid is scrolled first because RecyclerView only binds holders for positions it has
        // laid out.
        grid.scrollToPosition(position);
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    String title(View cell) {
        return ((TextView) cell.findViewById(R.id.tvTitle)).getText().toString();
    }

    /* taps the cell and starts the player as asked */
    Activity play(View cell) {
        cell.performClick();
        // Robolectric records the started intent instead of launching it, so the player is built
        // from that intent by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void launcherOpensHomeGridAndSwitchesScreens() throws Exception {
        start();
        assertEquals(main.getString(R.string.app_name), main.getTitle());
        waitFor(() -> grid.getChildCount() > 0);
        assertTrue(openScreen(1) instanceof DownloadFragment);
        assertTrue(openScreen(0) instanceof HomeFragment);
    }

    @Test
    public void feedShowsNewestClipsWithAdsAfterTheTenthAndAtTwentyOne() throws Exception {
        startOnFeed();
        // The latest dialog is expected to be the loader, already dismissed once the page has
        // arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        View first = cell(0);
        assertEquals("clip25", title(first));
        // Expects the cell's progress bar to be gone once its thumbnail has loaded.
        waitFor(() -> first.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Position 10 holds an ad, so position 11 is the eleventh clip, clip15.
        assertEquals("clip15", title(cell(11)));
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.llBanner)).getChildCount());

        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // Ads are expected to span both grid columns at 10 and 21 and to hold one native ad view
        // each.
        for (int ad : new int[] {10, 21}) {
            assertEquals(2, layout.getSpanSizeLookup().getSpanSize(ad));
            assertEquals(1, ((LinearLayout) cell(ad).findViewById(R.id.linearNative)).getChildCount());
        }
    }

    @Test
    public void scrollingAppendsNextPageUntilTheLast() throws Exception {
        startOnFeed();
        int[] inserted = new int[2];
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
                inserted[1] = itemCount;
            }
        });
        // Bringing position 19 on screen is expected to fetch page 2, whose five clips are
        // inserted at 22, giving 27 items.
        cell(19);
        waitFor(() -> grid.getAdapter().getItemCount() == 27);
        assertArrayEquals(new int[] {22, 5}, inserted);
        assertEquals("clip05", title(cell(22)));
        assertEquals("clip01", title(cell(26)));

        // After the last page no new loader may open, even when the bottom is reached again at 24.
        Dialog lastLoader = ShadowDialog.getLatestDialog();
        cell(0);
        cell(24);
        assertSame(lastLoader, ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineShowsToastAndAsksNothing() throws Exception {
        // A null active network makes Utils.isOnline return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        assertEquals("Please Connect to Internet.", ShadowToast.getTextOfLatestToast());
        // No loader dialog is expected, which means no request was started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tappingACardPlaysItsClipFullScreenAndDownloadsItIntoTheAppFolder() throws Exception {
        startOnFeed();
        // Cell 1 holds the second-newest clip, clip24.
        Activity player = play(cell(1));
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        // The URL from the feed is played as given; only the proxy settings route it to the local
        // server.
        assertEquals("http://clipserver.example/clip24.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("clip24", ((TextView) player.findViewById(R.id.tvName)).getText().toString());

        player.findViewById(R.id.btnDownload).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("http://clipserver.example/clip24.mp4", request.getUri().toString());
        // Expects the request to target the public Downloads folder, in a subfolder named after
        // the app, as VideoPlayerActivity sets it.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/"
                + app.getString(R.string.app_name) + "/clip24.mp4", request.getDestination().getPath());
    }

    @Test
    public void downloadsScreenListsTheFolderByNameWithoutItsExtensionAndPlaysLocally() throws Exception {
        // Creates the Download/<app name> folder in external storage that the Downloads screen is
        // expected to read.
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/" + app.getString(R.string.app_name));
        folder.mkdirs();
        new File(folder, "Sea.side.mp4").createNewFile();
        start();
        openScreen(1);
        View cell = cell(0);
        // Only the last extension is removed from the file name.
        assertEquals("Sea.side", title(cell));
        Activity player = play(cell);
        assertEquals(new File(folder, "Sea.side.mp4").toURI().toString(), player.getIntent().getStringExtra("videoPath"));
        // A file URI does not start with http, so the player hides the download button.
        assertEquals(View.GONE, player.findViewById(R.id.btnDownload).getVisibility());
    }

    @Test
    public void missingFolderGivesAnEmptyGrid() throws Exception {
        start();
        openScreen(1);
        // With no folder, the Downloads screen is expected to show no cells.
        assertEquals(0, grid.getAdapter().getItemCount());
    }
}
