package wei.talktalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import talkserver.TalkServer;

/** Drives the app's own screens under Robolectric against the talk server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static TalkServer server;
    Application app;
    SharedPreferences prefs;
    private final Map<String, Map<String, ?>> phonePrefs = new HashMap<>();
    private final Map<String, byte[]> phoneDbs = new HashMap<>();
    private String phone = "";
    String a;
    String b;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The port that the app was pointed at, a free one chosen on first use. */
    static int port() throws IOException {
        String base = System.getProperty("talktalk.server");
        if (base == null) {
            try (ServerSocket s = new ServerSocket(0)) {
                base = "http://127.0.0.1:" + s.getLocalPort();
            }
            System.setProperty("talktalk.server", base);
        }
        return Integer.parseInt(base.substring(base.lastIndexOf(':') + 1));
    }

    /** A fresh server for each test, always on the port the app was pointed at. */
    static synchronized void serve(int version) throws IOException {
        int port = port();
        if (server != null) {
            server.stop();
        }
        server = TalkServer.start(port, version);
    }

    @Before
    public void setUpApp() throws IOException {
        serve(1);
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("user", 0);
    }

    @After
    public void settle() throws InterruptedException {
        Thread.sleep(300); // lets the screens' background threads end before the next test
    }

    <T extends Activity> T open(Class<T> screen, Bundle extras) {
        Intent intent = new Intent(app, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return start(screen, intent);
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        screens.add(controller);
        return controller.setup().get();
    }

    /** Opens the screen that {@code from} started last, checking that it is {@code screen}. */
    <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    /** Pauses and resumes a screen, as one that covered it and closed again does. */
    void cover(Activity screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) {
                controller.pause().resume();
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the background work that the screens started has shown. */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    static void waitForToast(String text) throws Exception {
        waitUntil(() -> ShadowToast.showedToast(text));
    }

    String text(int id) {
        return app.getString(id);
    }

    static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Closes every dialog that a screen opened, through its OK button. */
    static void okAll() {
        for (android.app.Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            View ok = d instanceof AlertDialog ? ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE) : null;
            if (ok != null && d.isShowing()) {
                ok.performClick();
            }
        }
        idle();
    }

    /** The texts that a talk screen draws, one line each. */
    static String shown(LinearLayout talk) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < talk.getChildCount(); i++) {
            if (talk.getChildAt(i) instanceof TextView) {
                all.append(((TextView) talk.getChildAt(i)).getText()).append('\n');
            }
        }
        return all.toString();
    }

    static String cell(ListView list, int row, String key) {
        return String.valueOf(((Map<?, ?>) list.getAdapter().getItem(row)).get(key));
    }

    List<String[]> rows(String sql, String... args) {
        SQLiteDatabase db = new sqlite(app).getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        List<String[]> rows = new ArrayList<>();
        while (c.moveToNext()) {
            String[] row = new String[c.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = c.getString(i);
            }
            rows.add(row);
        }
        c.close();
        db.close();
        return rows;
    }

    void sql(String sql, Object... args) {
        SQLiteDatabase db = new sqlite(app).getWritableDatabase();
        db.execSQL(sql, args);
        db.close();
    }

    /** Registers a user through Profile, as a new install does. */
    String register(String name, String gender, String countrynum, String mytalk) throws Exception {
        prefs.edit().putString("country", "C" + countrynum).putString("countrynum", countrynum)
                .putString("profile_how", "y").putString("menu_how", "y").commit();
        Profile profile = open(Profile.class, null);
        waitUntil(() -> !prefs.getString("AID", "").isEmpty());
        type(profile.findViewById(R.id.start_name), name);
        type(profile.findViewById(R.id.start_mytalk2), mytalk);
        touch(profile.findViewById(gender.equals("1") ? R.id.start_boy : R.id.start_girl));
        profile.findViewById(R.id.start_submit).performClick();
        waitUntil(() -> !prefs.getString("userid", "").isEmpty());
        shadowOf(profile).getNextStartedActivity();
        return prefs.getString("userid", "");
    }

    /** Registers Bea on phone B, then Al on phone A, which is left in use. */
    void users() throws Exception {
        phone("B");
        b = register("Bea", "0", "3", "I like tea");
        phone("A");
        a = register("Al", "1", "3", "I like coffee");
    }

    /** Switches this device to another user's phone: its preferences and its local database. */
    void phone(String name) throws Exception {
        Thread.sleep(500);
        idle();
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        File db = app.getDatabasePath("dp.db");
        phonePrefs.put(phone, new HashMap<>(prefs.getAll()));
        phoneDbs.put(phone, db.exists() ? Files.readAllBytes(db.toPath()) : null);
        phone = name;
        SharedPreferences.Editor editor = prefs.edit().clear();
        Map<String, ?> saved = phonePrefs.get(name);
        if (saved != null) {
            for (Map.Entry<String, ?> e : saved.entrySet()) {
                if (e.getValue() instanceof Integer) {
                    editor.putInt(e.getKey(), (Integer) e.getValue());
                } else {
                    editor.putString(e.getKey(), (String) e.getValue());
                }
            }
        }
        editor.commit();
        app.getSharedPreferences("gcm", 0).edit().clear().commit();
        byte[] bytes = phoneDbs.get(name);
        db.getParentFile().mkdirs();
        if (bytes == null) {
            db.delete();
            new sqlite(app).getWritableDatabase().close(); // as Menu's first start on a new phone makes it
        } else {
            Files.write(db.toPath(), bytes);
        }
    }

    /** Runs the syncs that Menu runs on every resume, until the local talk tables hold {@code rows} rows. */
    void sync(int rows) throws Exception {
        open(Menu.class, null);
        okAll();
        waitUntil(() -> rows("SELECT id FROM talkuser UNION ALL SELECT id FROM question_main UNION ALL SELECT id FROM question_detail").size() == rows);
    }

    /** Answers a NewTalk question for a stranger of that gender, in this country ("1") or another ("0"). */
    void newTalk(String gender, String domestic, String answer) throws Exception {
        Bundle extras = new Bundle();
        extras.putString("sendgender", gender);
        extras.putString("sendcontury", domestic);
        NewTalk talk = open(NewTalk.class, extras);
        okAll();
        TextView question = talk.findViewById(R.id.newtalk_question);
        waitUntil(() -> question.getText().length() > 0);
        type(talk.findViewById(R.id.newtalk_content), answer);
        talk.findViewById(R.id.newtalk_submit).performClick();
        follow(talk, Menu.class);
    }

    /** Calls the talk server as another install of the app would, returning its decoded reply. */
    static String post(String name, String... keysAndValues) throws Exception {
        org.json.JSONObject body = new org.json.JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(config.SERVER_ck + name + ".php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return URLDecoder.decode(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
    }
}
