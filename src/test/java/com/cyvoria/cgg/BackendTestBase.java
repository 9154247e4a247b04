package com.cyvoria.cgg;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvoria.cgg.activity.LoginActivity;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.network.UrlConfig;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.PrivacyUtil;
import com.cyvoria.cgg.view.LoginInputBoxView;
import com.zaldator.share.android.utility.HttpNew;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend stand-in, started from its seed on the one port this JVM uses (the app
 * builds its Retrofit services once), and points both of the app's clients at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

    static final String MOBILE = "91234567";
    static final String COUNTRY = "852";
    static final String PASSWORD = "pass1234";

    private static int port;
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    protected BackendServer backend;
    private Set<Thread> threadsBefore;

    @Before
    public void startBackend() throws Exception {
        // The app keeps one database service for the process's life: close the last test's, so this test's app
        // opens its own database.
        Field database = DataBaseService.class.getDeclaredField("dataBaseService");
        database.setAccessible(true);
        if (database.get(null) != null) {
            ((DataBaseService) database.get(null)).close();
            database.set(null, null);
        }
        threadsBefore = Thread.getAllStackTraces().keySet();
        backend = BackendServer.start(port);
        port = backend.getPort();
        String url = "http://127.0.0.1:" + port + "/";
        HttpNew.setHost(url);
        UrlConfig.setBaseUrl(url);
    }

    /** LocalBroadcastManager keeps the first test's application for good; each test has its own. */
    @Before
    public void forgetLocalBroadcastManager() throws Exception {
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Screens the test opened that have finished are stopped and destroyed, as the system does, and the app's
     * threads end their requests before the stand-in stops.
     */
    @After
    public void stopBackend() throws InterruptedException {
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        screens.clear();
        // a request the app's own threads still make would reach the next test's stand-in with this test's token
        long end = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream().anyMatch(t ->
                !t.isDaemon() && t != Thread.currentThread() && !threadsBefore.contains(t) && t.getState() == Thread.State.RUNNABLE)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        backend.stop();
    }

    /** Runs the main looper (with its clock) until the condition holds, while requests run on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits for the app to start one of its own screens and builds that one as the system would. */
    protected static Activity follow(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            while (next[0] != null && next[0].getComponent() == null) {
                next[0] = shadowOf(from).getNextStartedActivity();
            }
            return next[0] != null;
        });
        try {
            Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, next[0]).setup();
            screens.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the account into the sign-in screen, as a user would, and taps Sign in. */
    protected static LoginActivity typeSignIn(String mobile, String password) {
        PrivacyUtil.updateAgreeProtocol(RuntimeEnvironment.getApplication(), true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_country)).setText(COUNTRY);
        ((EditText) login.findViewById(R.id.et_mobileNo)).setText(mobile);
        ((LoginInputBoxView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.signIn).performClick();
        return login;
    }

    /** Signs the seeded employee in and returns the main screen the app opens. */
    protected static Activity signIn() {
        return follow(typeSignIn(MOBILE, PASSWORD));
    }
}
