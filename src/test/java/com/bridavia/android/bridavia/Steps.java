package com.bridavia.android.bridavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.bridavia.android.bridavia.activities.SplashActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;

/**
 * Test helpers for the account and trip jobs: what a user does on the screens, and waiting for an
 * SDK callback.
 */
public class Steps {

    /** Launches the app as its launcher icon does and returns the screen SplashActivity opens. */
    public static Activity launch() throws Exception {
        return Jobs.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), 1);
    }

    /** Types the email and password on the login screen and taps Log in. */
    public static void logIn(Activity login, String email, String password) {
        type(login, R.id.txtUserName, email);
        type(login, R.id.txtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    public static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Lets the given time pass on the main looper's clock (timers, countdowns). */
    public static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Waits until a callback has stored a value and returns it. */
    public static <T> T result(AtomicReference<T> value) throws Exception {
        Jobs.waitFor(10, () -> value.get() != null);
        return value.get();
    }
}
