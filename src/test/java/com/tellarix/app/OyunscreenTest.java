/*
 * Checks oyunscreen against a local HTTP server that serves an 8 by 8 PNG and a small HTML page
 * with an image and a name. One test covers the WebView setup, landscape orientation, link
 * handling and the error path to the offline dialog. The others start the shortcut task with a
 * resim page and read the launcher broadcasts it sends, including removal of the previous shortcut
 * by its stored name, and the acma extra that stops a shortcut from being made again.
 */
package com.tellarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OyunscreenTest {
    /**
     * The fragment is part of the expected URL, so the screen must load and pass on the URL with
     * it intact.
     */
    private static final String OYUN = "https://oyun.example.org/1#yatay";
    private HttpServer server;
    /**
     * Read by the page handler on each request, so changing it between runs changes the name the
     * second shortcut gets.
     */
    private String title = "Birinci";

    @Before
    public void serve() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port; base() reads the real one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/i.png", ex -> {
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.createContext("/sayfa", ex -> {
            byte[] body = ("<div class=\"appImg\"><img src=\"" + base() + "/i.png\"></div>"
                    + "<div class=\"flex flexColumn\"><div class=\"name\">" + title + "</div></div>")
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, before the next test binds its own.
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private oyunscreen open(Intent intent) {
        return Robolectric.buildActivity(oyunscreen.class, intent.putExtra("url", OYUN)).setup().get();
    }

    /** Waits for the Logo task: its download runs on a real thread, its end on the main looper. */
    private List<Intent> broadcastsAfterLogo(int count) throws InterruptedException {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // At most 200 rounds of 25 ms, about five seconds; if fewer broadcasts arrive, the list
        // comes back short and the caller's get fails.
        for (int i = 0; i < 200 && sent.size() < count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return sent;
    }

    @Test
    public void loadsUrlInLandscapeKeepsLinksAndSendsErrorsToDialog() {
        oyunscreen activity = open(new Intent());
        WebView web = activity.findViewById(R.id.oyunweb);
        assertEquals(OYUN, shadowOf(web).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The client claims a link to another site by returning true.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://baska.example.org/"));
        // Without a "resim" page no shortcut task starts, so no progress dialog opens.
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "yok", OYUN);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(internetyokdialog.class.getName(), next.getComponent().getClassName());
        assertEquals(OYUN, next.getStringExtra("url"));
        // The default of false makes a missing extra fail, so the dialog's refresh targets this
        // screen.
        assertTrue(next.getBooleanExtra("oyunactivity", false));
    }

    @Test
    public void shortcutIsMadeAndReplacesThePreviousOne() throws Exception {
        open(new Intent().putExtra("resim", base() + "/sayfa"));
        List<Intent> sent = broadcastsAfterLogo(2);
        // The install is the second broadcast of the first run.
        Intent add = sent.get(1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", add.getAction());
        assertEquals("Birinci", add.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent reopen = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(oyunscreen.class.getName(), reopen.getComponent().getClassName());
        assertEquals(OYUN, reopen.getStringExtra("url"));
        assertTrue(reopen.getBooleanExtra("acma", false));
        assertEquals("Birinci", PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication()).getString("appName", null));

        title = "İkinci";
        open(new Intent().putExtra("resim", base() + "/sayfa"));
        // Preferences persist within the test, so the second run sees Birinci as the stored name;
        // the count is cumulative across both runs.
        sent = broadcastsAfterLogo(4);
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(2).getAction());
        assertEquals("Birinci", sent.get(2).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals("İkinci", sent.get(3).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }

    @Test
    public void shortcutIsNotMadeAgainFromIt() throws Exception {
        open(new Intent().putExtra("resim", base() + "/sayfa").putExtra("acma", true));
        // A fixed wait and one idle leave room for a task to broadcast before the count is
        // checked; zero rules out both the removal and the install.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }
}
