/*
 * Checks screens that work mostly from preferences and the SQLite tables, with no registered
 * users. It covers country choice, search options, settings and mail subjects, the talk list and
 * its rating prompt, the talk view, the group chat's JavaScript bridge and the delete list. Tests
 * insert rows directly with sql and read them back with rows to compare with what each screen
 * draws or stores.
 */
package wei.talktalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Screens that work from the local state alone: preferences and the SQLite tables. */
public class LocalScreensTest extends AppTestBase {

    /**
     * The row's id is the length of takeuserid, so calls within one test need takeuserids of
     * different lengths. For example, "t1" gets id 2 and "t22" gets id 3.
     */
    void conversation(String takeuserid, String isnew, String host, String client) {
        sql("INSERT INTO talkuser (id, takeuserid, userid, otherid, isnew, hostname, clientname) VALUES (?,?,?,?,?,?,?)",
                takeuserid.length(), takeuserid, "u1", "u2", isnew, host, client);
    }

    @Test
    public void countryStoresItsNumberAndName() throws Exception {
        Country country = open(Country.class, null);
        ListView list = country.findViewById(R.id.country_list);
        // Row 5 stores countrynum "4" and row 1 stores "1", so a row's position and its stored
        // number need not match. The list still takes a second tap after Profile has been started.
        assertEquals(7, list.getAdapter().getCount());
        list.performItemClick(null, 5, 5);
        assertEquals("4", prefs.getString("countrynum", ""));
        assertEquals("香港", prefs.getString("country", ""));
        follow(country, Profile.class);
        list.performItemClick(null, 1, 1);
        assertEquals("1", prefs.getString("countrynum", ""));
        assertEquals("日本", prefs.getString("country", ""));
    }

    @Test
    public void searchHandsItsChoiceToNewTalk() {
        Search search = open(Search.class, null);
        // touch sends only ACTION_DOWN, and these options react to it. Boy with domestic reach
        // NewTalk as "1","1", and girl with foreign as "0","0".
        touch(search.findViewById(R.id.search_boy));
        touch(search.findViewById(R.id.search_domestic));
        search.findViewById(R.id.search_submit).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(NewTalk.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("sendgender"));
        assertEquals("1", next.getStringExtra("sendcontury"));
        touch(search.findViewById(R.id.search_girl));
        touch(search.findViewById(R.id.search_foreign));
        search.findViewById(R.id.search_submit).performClick();
        next = shadowOf(search).getNextStartedActivity();
        assertEquals("0", next.getStringExtra("sendgender"));
        assertEquals("0", next.getStringExtra("sendcontury"));
    }

    @Test
    public void moreStoresSwitchesAndMailsEachSubject() {
        // Sound starts on, and each toggle stores "on" or "off". A new More screen reads these
        // back, so sound is on again after two taps and vibration stays off. Each contact button
        // starts an intent with its own subject, and button3 opens the how-to dialog.
        More more = open(More.class, null);
        ToggleButton sound = more.findViewById(R.id.more_sound);
        assertTrue(sound.isChecked());
        sound.performClick();
        assertEquals("off", prefs.getString("setsound", ""));
        more.findViewById(R.id.more_vib).performClick();
        assertEquals("off", prefs.getString("setvib", ""));
        sound.performClick();
        assertEquals("on", prefs.getString("setsound", ""));
        int[] buttons = {R.id.more_bug, R.id.more_suggest, R.id.more_cooperation, R.id.more_topic};
        String[] subjects = {"contact_bug", "contact_suggest", "contact_cooperation", "contact_topic"};
        for (int i = 0; i < buttons.length; i++) {
            more.findViewById(buttons[i]).performClick();
            assertEquals(subjects[i], shadowOf(more).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
        }
        more.findViewById(R.id.button3).performClick();
        assertEquals(text(R.string.how_to_talkcontent), shadowOf(dialog()).getMessage());
        More again = open(More.class, null);
        assertTrue(((ToggleButton) again.findViewById(R.id.more_sound)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.more_vib)).isChecked());
    }

    @Test
    public void talkListShowsNewFirstAndATapOpensTheTalk() throws Exception {
        // The row flagged "y" is listed first as New even though it was inserted second. Tapping
        // it sets isnew to "n" before TalkContent opens with that takeuserid.
        conversation("t1", "n", "Amy", "Bob");
        conversation("t22", "y", "Cat", "Dan");
        TalkList list = open(TalkList.class, null);
        ListView rows = list.findViewById(R.id.talklist_list);
        assertEquals("Cat => Dan", cell(rows, 0, "listtwo_host"));
        assertEquals("New", cell(rows, 0, "listtwo_isnew"));
        assertEquals("Amy => Bob", cell(rows, 1, "listtwo_host"));
        assertEquals("", cell(rows, 1, "listtwo_isnew"));
        rows.performItemClick(null, 0, 0);
        assertEquals("n", rows("SELECT isnew FROM talkuser WHERE takeuserid='t22'").get(0)[0]);
        TalkContent talk = follow(list, TalkContent.class);
        assertEquals("t22", talk.getIntent().getStringExtra("takeuserid"));
    }

    @Test
    public void talkListAsksForARatingEveryFifthSend() {
        // Counts of 5 and 10 both bring up the rating prompt after the First_find toast. The
        // negative button resets senNumber to 0. The positive button stores assessment2 "y" and
        // opens a link naming the app's package, and after that a later open shows no prompt.
        prefs.edit().putInt("senNumber", 5).commit();
        TalkList list = open(TalkList.class, null);
        assertEquals(text(R.string.First_find), ShadowToast.getTextOfLatestToast());
        assertEquals(text(R.string.assessment2), shadowOf(dialog()).getMessage());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, prefs.getInt("senNumber", -1));
        prefs.edit().putInt("senNumber", 10).commit();
        list = open(TalkList.class, null);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("y", prefs.getString("assessment2", ""));
        assertTrue(shadowOf(list).getNextStartedActivity().getDataString().contains("wei.talktalk"));
        open(TalkList.class, null);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void talkContentShowsTheTalkPollsItAndLoadsHistoryAtTheTop() throws Exception {
        conversation("t1", "y", "Amy", "Bob");
        // Builds one talk with a question at 10:00 and 39 lines from 10:02 to 10:40. Even ids come
        // from host Amy (type h) and odd ids from Bob (type c).
        sql("INSERT INTO question_main (id, takeuserid, mainid, hostquestion, credatetime) VALUES (1,'t1','m1','Tea or coffee?','2026-12-01 10:00:00')");
        for (int i = 2; i <= 40; i++) {
            sql("INSERT INTO question_detail (id, mainid, answer, type, credatetime) VALUES (?,?,?,?,?)",
                    i, "m1", "line" + i, i % 2 == 0 ? "h" : "c", String.format("2026-12-01 10:%02d:00", i));
        }
        Bundle extras = new Bundle();
        extras.putString("userid", "u1");
        extras.putString("otherid", "u2");
        extras.putString("hostname", "Amy");
        extras.putString("clientname", "Bob");
        extras.putString("takeuserid", "t1");
        TalkContent talk = open(TalkContent.class, extras);
        okAll();
        LinearLayout shown = talk.findViewById(R.id.talkcontent_select);
        String text = shown(shown);
        // Only the newest 30 lines show at first, each as name, colon, text, seven spaces and
        // month-day time. The question is not among them, and opening the talk clears its New
        // flag.
        assertEquals(30, text.split("\n").length);
        assertTrue(text.endsWith("Bob:line39       12-01 10:39\nAmy:line40       12-01 10:40\n"));
        assertFalse(text.contains("Tea or coffee?"));
        assertEquals("n", rows("SELECT isnew FROM talkuser").get(0)[0]);

        sql("INSERT INTO question_detail (id, mainid, answer, type, credatetime) VALUES (41,'m1','late','c','2026-12-01 10:41:00')");
        // A row inserted after opening appears within one second of looper time, which shows that
        // the screen re-reads the table on a timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(shown).endsWith("Bob:late       12-01 10:41\n"));

        MyScrollView scroll = talk.findViewById(R.id.talkcontent_sl);
        // Scrolling down and back to 0 fires onTop, which loads the older lines: the question, its
        // 39 lines and the late one make 41, with the question first. These history lines put " :
        // " between name and text.
        scroll.scrollTo(0, 200);
        scroll.scrollTo(0, 0);
        waitUntil(() -> shown(shown).startsWith("Tea or coffee?"));
        String all = shown(shown);
        assertEquals(41, all.split("\n").length);
        assertTrue(all.startsWith("Tea or coffee?       12-01 10:00\nAmy :  line2"));

        // Item 34 of the emoticon list is appended to the typed text, giving "ok Orz". New
        // question passes takeuserid, plus the user id as mainuserid, to TalkChange. With the
        // server stopped, confirming the delete shows the connection toast.
        talk.findViewById(R.id.talkcontent_submit).performClick();
        assertEquals(text(R.string.Please_enter_contents), ShadowToast.getTextOfLatestToast());
        type(talk.findViewById(R.id.talkcontent_return), "ok ");
        talk.findViewById(R.id.talkcontent_phiz).performClick();
        dialog().getListView().performItemClick(null, 34, 34);
        assertEquals("ok Orz", ((TextView) talk.findViewById(R.id.talkcontent_return)).getText().toString());
        talk.findViewById(R.id.talkcontent_new).performClick();
        TalkChange change = follow(talk, TalkChange.class);
        assertEquals("t1", change.getIntent().getStringExtra("takeuserid"));
        assertEquals("u1", change.getIntent().getStringExtra("mainuserid"));
        waitUntil(() -> ((TextView) change.findViewById(R.id.talkchange_question)).getText().length() > 0);
        server.stop();
        talk.findViewById(R.id.talkcontent_del).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        waitForToast(text(R.string.Unable_to_connect));
    }

    @Test
    public void groupChatBridgeGivesTheNameAndTakesAdPoints() throws Exception {
        // The bridge returns the name with the gender-0 mark and the remaining ad points. Starting
        // from 1, two adsClick calls leave 0 and show the click_ads dialog. Tapping the banner's
        // first child sets the points to 6, roomfull shows a toast, and the dicconnect dialog
        // leads back to Menu.
        prefs.edit().putString("name", "Amy").putString("gender", "0").putInt("ads_count", 1).commit();
        GroupChat chat = open(GroupChat.class, null);
        WebView web = chat.findViewById(R.id.webViewChat);
        GroupChat.JSBind bridge = (GroupChat.JSBind) shadowOf(web).getJavascriptInterface("Android");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
        assertEquals("(❛◡❛✿)Amy", bridge.UserName());
        assertEquals(1, bridge.talkPoint());
        bridge.adsClick();
        bridge.adsClick();
        assertEquals(0, prefs.getInt("ads_count", -1));
        assertEquals(0, bridge.talkPoint());
        assertEquals(text(R.string.click_ads), shadowOf(dialog()).getMessage());
        bridge.roomfull();
        assertEquals(text(R.string.The_number_of_full), ShadowToast.getTextOfLatestToast());
        ((LinearLayout) chat.findViewById(R.id.main_ll1)).getChildAt(0).performClick();
        assertEquals(6, prefs.getInt("ads_count", -1));
        bridge.dicconnect();
        press(AlertDialog.BUTTON_POSITIVE);
        follow(chat, Menu.class);
    }

    @Test
    public void talkListDelOpensOnTheListAndBackLeadsToMenu() throws Exception {
        // The delete screen shows its list without starting anything, and the back key leads to
        // Menu.
        TalkListDel del = open(TalkListDel.class, null);
        assertTrue(del.findViewById(R.id.talklist_list) instanceof ListView);
        assertNull(shadowOf(del).getNextStartedActivity());
        del.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        follow(del, Menu.class);
    }
}
