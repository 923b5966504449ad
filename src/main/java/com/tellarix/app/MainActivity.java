package com.tellarix.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Shows the address passed as "openURL", or the anasayfa page string when there is none.
 */
public class MainActivity extends AppCompatActivity {
    String s;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The offline list and the dialog's refresh both set "openURL"; only a start without it
        // checks the connection.
        s = getIntent().getStringExtra("openURL");
        // Started from the launcher: without a connection the offline pages list takes over.
        if (s == null) {
            ConnectivityManager baglanti = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ag = baglanti.getActiveNetworkInfo();
            if (ag == null || !ag.isConnected()) {
                startActivity(new Intent(this, internetyok.class));
                // Finishing leaves no empty screen under the offline list.
                finish();
                return;
            }
            s = getString(R.string.anasayfa);
        }
        final WebView web = findViewById(R.id.anasayfaweb);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            // A load error hands the page to the offline dialog with oyunactivity false, so its
            // refresh button reopens this screen.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Intent dialogIntent = new Intent(MainActivity.this, internetyokdialog.class);
                dialogIntent.putExtra("url", failingUrl);
                dialogIntent.putExtra("oyunactivity", false);
                startActivity(dialogIntent);
                finish();
            }
            // A link to another site is a game: it opens full screen, with the page it was tapped
            // on as the one its shortcut's icon and title come from. A saved page has no host.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String sayfa = view.getUrl();
                try {
                    oyunscreen oyun = new oyunscreen();
                    if (new URI(url).getHost() == null || new URI(sayfa).getHost() == null
                            || oyun.getDomainName(url).equals(oyun.getDomainName(sayfa))) {
                        return false;
                    }
                } catch (URISyntaxException e) {
                    // An address that cannot be parsed is left to load in place.
                    return false;
                }
                Intent oyunac = new Intent(MainActivity.this, oyunscreen.class);
                oyunac.putExtra("url", url);
                oyunac.putExtra("resim", sayfa);
                startActivity(oyunac);
                // True stops the WebView from loading the link, so this page stays as it was.
                return true;
            }
        });
        web.loadUrl(s);
    }
}
