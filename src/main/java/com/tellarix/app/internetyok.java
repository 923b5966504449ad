/*
 * Lists pages saved for offline use and opens a chosen one from local storage. onCreate reads a
 * JSON list of string maps from default shared preferences under "key" and shows it through a
 * SimpleAdapter. It then drops every entry whose folder, named from its description text, is
 * missing under the app's external Android/data directory. A label shows how many entries remain,
 * and with none a dialog ends the process. Tapping a row checks its folder again and sends its
 * index.html to MainActivity as the "openURL" extra, or removes the row if the folder has gone.
 */
package com.tellarix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class internetyok extends AppCompatActivity {
    ListView lv;
    Type type;
    Gson gson;
    String arrayListString;
    /**
     * The adapter is built on this same list, so removing from it and calling notifyDataSetChanged
     * changes the rows shown; the click listener edits it too.
     */
    List aList;
    String folderNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internetyok);
        lv = findViewById(R.id.lv1);
        gson = new GsonBuilder().disableHtmlEscaping().create();
        // JSON array of string maps saved under "key", or null when absent; Gson's fromJson gives
        // null for null input, so the check below keeps the empty list and the screen shows zero
        // entries.
        arrayListString = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("key", null);
        HashMap<String, String> item = new HashMap<String, String>();
        ArrayList<HashMap<String, String>> kayit = new ArrayList<HashMap<String, String>>();

        type = new TypeToken<ArrayList<HashMap<String, String>>>() {
        }.getType();
        if (gson.fromJson(arrayListString, type) != null) {
            kayit = gson.fromJson(arrayListString, type);

        }
        aList = kayit;

        // Adding items to ListView
        String[] from = {"listview_image", "listview_title", "listview_discription"};
        // Map keys are bound in order to the three view ids, so the "listview_discription" value
        // lands in R.id.text, the view that both folder checks read.
        SimpleAdapter adapter = new SimpleAdapter(this, aList, R.layout.listview_activity, from, new int[]{R.id.listview_image, R.id.listview_item_title,
                R.id.text});

        PopupWindow pw = new PopupWindow(this);
        pw.setFocusable(true);


        MainActivity anasayfa = new MainActivity();
        // MainActivity is used only for its class's package name, com.tellarix.app, which forms
        // the folder path below.
        String paketadi = anasayfa.getClass().getPackage().getName();

        String dirPath = Environment
                .getExternalStorageDirectory().toString();

        lv.setAdapter(adapter);
        // Drop entries whose offline folder no longer exists
        for (int index1 = 0; index1 < lv.getAdapter().getCount(); index1++) {
            // Rows are built through getViewByPosition only to read their description text; see
            // that method for why none are on screen yet.
            View v = getViewByPosition(index1, lv);
            TextView st1 = v.findViewById(R.id.text);
            String urlem = st1.getText().toString();
            urlem = urlem.replaceAll("[^a-zA-Z0-9-_\\.]", "_");
            folderNames = folderNames + urlem;

            String folderPath = dirPath + "/Android/data/" + paketadi + "/" + urlem;
            File file = new File(folderPath);
            if (file.exists() && file.isDirectory()) {
            } else {
                aList.remove(adapter.getItem(index1));
                adapter.notifyDataSetChanged();
                // After a removal the next entry shifts into this index, so stepping back
                // re-checks the same position; the loop bound re-reads the shrinking count each
                // pass.
                index1--;
            }
        }
        TextView internetyokyazi = findViewById(R.id.internetyokyazi);
        internetyokyazi.setText(internetyokyazi.getText() + Integer.toString(lv.getAdapter().getCount()) + " adet çevrimdışı sayfa bulundu");
        // With no valid entries left, the dialog offers only one button, which quits.
        if(lv.getAdapter().getCount()<=0) {
            AlertDialog.Builder alertDialogBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
            } else {
                alertDialogBuilder = new AlertDialog.Builder(this);
            }
            alertDialogBuilder
                    .setTitle("Çıkış")
                    .setMessage("Çevrimdışı sayfa bulunamadı.Uygulama kapanacak.")
                    .setPositiveButton("Tamam",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, close
                            // current activity
                            finish();
                            // Ends the whole process with status 1, not only this activity.
                            System.exit(1);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                MainActivity anasayfa = new MainActivity();
                String paketadi = anasayfa.getClass().getPackage().getName();

                String dirPath = Environment
                        .getExternalStorageDirectory().toString();

                TextView st1 = view.findViewById(R.id.text);
                String line = st1.getText().toString();
                line = line.replaceAll("[^a-zA-Z0-9-_\\.]", "_");

                String folderPath = dirPath + "/Android/data/" + paketadi + "/" + line;
                File file = new File(folderPath);
                // The folder is checked again at tap time, since it may have been deleted after
                // the list was filtered.
                if (file.exists() && file.isDirectory()) {
                    String fileName = folderPath + "/" + "index.html";
                    Intent anasayfa2 = new Intent(internetyok.this,
                            MainActivity.class);
                    anasayfa2.putExtra("openURL", "file:///" + fileName);
                    startActivity(anasayfa2);
                    finish();
                } else {
                    Toast.makeText(internetyok.this, "Malesef çevrimdışı klasörü bulunamadı.", Toast.LENGTH_LONG).show();
                    // The entry leaves the adapter's list, as in the filter above, so no recycled
                    // row is hidden in its place.
                    aList.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns the on-screen child for a visible position, else a fresh row from adapter.getView
     * with no view to recycle. Before layout, as in onCreate, the list has no children, so last is
     * first minus one (0 and -1) and every position goes to the adapter.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
}
