/*
 * Prepares each test as a JUnit rule: before() starts the shared RelayServer on first use, resets
 * it, writes its base URL into iprelay.properties and nulls the listed static fields by
 * reflection. Tests then use the static helpers: locateDevice supplies a location, signIn logs in
 * through LoginInteractor, and await pumps the main looper until asynchronous results arrive.
 */
package testsupport;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.evdaro.trs.core.authentication.login.entities.LoginRequest;
import com.evdaro.trs.core.authentication.login.entities.LoginResponse;
import com.evdaro.trs.core.authentication.login.interactors.LoginInteractor;

import io.reactivex.observers.TestObserver;
import io.reactivex.subscribers.TestSubscriber;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import relayserver.RelayServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Points the app at the relay server stand-in for each test: one server per JVM on a free loopback
 * port, its state reset before each test; the port written as apiBaseUrl into iprelay.properties
 * on this test's external storage; and the app's process-wide singletons dropped, as in a new
 * process, so nothing built by an earlier test (settings, database, repositories, Retrofit
 * services) is reused.
 */
public class RelayServerRule extends ExternalResource {

    private static RelayServer server;

    /** Fields set once per process that a new process starts without: class name, then field names. */
    private static final String[][] PROCESS_STATICS = {
            {"app.incomingcall.PropertiesLoader", "instance"},
            {"data.history.DatabaseHelper", "instance"},
            {"data.history.CallHistoryStore", "instance"},
            {"app.incomingcall.AppPrefs", "userRegPrefs", "appUpgradePrefs", "versionPrefs"},
            {"com.evdaro.trs.SprintIPRelayApplication", "notificationHelper", "callLogHistoryRepository",
                    "relayPreferenceProviderRepository", "userInfoProviderRepository", "userRegistrationRepository",
                    "callRepository", "authenticationRepository", "callPresenter", "incomingCallManager"},
            {"com.adobe.mobile.StaticMethods", "prefs"},
    };

    public RelayServer server() {
        return server;
    }

    @Override
    protected void before() throws Throwable {
        // Started once; later tests reuse it and rely on reset() to drop what earlier tests left
        // on it.
        if (server == null) {
            server = RelayServer.start(0);
        }
        server.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File settings = new File(Environment.getExternalStorageDirectory(), "iprelay.properties");
        // mkdirs creates the storage directory if the test environment lacks it; its result is
        // ignored, so a failure shows up as the FileWriter's IOException.
        settings.getParentFile().mkdirs();
        // FileWriter truncates, so the file holds only this test's single apiBaseUrl line, and
        // closing it flushes that line before any test code reads it.
        try (FileWriter writer = new FileWriter(settings)) {
            writer.write("apiBaseUrl=" + server.baseUrl() + "\n");
        }
        for (String[] statics : PROCESS_STATICS) {
            clear(statics);
        }
    }

    /**
     * Signs in through the app's own LoginInteractor as the login screen does (the push token
     * first, then the login with it); on 200 the user is stored on the device as signed in.
     */
    public static LoginResponse signIn(String userId, String password) {
        LoginInteractor interactor = new LoginInteractor();
        TestSubscriber<String> token = interactor.getNotificationRegistrationId().test();
        await(() -> token.valueCount() > 0);
        TestObserver<Object> login = interactor.login(new LoginRequest(userId, password, "",
                token.values().get(0), "ANDROID-APP-PROD-2017", "70.7.0"), false).test();
        // Waiting for an error too ends the wait as soon as login fails, so assertNoErrors reports
        // the real error instead of a 10 s timeout.
        await(() -> login.valueCount() > 0 || login.errorCount() > 0);
        login.assertNoErrors();
        return (LoginResponse) login.values().get(0);
    }

    /** Location on and granted, with a fresh fix at 38.5, -77.25: what a relay call needs. */
    public static LocationManager locateDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setLocationEnabled(true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.5);
        here.setLongitude(-77.25);
        // An unset time would be 0, far in the past; the current time makes the fix fresh.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return locations;
    }

    /**
     * Runs the main looper until the condition holds (work on the io threads ends on the main
     * thread), failing after 10 s.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        // Checked before any idle, so a condition already true returns at once; otherwise each
        // round runs queued main-looper tasks, where io results are posted, then sleeps 10 ms.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sets the fields to null, closing what holds a resource (the database). */
    private static void clear(String[] statics) throws Exception {
        try {
            // Class.forName also runs the class's static initializer if it hasn't run yet, so a
            // field set there is closed and cleared too.
            Class<?> type = Class.forName(statics[0]);
            for (int i = 1; i < statics.length; i++) {
                Field field = type.getDeclaredField(statics[i]);
                field.setAccessible(true);
                // Closed before being nulled so a held resource such as the database is released
                // rather than left open; a null field fails instanceof and is just set to null
                // again.
                if (field.get(null) instanceof AutoCloseable) {
                    ((AutoCloseable) field.get(null)).close();
                }
                field.set(null, null);
            }
        } catch (ClassNotFoundException e) {
            // Not in the build yet: nothing to clear.
        }
    }
}
