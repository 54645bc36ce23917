/*
 * Checks which BridaViaServiceStatus the account calls report for three backend answers: an email
 * already in use, a wrong password, and no backend at all. Each test gets a fresh backend with one
 * account and a new production service, and reads the outcome from one status reference through
 * Steps.result.
 */
package com.valtabex.sdk.airline;

import static org.junit.Assert.assertEquals;

import com.bridavia.android.bridavia.Steps;
import com.bridavia.host.Backend;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The statuses the account jobs report for the backend's answers (Unauthorized: TokenRefreshTest). */
@RunWith(RobolectricTestRunner.class)
public class StatusCodeConverterTest {
    private Backend backend;
    private BridaViaService service;
    private final AtomicReference<BridaViaServiceStatus> status = new AtomicReference<>();

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        backend.addAccount("anna@example.com", "secret1", "Anna", "Berg");
        service = new BridaViaService(RuntimeEnvironment.getApplication(), BridaViaEnvironment.PRODUCTION);
    }

    @Test
    public void aTakenEmailIsAConflict() throws Exception {
        AtomicReference<String> message = new AtomicReference<>();
        // Registers the existing email with different details. The backend's message text must
        // reach the callback unchanged alongside the status.
        service.registerAccount("anna@example.com", "secret9", "Anna", "Holm", (result, text) -> {
            message.set(text);
            status.set(result);
        });

        assertEquals(BridaViaServiceStatus.Conflict, Steps.result(status));
        assertEquals("An account with this email address already exists", message.get());
    }

    @Test
    public void aWrongPasswordIsABadRequest() throws Exception {
        // A wrong password on a known account maps to BadRequest, not to Unauthorized.
        service.login("anna@example.com", "secret2", status::set);

        assertEquals(BridaViaServiceStatus.BadRequest, Steps.result(status));
    }

    @Test
    public void noBackendIsANetworkError() throws Exception {
        backend.stop();
        service.login("anna@example.com", "secret1", status::set);

        assertEquals(BridaViaServiceStatus.NetworkError, Steps.result(status));
    }
}
