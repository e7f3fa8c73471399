/*
 * Tests the push path. A c2dm RECEIVE broadcast must lead the app to start GcmIntentService, and
 * push runs that service's onHandleIntent by hand, then returns the single notification it posted.
 * The tests check the talkuser isnew flag, the isNew preference, the sound and vibrate settings
 * taken from setsound and setvib, the TalkList content intent, and that a push pulls the talk's
 * rows from the server into local tables.
 */
package wei.talktalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTestBase {

    /** Delivers a GCM message as the push service does and runs the work it hands on. */
    Notification push(String message) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
        idle();
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), work.getComponent().getClassName());
        // Robolectric records started services without running them. So the service is built here,
        // and onHandleIntent is called directly on the test thread.
        Robolectric.buildIntentService(GcmIntentService.class, work).create().get().onHandleIntent(work);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // A second push in the same test must still leave exactly one notification, so it replaces
        // the first.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    @Test
    public void aPushMarksItsTalkNewAndNotifiesWithSoundAsMoreSet() {
        sql("INSERT INTO talkuser (id, takeuserid, isnew, hostname, clientname) VALUES (1, 't1', 'n', 'Al', 'Bea')");
        prefs.edit().putString("setsound", "off").commit();
        Notification quiet = push("t1");
        assertEquals("y", rows("SELECT isnew FROM talkuser").get(0)[0]);
        assertEquals("y", prefs.getString("isNew", ""));
        assertEquals("New Message", quiet.extras.getString(Notification.EXTRA_TEXT));
        // With setsound off, the sound bit is clear but vibrate is set. With setsound on and
        // setvib off, the sound bit is in defaults and vibrate is null.
        assertEquals(0, quiet.defaults & Notification.DEFAULT_SOUND);
        assertNotNull(quiet.vibrate);
        assertEquals(TalkList.class.getName(),
                shadowOf(quiet.contentIntent).getSavedIntent().getComponent().getClassName());
        prefs.edit().putString("setsound", "on").putString("setvib", "off").commit();
        Notification loud = push("t1");
        assertEquals(Notification.DEFAULT_SOUND, loud.defaults & Notification.DEFAULT_SOUND);
        assertEquals(null, loud.vibrate);
    }

    @Test
    public void aPushSyncsItsTalkFromTheServerBeforeNotifying() throws Exception {
        users();
        newTalk("0", "1", "Hi there");
        sync(3);
        // The first sync supplies the takeuserid to push. After phone("B"), that push must bring
        // the talk's answer and one question_main row into the local tables.
        String takeuserid = rows("SELECT takeuserid FROM talkuser").get(0)[0];
        phone("B");
        push(takeuserid);
        assertEquals("y", rows("SELECT isnew FROM talkuser WHERE takeuserid=?", takeuserid).get(0)[0]);
        assertEquals("Hi there", rows("SELECT answer FROM question_detail").get(0)[0]);
        assertEquals(1, rows("SELECT hostquestion FROM question_main").size());
    }
}
