/*
 * Shared JUnit base run under Robolectric: the server is created on the first test's @Before and
 * kept in a static field for the rest of the JVM, and its store is reset before every test.
 * Helpers log a seed user in through PrefManager, pump the main looper until a condition holds,
 * and collect the visible texts of an activity for assertions.
 */
package com.privoFen.SiantarAplikasisiap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.privoFen.SiantarAplikasisiap.helper.PrefManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: one stand-in server per test JVM (started before the app's Utility reads
 * its base URL), back to its seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            // Created only while the static field is null, so every later test in the same JVM
            // reuses the running instance.
            server = new StubServer(0).start();
        }
        server.store.reset();
    }

    /** Logs the seed user in as the login screen would: a session token and a bearer token in PrefManager. */
    public static JSONObject loginAs(String username) throws Exception {
        JSONObject user = server.store.find("users", "username", username);
        PrefManager pref = new PrefManager(RuntimeEnvironment.getApplication());
        // login is called once per token; whether the two calls give the same value is up to the
        // store.
        pref.setLogin(server.store.login(user), user.getString("view_uid"));
        pref.setBearerToken(server.store.login(user));
        return user;
    }

    /** Runs the main looper until the condition holds (Volley answers arrive there), at most ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        // Deadline of 10000 ms; each pass idles the main looper, checks, then sleeps 20 ms, so
        // about 500 passes at most.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption ends the wait at once and reports false without a final check.
                return false;
            }
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return condition.getAsBoolean();
    }

    /** The texts that the activity's visible views show, in screen order. */
    public static String visibleText(Activity activity) {
        StringBuilder b = new StringBuilder();
        collect(activity.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // A hidden or gone view prunes its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            // Empty text falls back to the hint in brackets: an empty field with hint Email gives
            // "[Email]".
            if (t != null && t.length() > 0) b.append(t).append('\n');
            else if (h != null && h.length() > 0) b.append('[').append(h).append("]\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Depth first in child index order, which is what gives the screen order.
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), b);
        }
    }
}
