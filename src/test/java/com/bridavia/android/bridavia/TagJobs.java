package com.bridavia.android.bridavia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.bridavia.android.bridavia.activities.SplashActivity;
import com.bridavia.android.bridavia.controllers.BridaViaServiceInstance;
import com.bridavia.host.AppStart;
import com.bridavia.host.Backend;
import com.bridavia.host.Tag;
import com.valtabex.sdk.airline.BridaViaPayload;
import com.valtabex.sdk.airline.IATATagData;
import com.valtabex.sdk.airline.helpers.MessageSigner;
import com.valtabex.sdk.airline.BridaViaService;
import com.valtabex.sdk.airline.BridaViaServiceDeregistrationCallback;
import com.valtabex.sdk.airline.BridaViaServicePreviewCallback;
import com.valtabex.sdk.airline.BridaViaServiceRegistrationCallback;
import com.valtabex.sdk.airline.BridaViaServiceStatus;
import com.valtabex.sdk.airline.BridaViaServiceUpdateCallback;
import com.valtabex.sdk.airline.BridaViaStatus;
import com.valtabex.sdk.airline.BridaViaStatusHandler;

import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers for the tag jobs: a backend with Anna's account, the SDK service the launcher
 * makes, Anna logged in, a tag in range, and a recorder of the SDK's results and states.
 */
public class TagJobs {
    public static final String EMAIL = "anna@example.com";
    public static final String PASSWORD = "secret1";
    public static Backend backend;
    private static Tag tag;

    /**
     * Starts the backend with Anna's account, launches the app, logs Anna in and puts a tag of the
     * model in range (none for null). The tag of an earlier test leaves.
     */
    public static Tag loggedIn(String model) throws Exception {
        if (tag != null) tag.leave();
        tag = null;
        backend = Backend.start();
        backend.addAccount(EMAIL, PASSWORD, "Anna", "Berg");
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        logIn(EMAIL, PASSWORD);
        return model == null ? null : tagInRange(model);
    }

    public static Tag tagInRange(String model) {
        return tag = AppStart.tagInRange(model);
    }

    public static void logIn(String email, String password) throws Exception {
        Results login = new Results();
        service().login(email, password, login::result);
        assertEquals(BridaViaServiceStatus.Success, login.await(10));
    }

    public static BridaViaService service() {
        return BridaViaServiceInstance.getInstance();
    }

    /** Loads the test airline's keys (src/test/resources/airline.p12) into the SDK. */
    public static boolean loadKeys() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(TagJobs.class.getResourceAsStream("/airline.p12"), "bridavia".toCharArray());
        return service().loadSigningCertificates(keys.getKey("airline", "bridavia".toCharArray()), keys.getCertificate("airline"));
    }

    /** The data signed by the test airline, as airlines sign a ticket's data. */
    public static String signed(IATATagData data) throws Exception {
        loadKeys();
        return MessageSigner.signMessage(data.getJSON());
    }

    /** Runs the main looper while Android's clock moves on by the given time. */
    public static void pass(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Records the results and the status changes the SDK reports. */
    public static class Results implements BridaViaServiceRegistrationCallback, BridaViaServiceDeregistrationCallback,
            BridaViaServiceUpdateCallback, BridaViaServicePreviewCallback, BridaViaStatusHandler {
        public final List<BridaViaServiceStatus> results = Collections.synchronizedList(new ArrayList<>());
        public final List<BridaViaStatus> states = Collections.synchronizedList(new ArrayList<>());
        public volatile Bitmap preview;
        public volatile String guid;

        void result(BridaViaServiceStatus status) {
            results.add(status);
        }

        /** The first result, waited for with the main looper running. */
        public BridaViaServiceStatus await(int seconds) throws Exception {
            Jobs.waitFor(seconds, () -> !results.isEmpty());
            return results.get(0);
        }

        @Override
        public void registrationResult(BridaViaServiceStatus status, String guid, BridaViaPayload payload) {
            this.guid = guid;
            result(status);
        }

        @Override
        public void deregistrationResult(BridaViaServiceStatus status, String guid, BridaViaPayload payload) {
            this.guid = guid;
            result(status);
        }

        @Override
        public void updateResult(BridaViaServiceStatus status, String guid, BridaViaPayload payload) {
            this.guid = guid;
            result(status);
        }

        @Override
        public void previewResult(BridaViaServiceStatus status, Bitmap image, String base64) {
            preview = image;
            result(status);
        }

        @Override
        public void bridaViaStatusUpdated(BridaViaStatus previous, BridaViaStatus status) {
            states.add(status);
        }
    }
}
