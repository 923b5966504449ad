/*
 * Drives MainActivity under Robolectric, reading the loaded URL and the WebViewClient back from
 * the WebView's shadow. It covers both start paths: an openURL extra that skips the connection
 * check, and a launcher start that either loads the home page or hands over to the offline list.
 * It also covers the client's error handling and its rule for which links open the game screen.
 */
package com.tellarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private WebView web(MainActivity activity) {
        return activity.findViewById(R.id.anasayfaweb);
    }

    @Test
    public void loadsOpenUrlAndKeepsSavedPageLinks() {
        // With openURL set, the connectivity check is skipped entirely, so this passes whatever
        // the network state.
        MainActivity activity = start(new Intent().putExtra("openURL", "file:///sdcard/a/index.html"));
        WebView web = web(activity);
        assertEquals("file:///sdcard/a/index.html", shadowOf(web).getLastLoadedUrl());
        // A saved page has no host: its links load in place.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://oyun.example.org/1"));
    }

    @Test
    public void launcherWithoutConnectionOpensOfflineList() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network takes the offline branch; the activity then finishes, which
        // isFinishing reports.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        assertEquals(internetyok.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launcherWithConnectionLoadsHome() {
        // No network is set here, so this relies on the test environment's default network
        // reporting itself connected.
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        assertEquals(activity.getString(R.string.anasayfa), shadowOf(web(activity)).getLastLoadedUrl());
    }

    @Test
    public void loadErrorOpensDialogForMainActivity() {
        MainActivity activity = start(new Intent().putExtra("openURL", "https://www.example.com/a"));
        WebView web = web(activity);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "yok", "https://www.example.com/a");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(internetyokdialog.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.example.com/a", next.getStringExtra("url"));
        // The default of true makes a missing extra fail the check rather than pass it.
        assertFalse(next.getBooleanExtra("oyunactivity", true));
    }

    @Test
    public void linkToAnotherSiteOpensGameScreenAndSameSiteStays() {
        MainActivity activity = start(new Intent().putExtra("openURL", "https://www.example.com/oyunlar"));
        WebView web = web(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/diger"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(web, "https://oyun.example.org/1"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(oyunscreen.class.getName(), next.getComponent().getClassName());
        assertEquals("https://oyun.example.org/1", next.getStringExtra("url"));
        // resim carries the page the link was tapped on, which is the WebView's current URL, here
        // the openURL value.
        assertEquals("https://www.example.com/oyunlar", next.getStringExtra("resim"));
    }
}
