/*
 * Drives Menu end to end. Each test opens the activity, lets the server answers arrive, and checks
 * the dialogs, toasts, started activities and shared preferences that follow. messages collects
 * the message text of every alert dialog shown so far, in show order, so indexes 0 and 1 are the
 * first two alerts. versionChecked is also used by MenuStart as the point after which the start-up
 * dialogs are present.
 */
package wei.talktalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTestBase {

    /**
     * ProgressDialog is a subclass of AlertDialog, so it is left out explicitly. Dismissed dialogs
     * stay in the shown list, so this result only grows until ShadowDialog is reset. A null
     * message becomes the text "null".
     */
    static List<String> messages() {
        List<String> all = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
                all.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
            }
        }
        return all;
    }

    /** Waits until the version check's progress dialog is gone, so its answer has been handled. */
    static void versionChecked() throws Exception {
        // Polls until no progress dialog is showing. The idle call afterwards lets callers assert
        // on what the handled answer shows.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        idle();
    }

    @Test
    public void startsWithHowToAndNoticeAndSendsProfilelessUsersToProfile() throws Exception {
        Menu menu = open(Menu.class, null);
        versionChecked();
        assertEquals(text(R.string.how_to_menu), messages().get(0));
        assertTrue(messages().get(1).startsWith("因服務合約"));
        // Confirming every dialog is what sets menu_how to "y".
        okAll();
        assertEquals("y", prefs.getString("menu_how", ""));
        // Without a profile, both buttons only toast set_Profile and start nothing. The toast is
        // reset each round so the second button is not credited with the first one's toast.
        for (int id : new int[] {R.id.menu_talk, R.id.menu_log}) {
            ShadowToast.reset();
            menu.findViewById(id).performClick();
            assertEquals(text(R.string.set_Profile), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(menu).getNextStartedActivity());
        }
        menu.findViewById(R.id.menu_profile).performClick();
        follow(menu, Profile.class);
        menu.findViewById(R.id.menu_more).performClick();
        follow(menu, More.class);
        // A second open adds exactly one alert message, against the two of the first start.
        int shown = messages().size();
        open(Menu.class, null);
        assertEquals(shown + 1, messages().size());
        // Back goes straight to onKeyDown. Pressing the positive button of the dialog it raises
        // must finish Menu.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void offersTheUpdateOnlyWhenTheServerVersionIsHigher() throws Exception {
        // After serve(2) the update message shows, and its positive button opens the store page of
        // package wei.talktalk. After serve(1) the message does not show.
        serve(2);
        Menu menu = open(Menu.class, null);
        versionChecked();
        assertTrue(messages().contains(text(R.string.APP_Update)));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=wei.talktalk", shadowOf(menu).getNextStartedActivity().getDataString());
        // Clears the first run's dialogs, so the later contains check sees only the second open.
        ShadowDialog.reset();
        serve(1);
        open(Menu.class, null);
        versionChecked();
        assertFalse(messages().contains(text(R.string.APP_Update)));
    }

    @Test
    public void reportsRefuseTheLogFromThreeAndTheTalkAboveThree() throws Exception {
        // Three reports against this user bring its server count to 3, which Menu is expected to
        // store as Violation.
        String userid = register("Amy", "0", "3", "Hello");
        for (int i = 0; i < 3; i++) {
            post("question_delete", "takeuserid", "gone", "deluser", userid);
        }
        Menu menu = open(Menu.class, null);
        // At 3 the log button toasts Impeachment and starts nothing, but talk still opens
        // SelectTalk. After a fourth report the count is 4, and talk is refused too.
        waitUntil(() -> prefs.getString("Violation", "").equals("3"));
        menu.findViewById(R.id.menu_log).performClick();
        assertEquals(text(R.string.Impeachment), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
        menu.findViewById(R.id.menu_talk).performClick();
        follow(menu, SelectTalk.class);

        post("question_delete", "takeuserid", "gone", "deluser", userid);
        Menu again = open(Menu.class, null);
        waitUntil(() -> prefs.getString("Violation", "").equals("4"));
        ShadowToast.reset();
        again.findViewById(R.id.menu_talk).performClick();
        assertEquals(text(R.string.Impeachment), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aNewServerDateResetsTheAdCountAndTheSameDateLeavesIt() throws Exception {
        String today = LocalDate.now().toString();
        // The stored date of 2000-01-01 differs from the server's date, so the first open turns
        // ads_count from 2 into 6 and stores today's date. The second open sees the same date, so
        // a fresh 2 must stay 2. Nothing observable changes in that case, hence the fixed 1.5
        // second sleep instead of a wait.
        prefs.edit().putString("phoneDte", "2000-01-01").putInt("ads_count", 2).commit();
        open(Menu.class, null);
        waitUntil(() -> prefs.getString("phoneDte", "").equals(today));
        assertEquals(6, prefs.getInt("ads_count", 0));
        prefs.edit().putInt("ads_count", 2).commit();
        open(Menu.class, null);
        Thread.sleep(1500);
        idle();
        assertEquals(2, prefs.getInt("ads_count", 0));
    }
}
