/*
 * Checks login, account creation and the account-step screen against a Backend started fresh
 * before each test with two accounts. A login must open My bag tags and fill AccountController. A
 * wrong password must toast the failure and start nothing. Creating an account must show the
 * account step, then My bag tags, and send a verification mail. The last test drives
 * RegisterStepCompletedActivity directly to check that its timed move to My bag tags fires once
 * across a rotation and not at all after Back.
 */
package com.bridavia.android.bridavia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bridavia.android.bridavia.Jobs;
import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.Steps;
import com.bridavia.android.bridavia.controllers.AccountController;
import com.bridavia.android.bridavia.controllers.BridaViaServiceInstance;
import com.bridavia.host.Backend;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Kept so a test can read the mails the backend sent.
     */
    private Backend backend;

    @Before
    public void nobodyLoggedIn() throws Exception {
        backend = Backend.start();
        backend.addAccount("anna@example.com", "secret1", "Anna", "Berg");
        backend.addAccount("bob@example.com", "secret2", "Bob", "Lund");
        // The service instance may not exist yet in the first test; when it does, logging out
        // keeps a login from an earlier test from sending the launch past the login screen.
        if (BridaViaServiceInstance.getInstance() != null) BridaViaServiceInstance.getInstance().logout();
    }

    @Test
    public void logInOpensMyBagTagsAndStoresTheAccount() throws Exception {
        Activity login = Steps.launch();
        Steps.logIn(login, "anna@example.com", "secret1");

        assertTrue(Jobs.next(login, 10) instanceof MyBagTagsActivity);
        // The account details arrive after the screen change, so the first name is polled; once it
        // is set, the email is read directly.
        Jobs.waitFor(10, () -> "Anna".equals(AccountController.getInstance().getFirstname()));
        assertEquals("anna@example.com", AccountController.getInstance().getEmail());
    }

    @Test
    public void wrongPasswordShowsTheFailureAndStays() throws Exception {
        Activity login = Steps.launch();
        // This is Bob's account with Anna's password, so the account exists but the password is
        // wrong.
        Steps.logIn(login, "bob@example.com", "secret1");

        Jobs.waitFor(10, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.login_login_failed), ShadowToast.getTextOfLatestToast());
        // With nothing started, the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void createAccountShowsTheAccountStepThenMyBagTags() throws Exception {
        Activity login = Steps.launch();
        Steps.type(login, R.id.txtFirstName, "Carl");
        Steps.type(login, R.id.txtLastName, "Dahl");
        Steps.type(login, R.id.txtUserName, "carl@example.com");
        Steps.type(login, R.id.txtPassword, "secret3");
        login.findViewById(R.id.btnCreateAccount).performClick();

        Activity step = Jobs.next(login, 10);
        assertEquals(login.getString(R.string.stepcompleted_description_account),
                ((TextView) step.findViewById(R.id.tv_stepcomplete_stepdescr)).getText().toString());
        // The step screen moves on by itself after three seconds.
        Steps.pass(Duration.ofSeconds(3));
        assertTrue(Jobs.next(step, 1) instanceof MyBagTagsActivity);
        assertEquals("Carl", AccountController.getInstance().getFirstname());
        // The new account gets a mail with a verifyaccount link, the form of link that
        // VerifyAccountActivityTest opens.
        assertTrue(backend.lastMailTo("carl@example.com").contains("bridavia://verifyaccount?validationkey="));
    }

    @Test
    public void theAccountStepOpensMyBagTagsOnceWhenRotatedAndNotAfterBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterStepCompletedActivity.class)
                .putExtra("step", RegisterStepCompletedActivity.CompletedStepIndicator.ACCOUNTREGISTRATION.name());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // recreate() stands in for a rotation: two instances exist in turn, yet only one start of
        // My bag tags may follow.
        Robolectric.buildActivity(RegisterStepCompletedActivity.class, intent).setup().recreate();
        Steps.pass(Duration.ofSeconds(3));
        assertEquals(MyBagTagsActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // A second start would show up here as another pending intent.
        assertNull(app.getNextStartedActivity());

        ActivityController<RegisterStepCompletedActivity> back = Robolectric.buildActivity(RegisterStepCompletedActivity.class, intent).setup();
        // Pressing Back and then tearing the screen down must cancel the pending move.
        back.get().onBackPressed();
        back.pause().stop().destroy();
        Steps.pass(Duration.ofSeconds(3));
        assertNull(app.getNextStartedActivity());
    }
}
