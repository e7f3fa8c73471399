/*
 * Tests Profile in two parts. The first checks that the question fetched by start_anage is one of
 * the bank lines that TalkServer loads. The second walks the submit checks in their order: name,
 * then country, then introduction, then a register that fails and one that succeeds. It also
 * checks that the trip to Country and back keeps the typed name and chosen gender through
 * preferences, and that the server then lists the new introduction.
 */
package wei.talktalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import talkserver.TalkServer;

public class ProfileTest extends AppTestBase {

    @Test
    public void anageLoadsAQuestionOfTheUsersLanguage() throws Exception {
        // The assert below looks only at column 1 of the bank lines, so the test expects
        // countrynum 1 to ask for that column.
        prefs.edit().putString("countrynum", "1").commit();
        Profile profile = open(Profile.class, null);
        okAll();
        TextView intro = profile.findViewById(R.id.start_mytalk2);
        profile.findViewById(R.id.start_anage).performClick();
        waitUntil(() -> intro.getText().length() > 0);
        BufferedReader bank = new BufferedReader(new InputStreamReader(
                TalkServer.class.getResourceAsStream("questions.tsv"), StandardCharsets.UTF_8));
        // Each bank line is split on tabs, and the text shown must equal column 1 of at least one
        // line.
        assertTrue(bank.lines().anyMatch(line -> line.split("\t")[1].equals(intro.getText().toString())));
    }

    @Test
    public void submitChecksNameCountryAndIntroductionThenRegisters() throws Exception {
        Profile profile = open(Profile.class, null);
        okAll();
        assertEquals("y", prefs.getString("profile_how", ""));
        // Waits for a stored AID, so the submits below run with it present.
        waitUntil(() -> !prefs.getString("AID", "").isEmpty());
        profile.findViewById(R.id.start_submit).performClick();
        assertEquals(text(R.string.Please_enter_your_name), ShadowToast.getTextOfLatestToast());
        type(profile.findViewById(R.id.start_name), "Amy");
        touch(profile.findViewById(R.id.start_girl));
        profile.findViewById(R.id.start_submit).performClick();
        assertEquals(text(R.string.lease_select_your_country), ShadowToast.getTextOfLatestToast());

        // Opening Country stores the typed name and gender first, and start_girl is stored as "0".
        profile.findViewById(R.id.start_country_select).performClick();
        assertEquals("Amy", prefs.getString("name", ""));
        assertEquals("0", prefs.getString("gender", ""));
        Country country = follow(profile, Country.class);
        ((ListView) country.findViewById(R.id.country_list)).performItemClick(null, 3, 3);
        profile = follow(country, Profile.class);
        assertEquals("USA", ((TextView) profile.findViewById(R.id.start_country_select)).getText().toString());
        assertEquals("Amy", ((TextView) profile.findViewById(R.id.start_name)).getText().toString());
        profile.findViewById(R.id.start_submit).performClick();
        assertEquals(text(R.string.Please_enter_contents), ShadowToast.getTextOfLatestToast());

        type(profile.findViewById(R.id.start_mytalk2), "I like tea");
        server.stop();
        // Takes the same port with a server that answers every request with status 200 and,
        // because of the length -1, no body. Register then gets nothing usable, so the test
        // expects Unable_to_connect and no stored userid.
        HttpServer blank = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
        blank.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        blank.start();
        try {
            profile.findViewById(R.id.start_submit).performClick();
            waitForToast(text(R.string.Unable_to_connect));
            assertTrue(prefs.getString("userid", "").isEmpty());
        } finally {
            // stop(0) closes at once, without waiting for open exchanges, so the port is free for
            // serve(1) right after.
            blank.stop(0);
        }
        serve(1);
        profile.findViewById(R.id.start_submit).performClick();
        waitUntil(() -> !prefs.getString("userid", "").isEmpty());
        assertEquals(text(R.string.complete), ShadowToast.getTextOfLatestToast());
        assertEquals("I like tea", prefs.getString("mytalk", ""));
        follow(profile, Menu.class);
        // Asks for the introduction list as a different user. The reply must carry this user's id
        // and text as JSON pairs.
        String listed = post("mytalk_receive", "userid", "someone else");
        assertTrue(listed, listed.contains("\"userid\":\"" + prefs.getString("userid", "") + "\""));
        assertTrue(listed, listed.contains("\"mytalk\":\"I like tea\""));
    }
}
