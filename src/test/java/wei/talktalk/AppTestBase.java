package wei.talktalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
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

    /** A fresh server for each test, always on the port the app was pointed at. */
    static synchronized void serve(int version) throws IOException {
        String base = System.getProperty("talktalk.server");
        int port;
        if (base == null) {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            System.setProperty("talktalk.server", "http://127.0.0.1:" + port);
        } else {
            port = Integer.parseInt(base.substring(base.lastIndexOf(':') + 1));
        }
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
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that {@code from} started last, checking that it is {@code screen}. */
    <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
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
            if (d instanceof AlertDialog && d.isShowing()) {
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
        idle();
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
        return prefs.getString("userid", "");
    }

    /** Switches this device to another user's phone: its preferences and its local database. */
    void phone(String name) throws IOException {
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
        } else {
            Files.write(db.toPath(), bytes);
        }
    }

    /** Runs the syncs that Menu runs on every resume and waits for them. */
    void sync() throws Exception {
        Menu menu = open(Menu.class, null);
        Thread.sleep(1500);
        idle();
        menu.finish();
    }
}
