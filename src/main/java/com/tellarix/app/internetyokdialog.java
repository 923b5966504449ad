/*
 * Full-screen, title-less retry screen shown after a page fails to load. It reads the failed "url"
 * and the "oyunactivity" flag from the launching intent. Tapping the refresh image reopens that
 * URL in MainActivity as the "openURL" extra when the flag is false, or in oyunscreen as the "url"
 * extra otherwise, and closes this screen.
 */
package com.tellarix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class internetyokdialog extends AppCompatActivity {
    String arrayListString;
    Boolean oyunaktivite;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.internetyokdialog);

        Intent i = new Intent(getIntent());
        final Bundle b = i.getExtras();
        // getBoolean gives false when the extra is missing, so such callers go back to
        // MainActivity.
        oyunaktivite = b.getBoolean("oyunactivity");
        final String url = b.getString("url");

        ImageView im = findViewById(R.id.refreshbutton);
        im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (oyunaktivite==false) {
                    Intent intent = new Intent(internetyokdialog.this, MainActivity.class);
                    intent.putExtra("openURL", url);
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent = new Intent(internetyokdialog.this, oyunscreen.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    finish();

                }
            }
        });
    }
}
