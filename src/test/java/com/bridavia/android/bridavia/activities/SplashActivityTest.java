/*
 * Checks where the splash screen sends the user: to login when nobody is logged in, and to My bag
 * tags while the service holds a login, until it logs out. A third test opens the tutorial from
 * the My bag tags menu. Logins here go both through the login screen via Steps and straight
 * through the service instance.
 */
package com.bridavia.android.bridavia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridavia.android.bridavia.Jobs;
import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.Steps;
import com.bridavia.android.bridavia.controllers.BridaViaServiceInstance;
import com.bridavia.host.Backend;
import com.valtabex.sdk.airline.BridaViaServiceStatus;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchWithNobodyLoggedInOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself, so it is not left behind the screen it opened.
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void launchWhenLoggedInOpensMyBagTagsUntilLogout() throws Exception {
        Backend.start().addAccount("anna@example.com", "secret1", "Anna", "Berg");
        // Launching first makes sure BridaViaServiceInstance has an instance to log in with.
        Steps.launch();
        AtomicReference<BridaViaServiceStatus> login = new AtomicReference<>();
        // login::set stores the status from the callback; Steps.result reads it back.
        BridaViaServiceInstance.getInstance().login("anna@example.com", "secret1", login::set);
        assertEquals(BridaViaServiceStatus.Success, Steps.result(login));

        // Each Steps.launch starts from the splash screen, so the result shows where the splash
        // routes the user.
        assertTrue(Steps.launch() instanceof MyBagTagsActivity);
        BridaViaServiceInstance.getInstance().logout();
        assertTrue(Steps.launch() instanceof LoginActivity);
    }

    @Test
    public void theTutorialOpensFromTheMenuOfMyBagTags() throws Exception {
        Backend.start().addAccount("bo@example.com", "secret2", "Bo", "Lind");
        Activity login = Steps.launch();
        Steps.logIn(login, "bo@example.com", "secret2");
        Activity bags = Jobs.next(login, 10);

        // Menu item 3 of My bag tags opens the tutorial.
        shadowOf(bags).clickMenuItem(3);
        Activity tutorial = Jobs.next(bags, 1);
        assertTrue(tutorial instanceof TutorialActivity);
        // The tutorial's page is the first child of the content view, and that page's first child
        // holds the text.
        ViewGroup page = (ViewGroup) ((ViewGroup) tutorial.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(tutorial.getString(R.string.tutorial_text), ((TextView) page.getChildAt(0)).getText().toString());
    }
}
