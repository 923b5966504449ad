/*
 * Checks the offline pages screen. The screen reads a JSON list of saved pages from the default
 * shared preferences and matches each entry against a folder on external storage. Rows appear only
 * for pages whose folder exists, and a tap opens that folder's index.html in MainActivity. A tap
 * on a folder gone since the list was built shows a toast and drops the row, and nothing saved
 * shows a closing dialog.
 */
package com.tellarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InternetyokTest {

    private static String page(String title, String address) {
        return "{\"listview_image\":\"\",\"listview_title\":\"" + title
                + "\",\"listview_discription\":\"" + address + "\"}";
    }

    private static File folder(String address) {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.tellarix.app/" + address.replaceAll("[^a-zA-Z0-9-_\\.]", "_"));
    }

    private internetyok open(String saved) {
        // commit writes synchronously, so the value is in place before onCreate reads it;
        // putString with null acts as a removal, which is how open(null) stands for nothing saved.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("key", saved).commit();
        return Robolectric.buildActivity(internetyok.class).setup().get();
    }

    @Test
    public void listsOnlySavedPagesWithAFolderAndOpensThem() {
        // mkdirs returns false if the folder is already there, so this also fails in that case.
        assertTrue(folder("https://site.example/a b").mkdirs());
        internetyok activity = open("[" + page("A", "https://site.example/a b") + ","
                + page("B", "https://site.example/b") + "]");
        ListView lv = activity.findViewById(R.id.lv1);
        assertEquals(1, lv.getAdapter().getCount());
        String heading = ((TextView) activity.findViewById(R.id.internetyokyazi)).getText().toString();
        assertTrue(heading, heading.endsWith("1 adet çevrimdışı sayfa bulundu"));

        shadowOf(lv).performItemClick(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("file:///" + folder("https://site.example/a b") + "/index.html",
                next.getStringExtra("openURL"));
    }

    @Test
    public void tapOnARemovedFolderDropsTheRow() {
        assertTrue(folder("https://site.example/c").mkdirs());
        internetyok activity = open("[" + page("C", "https://site.example/c") + "]");
        // Deleting after setup leaves the row in the list while its folder is gone, which is the
        // case the tap must handle.
        assertTrue(folder("https://site.example/c").delete());
        ListView lv = activity.findViewById(R.id.lv1);
        shadowOf(lv).performItemClick(0);
        assertEquals("Malesef çevrimdışı klasörü bulunamadı.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void nothingSavedShowsTheExitDialog() {
        open(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Çevrimdışı sayfa bulunamadı.Uygulama kapanacak.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
