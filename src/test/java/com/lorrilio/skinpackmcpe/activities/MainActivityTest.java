/*
 * Robolectric tests that start the app through its launcher intent and check the news list, the
 * connection toast and the music button. The feed test serves a two-item RSS body from a local
 * HttpServer on the port named in rss_url. waitFor then idles the main looper until the background
 * load has set an adapter or posted a toast. Each test reads only what the screen shows.
 */
package com.lorrilio.skinpackmcpe.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorrilio.skinpackmcpe.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The channel-level title must not appear in the list; only the two item titles are expected.
     */
    private static final String FEED = "<rss><channel><title>Feed</title>"
            + "<item><title>First news</title></item>"
            + "<item><title>Second news</title></item></channel></rss>";

    /** Starts the app from its launcher entry, as a phone does. */
    private static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Guards that the launcher entry really opens MainActivity before anything else is
        // checked.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Idles the main looper until the background load has delivered its result. */
    private static void waitFor(Activity activity, boolean list) throws InterruptedException {
        ListView news = (ListView) activity.findViewById(R.id.newsList);
        // Polls at most 100 times, 50 ms apart, so about 5 seconds. After that it returns anyway,
        // and the assertions that follow report the failure.
        for (int i = 0; i < 100 && (list ? news.getAdapter() == null : ShadowToast.getTextOfLatestToast() == null); i++) {
            Thread.sleep(50);
            shadowOf(activity.getMainLooper()).idle();
        }
    }

    @Test
    public void showsTheFeedsItemTitles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Bound to the port parsed from rss_url, so the app's own request reaches this server. A
        // backlog of 0 lets the system pick its default.
        HttpServer server = HttpServer.create(
                new InetSocketAddress(Uri.parse(context.getString(R.string.rss_url)).getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = FEED.getBytes("UTF-8");
                // The exact body length is sent, so the client reads a complete, fixed-length
                // response.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            Activity activity = launch();
            waitFor(activity, true);
            ListAdapter adapter = ((ListView) activity.findViewById(R.id.newsList)).getAdapter();
            assertEquals(2, adapter.getCount());
            assertEquals("First news", adapter.getItem(0));
            assertEquals("Second news", adapter.getItem(1));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails, which keeps
            // the other tests from hitting a leftover server.
            server.stop(0);
        }
    }

    @Test
    public void showsNoticeWhenNothingIsServed() throws Exception {
        // No server is started here, so the feed request gets no answer and the no_internet toast
        // is expected.
        Activity activity = launch();
        waitFor(activity, false);
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void musicButtonOpensThePlayer() {
        Activity activity = launch();
        activity.findViewById(R.id.musicButton).performClick();
        // Robolectric records the started intent instead of launching it, so the test checks the
        // target class only.
        assertEquals(MediaPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
