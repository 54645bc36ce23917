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

/** The account calls of BridaViaService that no screen makes: a caller's jobs. */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {
    private Backend backend;
    private BridaViaService service;
    private final AtomicReference<BridaViaServiceStatus> status = new AtomicReference<>();

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        backend.addAccount("anna@example.com", "secret1", "Anna", "Berg");
        backend.addAccount("bob@example.com", "secret2", "Bob", "Lund");
        service = new BridaViaService(RuntimeEnvironment.getApplication(), BridaViaEnvironment.PRODUCTION);
    }

    /**
     * Waits for the login's status and returns it; clearing first means a status left by an
     * earlier call cannot be returned.
     */
    private BridaViaServiceStatus logIn(String email, String password) throws Exception {
        status.set(null);
        service.login(email, password, status::set);
        return Steps.result(status);
    }

    @Test
    public void theResetMailsKeySetsANewPassword() throws Exception {
        service.resetPassword("bob@example.com", (result, message) -> status.set(result));
        assertEquals(BridaViaServiceStatus.Success, Steps.result(status));
        // Takes the key from the last mail sent to that address. The regex keeps the word
        // characters that follow key= and drops the rest of the text.
        String key = backend.lastMailTo("bob@example.com").replaceFirst(".*key=(\\w+).*", "$1");
        status.set(null);

        // No login precedes this call; the mailed key alone lets the new password be set, which
        // the following login then confirms.
        service.changePassword("secret22", key, (result, message) -> status.set(result));

        assertEquals(BridaViaServiceStatus.Success, Steps.result(status));
        assertEquals(BridaViaServiceStatus.Success, logIn("bob@example.com", "secret22"));
    }

    @Test
    public void updateAccountChangesWhatGetAccountDetailsReturns() throws Exception {
        assertEquals(BridaViaServiceStatus.Success, logIn("anna@example.com", "secret1"));
        status.set(null);

        // Changes the email and the last name while passing the same password again as the fourth
        // argument.
        service.updateAccount("anna.lund@example.com", "Anna", "Lund", "secret1", (result, message) -> status.set(result));
        assertEquals(BridaViaServiceStatus.Success, Steps.result(status));

        AtomicReference<String> details = new AtomicReference<>();
        service.getAccountDetails((result, email, first, last, message) -> details.set(result + " " + email + " " + first + " " + last));
        // The callback joins status, email, first name and last name with spaces, so one string
        // comparison checks all four.
        assertEquals("Success anna.lund@example.com Anna Lund", Steps.result(details));
    }
}
