/*
 * Checks how the service handles the access token. An expired token is refreshed before the call,
 * and a token the backend refuses is refreshed and the call sent again. If the refresh itself
 * fails, the call reports Unauthorized. Both refresh requests must form-encode the refresh token.
 * Each test starts a backend with one account and one trip and logs in first. getTrips records
 * both the trips and the status, so tests can check either.
 */
package com.valtabex.sdk.airline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridavia.android.bridavia.Steps;
import com.bridavia.host.Backend;
import com.valtabex.sdk.airline.backend.model.ModelFactory;
import com.valtabex.sdk.airline.backend.model.base.BaseRequest;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The access token's expiry and its refresh, as every account call meets them. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {
    private Backend backend;
    private BridaViaService service;
    private final AtomicReference<BridaViaServiceStatus> status = new AtomicReference<>();
    private final AtomicReference<JSONArray> trips = new AtomicReference<>();

    @Before
    public void logIn() throws Exception {
        backend = Backend.start();
        backend.addAccount("anna@example.com", "secret1", "Anna", "Berg");
        backend.addTrip("anna@example.com", "KL", "KLM", "00A1DE", "AMS", "Amsterdam", "KL1234", new Date());
        service = new BridaViaService(RuntimeEnvironment.getApplication(), BridaViaEnvironment.PRODUCTION);
        service.login("anna@example.com", "secret1", status::set);
        assertEquals(BridaViaServiceStatus.Success, Steps.result(status));
        // Cleared after login so that the next Steps.result waits for a new status.
        status.set(null);
    }

    private BridaViaServiceStatus getTrips() throws Exception {
        // Passes null as the first argument and records both the trips array and the status; the
        // array is read after the status has arrived.
        service.getTrips(null, (result, flights, error) -> {
            trips.set(flights);
            status.set(result);
        });
        return Steps.result(status);
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedBeforeTheCall() throws Exception {
        // The one-second lifetime applies to the tokens issued by this refresh. Resetting it to
        // 3600 affects only later tokens, and the 1100 ms sleep lets the current one expire.
        backend.tokenSeconds = 1;
        service.refreshCredentials(status::set);
        assertEquals(BridaViaServiceStatus.Success, Steps.result(status));
        status.set(null);
        backend.tokenSeconds = 3600;
        Thread.sleep(1100);

        assertTrue(service.isLoggedIn());
        // isLoggedIn stays true with an expired token, and getTrips still returns its single trip,
        // so the refresh happened as part of the call.
        assertEquals(BridaViaServiceStatus.Success, getTrips());
        assertEquals(1, trips.get().length());
    }

    @Test
    public void aRefusedAccessTokenIsRefreshedAndTheCallSentAgain() throws Exception {
        // The backend now refuses the current access token, so getTrips must refresh, resend and
        // still return the one trip.
        backend.expireAccessTokens();

        assertEquals(BridaViaServiceStatus.Success, getTrips());
        assertEquals(1, trips.get().length());

        // The refusal has no body, for a GET as for the POST above.
        backend.expireAccessTokens();
        AtomicReference<String> details = new AtomicReference<>();
        // A GET recovers the same way: getAccountDetails reports Success with the original email.
        service.getAccountDetails((result, email, first, last, message) -> details.set(result + " " + email));
        assertEquals("Success anna@example.com", Steps.result(details));
    }

    @Test
    public void bothRefreshRequestsSendTheTokenFormEncoded() throws Exception {
        ModelFactory factory = ModelFactory.getInstance();
        // The token contains +, / and =, which form encoding turns into %2B, %2F and %3D. The & on
        // each side requires the token to sit between other form fields in both requests.
        for (BaseRequest request : Arrays.asList(factory.getAccessTokenRefreshRequest("a+b/c=="), factory.getRefreshCredentialsRequest("a+b/c=="))) {
            assertTrue(request.getEncodedBody().contains("&refresh_token=a%2Bb%2Fc%3D%3D&"));
        }
    }

    @Test
    public void whenTheRefreshFailsTheCallIsUnauthorized() throws Exception {
        // With the sessions revoked, the refresh fails and getTrips reports Unauthorized.
        backend.revokeSessions();

        assertEquals(BridaViaServiceStatus.Unauthorized, getTrips());
    }
}
