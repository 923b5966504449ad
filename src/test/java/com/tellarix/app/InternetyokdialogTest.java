/*
 * Checks that the offline dialog's refresh button sends the failed URL back to the screen named by
 * the oyunactivity extra: false reopens MainActivity under openURL, and true reopens oyunscreen
 * under url.
 */
package com.tellarix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InternetyokdialogTest {

    private Intent refresh(boolean oyunactivity) {
        internetyokdialog activity = Robolectric.buildActivity(internetyokdialog.class, new Intent()
                .putExtra("url", "https://site.example/x").putExtra("oyunactivity", oyunactivity))
                .setup().get();
        // Each call clicks and then reads the next started intent at once, so the two cases in the
        // test read separate intents.
        activity.findViewById(R.id.refreshbutton).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void refreshReopensTheScreenThatFailed() {
        Intent main = refresh(false);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://site.example/x", main.getStringExtra("openURL"));

        Intent oyun = refresh(true);
        assertEquals(oyunscreen.class.getName(), oyun.getComponent().getClassName());
        assertEquals("https://site.example/x", oyun.getStringExtra("url"));
    }
}
