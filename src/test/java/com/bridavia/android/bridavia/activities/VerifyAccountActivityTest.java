/*
 * Checks account verification through its link. A registered account's mailed bridavia link opens
 * the verify screen with the email filled in, and pressing Verify leads to login. A key the
 * backend rejects shows its error message in an alert dialog and starts nothing. openLink resolves
 * the link through the package manager, so the manifest's intent filters are exercised too.
 */
package com.bridavia.android.bridavia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bridavia.android.bridavia.Jobs;
import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.Steps;
import com.bridavia.android.bridavia.controllers.BridaViaServiceInstance;
import com.bridavia.host.AppStart;
import com.bridavia.host.Backend;
import com.valtabex.sdk.airline.BridaViaServiceStatus;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VerifyAccountActivityTest {

    /** Opens a link as the system does: the activity whose intent filter takes it. */
    private static Activity openLink(String link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // resolveActivity picks the activity whose intent filter matches the link; if none
        // matches, it returns null and reading activityInfo throws.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        // Setting the class name makes the intent explicit before AppStart.open starts it.
        return AppStart.open(intent.setClassName(target.packageName, target.name));
    }

    @Test
    public void theMailsLinkVerifiesTheAccountAndOpensLogin() throws Exception {
        Backend backend = Backend.start();
        // Launching first makes sure the service instance exists for registerAccount.
        Steps.launch();
        AtomicReference<BridaViaServiceStatus> registered = new AtomicReference<>();
        BridaViaServiceInstance.getInstance().registerAccount("dora@example.com", "secret4", "Dora", "Falk", (status, message) -> registered.set(status));
        assertEquals(BridaViaServiceStatus.Success, Steps.result(registered));

        Activity verify = openLink(backend.lastMailTo("dora@example.com").replaceFirst(".*(bridavia://\\S+).*", "$1"));
        assertEquals("dora@example.com", ((TextView) verify.findViewById(R.id.lblEmailAddress)).getText().toString());
        verify.findViewById(R.id.btnVerifyEmail).performClick();

        assertTrue(Jobs.next(verify, 10) instanceof LoginActivity);
    }

    @Test
    public void aBadKeyShowsTheBackendsError() throws Exception {
        Backend.start();
        // The key is well formed but is not one the backend issued.
        Activity verify = openLink("bridavia://verifyaccount?validationkey=0123456789abcdef&email=dora@example.com");
        verify.findViewById(R.id.btnVerifyEmail).performClick();

        // The error arrives as an AlertDialog after the backend replies, so the test polls for it.
        Jobs.waitFor(10, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The dialog shows the backend's own message text.
        assertEquals("Invalid or already used validation key", message.getText().toString());
        assertNull(shadowOf(verify).getNextStartedActivity());
    }
}
