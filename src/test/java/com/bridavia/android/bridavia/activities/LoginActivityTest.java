package com.bridavia.android.bridavia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.bridavia.android.bridavia.Jobs;
import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.controllers.AccountController;
import com.bridavia.host.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void logInOpensMyBagTagsAndStoresTheAccount() throws Exception {
        Backend backend = Backend.start();
        backend.addAccount("anna@example.com", "secret1", "Anna", "Berg");
        Activity login = Jobs.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), 1);

        ((EditText) login.findViewById(R.id.txtUserName)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();

        Activity next = Jobs.next(login, 10);
        assertTrue(next instanceof MyBagTagsActivity);
        Jobs.waitFor(10, () -> "Anna".equals(AccountController.getInstance().getFirstname()));
        assertEquals("anna@example.com", AccountController.getInstance().getEmail());
    }
}
