/*
 * Runs whole conversations between Al and Bea, who are registered on separate phones that one
 * emulated device switches between. All traffic goes through the test server on 127.0.0.1. Each
 * test checks both what the screens draw and what the local talk tables hold after a sync.
 */
package wei.talktalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Two users, A and B, each on their own phone, talking through the server. */
public class ConversationTest extends AppTestBase {
    /**
     * Opens TalkList and checks that the row is the unread talk Al started with Bea. It then taps
     * the row, follows into TalkContent and closes any dialogs that opened.
     */
    TalkContent openTalk(int row) throws Exception {
        TalkList list = open(TalkList.class, null);
        ListView rows = list.findViewById(R.id.talklist_list);
        assertEquals("Al => Bea", cell(rows, row, "listtwo_host"));
        assertEquals("New", cell(rows, row, "listtwo_isnew"));
        rows.performItemClick(null, row, row);
        TalkContent talk = follow(list, TalkContent.class);
        okAll();
        return talk;
    }

    /**
     * Each try advances the main looper clock by half a second so TalkContent's timed refresh can
     * run, until the drawn lines contain the text.
     */
    static void waitShown(TalkContent talk, String part) throws Exception {
        LinearLayout shown = talk.findViewById(R.id.talkcontent_select);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shown(shown).contains(part);
        });
    }

    /**
     * No users are registered here. The screen still loads a question for a boy abroad, shares it
     * as plain text and refuses an empty answer. Once the server is stopped, asking for a new
     * question shows the connection toast.
     */
    @Test
    public void newTalkSharesItsQuestionRefusesAnEmptyAnswerAndToastsWithoutServer() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("sendgender", "1");
        extras.putString("sendcontury", "0");
        NewTalk talk = open(NewTalk.class, extras);
        okAll();
        assertEquals("Looking for a boy", ((TextView) talk.findViewById(R.id.newtalk_imgTV)).getText().toString());
        TextView question = talk.findViewById(R.id.newtalk_question);
        waitUntil(() -> question.getText().length() > 0);
        talk.findViewById(R.id.newtalk_share).performClick();
        Intent share = shadowOf(talk).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(question.getText().toString(), share.getStringExtra(Intent.EXTRA_TEXT));
        talk.findViewById(R.id.newtalk_submit).performClick();
        assertEquals(text(R.string.Please_enter_contents), ShadowToast.getTextOfLatestToast());
        server.stop();
        talk.findViewById(R.id.newtalk_again).performClick();
        waitForToast(text(R.string.Unable_to_connect));
    }

    @Test
    public void aNewTalkReachesTheStrangerAndBothSidesGoOnTalking() throws Exception {
        users();
        // Al asks for a girl in his own country, and Bea is the only such user, so she receives
        // his answer.
        newTalk("0", "1", "Coffee!");
        // sync counts talkuser, question_main and question_detail rows together, so 3 here is the
        // talk, its question and Al's answer.
        sync(3);
        TalkContent talk = openTalk(0);
        waitShown(talk, rows("SELECT hostquestion FROM question_main").get(0)[0]);
        waitShown(talk, "Al:Coffee!");
        TextView reply = talk.findViewById(R.id.talkcontent_return);
        type(reply, "Tea?");
        talk.findViewById(R.id.talkcontent_submit).performClick();
        // The input field is cleared after the reply is sent, so an empty field means it went
        // through.
        waitUntil(() -> reply.getText().length() == 0);
        waitShown(talk, "Tea?");
        // senNumber counts sends from this phone: the first answer plus this reply give 2.
        assertEquals(2, prefs.getInt("senNumber", 0));

        phone("B");
        sync(4);
        talk = openTalk(0);
        waitShown(talk, "Al:Tea?");
        // Bea swaps in a fresh question through TalkChange and answers it, which returns her to
        // Menu.
        talk.findViewById(R.id.talkcontent_new).performClick();
        TalkChange change = follow(talk, TalkChange.class);
        TextView question = change.findViewById(R.id.talkchange_question);
        waitUntil(() -> question.getText().length() > 0);
        type(change.findViewById(R.id.talkchange_content), "Green tea");
        change.findViewById(R.id.talkchange_submit).performClick();
        follow(change, Menu.class);

        phone("A");
        // Back on phone A, the new question and Bea's answer bring the count to 6. The question
        // line ends in the seven spaces that separate a text from its time.
        sync(6);
        talk = openTalk(0);
        waitShown(talk, question.getText() + "       ");
        waitShown(talk, "Bea:Green tea");
    }

    /**
     * Bea's introduction is the only SelectTalk entry Al sees, prefixed with the mark used for
     * gender 0. Every tenth press of the again button shows an interstitial and resets
     * ads_count_again to 0. cover then resumes the screen as a closed ad would.
     */
    @Test
    public void selectTalkListsIntroductionsAndAMyTalkReplyOpensATalk() throws Exception {
        users();
        Menu menu = open(Menu.class, null);
        okAll();
        menu.findViewById(R.id.menu_talk).performClick();
        SelectTalk select = follow(menu, SelectTalk.class);
        okAll();
        ListView talks = select.findViewById(R.id.select_lv);
        waitUntil(() -> talks.getAdapter() != null);
        assertEquals(1, talks.getAdapter().getCount());
        assertEquals("(❛◡❛✿) Bea : I like tea", cell(talks, 0, "listtwo_host"));
        for (int tap = 1; tap <= 20; tap++) {
            select.findViewById(R.id.select_again).performClick();
            if (tap % 10 == 0) {
                assertEquals("the interstitial showed and closed", 0, prefs.getInt("ads_count_again", -1));
                cover(select);
            }
        }
        // Until the banner's first child is tapped, the search button only shows a toast; after
        // that it opens Search and sets ads_Search to "n".
        select.findViewById(R.id.select_a).performClick();
        assertEquals(text(R.string.click_ads_t1), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
        ((LinearLayout) select.findViewById(R.id.main_ll1)).getChildAt(0).performClick();
        select.findViewById(R.id.select_a).performClick();
        follow(select, Search.class);
        assertEquals("n", prefs.getString("ads_Search", ""));

        // Replying through MyTalk refuses empty text, then returns to Menu with a toast and sets
        // senADmunber to 1.
        talks.performItemClick(null, 0, 0);
        MyTalk reply = follow(select, MyTalk.class);
        assertEquals("Bea : I like tea", ((TextView) reply.findViewById(R.id.mytalk_question)).getText().toString());
        reply.findViewById(R.id.mytalk_submit).performClick();
        assertEquals(text(R.string.Please_enter_contents), ShadowToast.getTextOfLatestToast());
        type(reply.findViewById(R.id.mytalk_content), "Me too");
        reply.findViewById(R.id.mytalk_submit).performClick();
        follow(reply, Menu.class);
        assertEquals(text(R.string.To_chatdiary), ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs.getInt("senADmunber", 0));
        sync(3);

        phone("B");
        sync(3);
        waitShown(openTalk(0), "I like tea");
        assertEquals("Me too", rows("SELECT answer FROM question_detail WHERE type='h'").get(0)[0]);
    }

    /**
     * The checked row 1 is the talk holding "First": Al keeps one talkuser row, and Bea's phone
     * later syncs only "Second". Bea then removes her remaining talk with the neutral
     * remove-and-report button. Afterwards the server counts one violation for Al and none for
     * her, and rejects a reply to that talk.
     */
    @Test
    public void deletesDropChosenTalksHereAndOnTheServerAndReportsTheOtherSide() throws Exception {
        users();
        newTalk("0", "1", "First");
        newTalk("0", "1", "Second");
        sync(6);
        TalkList list = open(TalkList.class, null);
        ListView chosen = list.findViewById(R.id.talklist_listDel);
        list.findViewById(R.id.talklist_del).performClick();
        assertEquals(View.VISIBLE, chosen.getVisibility());
        chosen.setItemChecked(1, true);
        list.findViewById(R.id.talklistDel_send).performClick();
        waitUntil(() -> rows("SELECT id FROM talkuser").size() == 1);
        follow(list, TalkList.class);

        phone("B");
        sync(3);
        assertEquals("Second", rows("SELECT answer FROM question_detail").get(0)[0]);
        String mainid = rows("SELECT mainid FROM question_main").get(0)[0];
        TalkContent talk = openTalk(0);
        talk.findViewById(R.id.talkcontent_del).performClick();
        assertEquals(text(R.string.Remove_and_Reportt) + "Al", dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        press(AlertDialog.BUTTON_NEUTRAL);
        follow(talk, Menu.class);
        assertEquals(0, rows("SELECT id FROM talkuser").size());
        // The report can reach the server after Menu opens, so the violation count is polled
        // rather than read once.
        waitUntil(() -> post("violation", "userid", a).equals("{\"Violation\":\"1\"}"));
        assertEquals("{\"Violation\":\"0\"}", post("violation", "userid", b));
        assertTrue(post("question_return", "userid", b, "mainid", mainid, "content", "x", "otherid", a, "type", "c").contains("error"));
    }
}
