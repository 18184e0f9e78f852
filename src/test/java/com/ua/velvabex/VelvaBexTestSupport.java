package com.ua.velvabex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ua.velvabex.model.oauth.Auth;
import com.ua.velvabex.server.VelvaBexStubServer;
import com.ua.velvabex.service.SyncBackgroundService;
import com.ua.velvabex.utils.NetworkManager;
import com.ua.velvabex.utils.SharedPreferanceHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests and the start: the stand-in VelvaBex server (one per JVM, the app pointed at it
 * through the velvabex.server setting), users registered on it, and the waits for the app's background work.
 */
public abstract class VelvaBexTestSupport {
    public static final String PASSWORD = "secret1";
    /**
     * Counter plus nanoTime keeps logins unique across tests in one JVM.
     */
    private static final AtomicInteger users = new AtomicInteger();

    static {
        // An externally set property wins; otherwise one server is started per JVM, since later
        // classes find the property set.
        if (System.getProperty("velvabex.server") == null) {
            try {
                System.setProperty("velvabex.server", new VelvaBexStubServer().start());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * LocalBroadcastManager is one instance per JVM (its static mInstance): the receivers of activities an earlier
     * test left resumed (e.g. a main screen's SyncReceiver with its progress dialog) would get this test's broadcasts.
     */
    @Before
    public void freshLocalBroadcastManager() throws ReflectiveOperationException {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The next getInstance() builds a new manager; receivers left on the old one are no longer
        // reached.
        instance.set(null, null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a frame lay the views out (and a pager's scroll end). */
    protected static void layout() {
        // Advances the clock one second, so delayed posts such as a layout frame or a pager scroll
        // end run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Idles the main looper until done holds (background threads post their results there). */
    public static void runUntil(BooleanSupplier done) {
        // 15-second wall-clock limit; the work runs on real threads, not just looper tasks.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                // Gives background threads real time before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs anything posted together with the result that made done hold.
        idle();
    }

    /** Starts (up to resumed and visible) the activity the intent names, with that intent; for its lifecycle later. */
    protected static ActivityController<? extends Activity> startController(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            // Runs what the start posted to the main looper before the screen is returned.
            idle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity the intent names, with that intent. */
    protected static Activity start(Intent intent) {
        return startController(intent).get();
    }

    /** Taps the preference with this key in the settings list; fails if the list does not show it. */
    protected static Preference clickPreference(PreferenceActivity activity, String key) {
        Preference preference = activity.findPreference(key);
        assertNotNull("no preference " + key, preference);
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                // getChildAt takes a position among the views on screen; a row scrolled away fails
                // with a null view.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, adapter.getItemId(i));
                idle();
                return preference;
            }
        }
        throw new AssertionError(key + " not in the settings list");
    }

    /** Registers a new user on the server, as RegisterActivity does; returns the login. */
    protected static String registerOnServer(String currency) {
        String login = "user" + users.incrementAndGet() + "_" + System.nanoTime() + "@velvabex.test";
        assertNotNull(NetworkManager.registerUser(login, PASSWORD, currency).getAccess_token());
        return login;
    }

    /** A new user signed in on this phone (the token saved as LoginActivity saves it). */
    protected static String signIn() {
        String login = registerOnServer("USD");
        Auth auth = NetworkManager.getToken(login, PASSWORD);
        SharedPreferanceHelper.OAuthPrefs.saveOAuth(app(), login, auth);
        return login;
    }

    /**
     * Runs the sync service for the next started service intent (Robolectric only records startService),
     * and waits for its last status broadcast; returns the statuses it sent.
     */
    public static List<String> runStartedSync() {
        // Robolectric only records startService; this takes the oldest recorded intent and removes
        // it.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertNotNull("no service started", intent);
        return runSync(intent);
    }

    public static List<String> runSync(Intent intent) {
        final List<String> statuses = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getStringExtra("SyncStatus.ACTION_SYNC_STATUS"));
            }
        };
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(app());
        manager.registerReceiver(receiver, new IntentFilter("SyncStatus.ACTION_SYNC_STATUS"));
        Robolectric.buildService(SyncBackgroundService.class, intent).create().startCommand(0, 1);
        // Any of the three final statuses ends the wait.
        runUntil(() -> statuses.contains("SyncStatus.STOP") || statuses.contains("SyncStatus.ERROR")
                || statuses.contains("SyncStatus.CANCEL"));
        // Unregistered so later syncs' statuses are not added to this list.
        manager.unregisterReceiver(receiver);
        return statuses;
    }

    /** The visible texts of the activity's content once a frame has laid the views out. */
    protected static List<String> screen(Activity activity) {
        layout();
        return visibleTexts(activity.findViewById(android.R.id.content));
    }

    /** The texts of the text views on screen under root (laid out), in tree order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Skips hidden subtrees and views entirely clipped off screen, children included.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty text views are left out, so blank labels don't pad the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
