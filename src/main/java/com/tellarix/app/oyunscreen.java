/*
 * Plays a web game full screen in a WebView and, on a normal launch, puts a home-screen shortcut
 * to it on the launcher. onCreate loads the "url" extra with JavaScript, DOM storage and the app
 * cache on, and a load error hands the current URL to internetyokdialog, which can send it back
 * here. When the "acma" flag is false and a "resim" page URL is given, the Logo task scrapes that
 * page for an icon and name off the UI thread. createShortcutOfApp then broadcasts the launcher's
 * install intent. That shortcut relaunches this activity with "acma" true, so opening from it
 * builds no further shortcut.
 */
package com.tellarix.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class oyunscreen extends AppCompatActivity{
    String s;
    String resimsayfa;
    ProgressDialog mProgressDialog;
    Boolean acma;

    SharedPreferences appPreferences;
    Boolean isAppInstalled = false;
    /**
     * Starts true and is only ever set to true, so each createShortcutOfApp call takes the branch
     * that removes the old shortcut and adds a new one.
     */
    Boolean shortcutReinstall = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Hides the navigation and status bars; the sticky immersive flag lets a swipe show them
        // briefly before they hide again. onResume reapplies the same flags.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        setContentView(R.layout.oyunscreenlayout);

        Intent i = new Intent(getIntent());
        final Bundle b = i.getExtras();
        s = b.getString("url");
        resimsayfa = b.getString("resim");

        acma = b.getBoolean("acma");
        // A "#yatay" marker anywhere in the URL, as in "game.html#yatay", locks the screen to
        // landscape.
        if(s.indexOf("#yatay")>=0 ){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        final WebView oyun = findViewById(R.id.oyunweb);
        final WebSettings ayarlar = oyun.getSettings();
        oyun.getSettings().setJavaScriptEnabled(true);
        oyun.setWebChromeClient(new WebChromeClient());
        oyun.setWebViewClient(new WebViewClient() {
            // view.getUrl() is the page the WebView was on, and oyunactivity true makes the retry
            // screen reopen it here rather than in MainActivity.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Handle the error
                Intent dialogIntent = new Intent(oyunscreen.this, internetyokdialog.class);
                dialogIntent.putExtra("url", view.getUrl());
                dialogIntent.putExtra("oyunactivity",true);
                startActivity(dialogIntent);
                finish();
            }
            // Returning true cancels every navigation the page starts, so links stay on the loaded
            // game; the loadUrl call below is not routed through this method.
            public boolean shouldOverrideUrlLoading(WebView web,String url){return true;}
        });

        // Together with the wide viewport, the page is laid out at its own width and zoomed out to
        // fit the screen.
        ayarlar.setLoadWithOverviewMode(true);

        ayarlar.setUseWideViewPort(true);

        ayarlar.setSupportZoom(true);
        ayarlar.setBuiltInZoomControls(false);
        ayarlar.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ayarlar.setDomStorageEnabled(true);
        oyun.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        oyun.setScrollbarFadingEnabled(true);
        // Pages are cached in the app's cache directory; LOAD_DEFAULT uses cached copies while
        // they are still valid.
        String cacheDirPath = getCacheDir().getPath();
        oyun.getSettings().setAppCachePath(cacheDirPath);
        oyun.getSettings().setAppCacheEnabled(true);
        oyun.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        oyun.loadUrl(s);
        if(!acma){
            // Only a game opened from a page has one to take the shortcut's icon and title from.
            if (resimsayfa != null) {
                new Logo().execute();
            }
        }

    }

    /**
     * Called from Logo.onPostExecute on the UI thread with the scraped icon and name. The stored
     * language defaults to the current one, so the two differ only after the device language
     * changes.
     */
    private void createShortcutOfApp(Bitmap bitmap, String name) {
        appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        isAppInstalled = appPreferences.getBoolean("isAppInstalled", false);
        String currentLanguage = Locale.getDefault().getDisplayLanguage();
        String previousSetLanguage = (appPreferences.getString("phoneLanguage", Locale.getDefault().getDisplayLanguage()));
        if (!previousSetLanguage.equals(currentLanguage)) {
            shortcutReinstall = true;
        }
        if (isAppInstalled && !shortcutReinstall) {
            Toast.makeText(this, "Oyun kısayolu oluşturuldu.", Toast.LENGTH_LONG).show();
        } else {
            Intent HomeScreenShortCut = new Intent(getApplicationContext(), oyunscreen.class);
            HomeScreenShortCut.setAction(Intent.ACTION_MAIN);
            // Extra that launchers read as a request not to add a second shortcut with the same
            // name.
            HomeScreenShortCut.putExtra("duplicate", false);
            HomeScreenShortCut.putExtra("url", s);
            HomeScreenShortCut.putExtra("acma", true);

            // Removal matches by the name saved last time, or the app_name string if none was
            // saved, along with the same relaunch intent.
            if (shortcutReinstall) {
                Intent removeIntent = new Intent();
                removeIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, HomeScreenShortCut);
                String prevAppName = appPreferences.getString("appName", getString(R.string.app_name));
                removeIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, prevAppName);
                removeIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
                getApplicationContext().sendBroadcast(removeIntent);
            }

            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, HomeScreenShortCut);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            // Scaled to 72 by 72 pixels, with filtering, for the launcher icon.
            Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, 72, 72, true);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap2);
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            getApplicationContext().sendBroadcast(addIntent);

            // commit writes synchronously, so the next call sees the new name and language.
            SharedPreferences.Editor editor = appPreferences.edit();
            editor.putBoolean("isAppInstalled", true);
            editor.putString("phoneLanguage", currentLanguage);
            editor.putString("appName", name);
            editor.commit();
        }
    }

    public String getDomainName(String url) throws URISyntaxException {
        URI uri = new URI(url);
        String domain = uri.getHost();
        if (domain.startsWith("www.")) {
            domain = domain.substring(4);
        }
        return domain;
    }
    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground fetches over the
     * network, and onPostExecute builds the shortcut and closes the dialog.
     */
    private class Logo extends AsyncTask<Void, Void, Void> {
        String titles;
        Bitmap bitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(oyunscreen.this);
            // Set progressdialog title
            mProgressDialog.setTitle("İkon oluşturuluyor...");
            // Set progressdialog message
            mProgressDialog.setMessage("Bekleyin...");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Connect to the Website URL
                org.jsoup.nodes.Document document = Jsoup.connect(resimsayfa).get();



                // [class=...] matches the whole attribute value exactly, so a div with any extra
                // class is not selected.
                Elements img = document.select("div[class=appImg] img[src]");

                Elements title = document.select("div[class=flex flexColumn] div[class=name]");

                // attr takes the first matched img with a src, and "abs:" resolves it against the
                // page URL. If no img matched, building the URL throws MalformedURLException, an
                // IOException, which is caught below with bitmap left null.
                String imgSrc = img.attr("abs:src");
                InputStream input = new java.net.URL(imgSrc)
                        .openStream();
                // decodeStream returns null for data it cannot decode, which also means no
                // shortcut is made.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                // text() joins the text of all matched name divs with spaces.
                titles = title.text();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

            // Runs on the UI thread after the download, then closes the progress dialog opened in
            // onPreExecute. A failed download leaves no icon, and then no shortcut is made.
            if (bitmap != null) {
                createShortcutOfApp(bitmap, titles);
            }
            // Close progressdialog
            mProgressDialog.dismiss();
        }

        public void CreateShortCut(Context context, String ShortCutName, Bitmap bitmap) {
            Intent shortcutintent = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");

            shortcutintent.putExtra("url", s);
            shortcutintent.putExtra("acma", "true");
            shortcutintent.putExtra("duplicate", false);

            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ShortCutName);
            Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, 72, 72, true);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap2);
            shortcutintent
                    .putExtra(
                            Intent.EXTRA_SHORTCUT_INTENT,
                            new Intent(context.getApplicationContext(),
                                    oyunscreen.class));


            context.sendBroadcast(shortcutintent);
        }
    }
    /**
     * Reapplies the immersive flags each time the activity returns to the foreground.
     */
    public void onResume() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        super.onResume();
    }
}
