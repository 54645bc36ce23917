package com.bridavia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bridavia.android.bridavia.Jobs;
import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part for the app under Robolectric. It launches the launcher
 * activity, SplashActivity, follows the activities it starts to the first screen, writes that
 * screen to target/start/<Screen>.png and prints which screen it is. Run it with
 * `mvn -q test -Dtest=AppStart`. The backend stand-in runs; the phone has Bluetooth LE on and a
 * bag tag in range: a BRIDAVIA one, or the model named by -Dstart.tag ("One Bag Tag" or
 * "DS BRIDAVIA"). Add `-Dstart.account=email:password` to log in to an account with two trips,
 * created in the backend stand-in, and show My bag tags.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        Tag tag = tagInRange(System.getProperty("start.tag", "BRIDAVIA"));
        System.out.println("Bag tag in range: " + tag.name + " " + tag.address);

        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = open(next);
        }
        screen = logInStartAccount(backend, screen);
        shadowOf(Looper.getMainLooper()).idle();
        File png = writePng(screen);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " -> " + png.getPath());
    }

    // region Accounts

    /**
     * With -Dstart.account=email:password: creates that account with two trips, logs in on the
     * login screen and returns the screen that follows, My bag tags.
     */
    private static Activity logInStartAccount(Backend backend, Activity login) throws Exception {
        String account = System.getProperty("start.account");
        if (account == null) return login;
        String email = account.substring(0, account.indexOf(':'));
        String password = account.substring(account.indexOf(':') + 1);
        backend.addAccount(email, password, email.replaceFirst("@.*", ""), "Traveller");
        long day = 24 * 3600 * 1000L;
        backend.addTrip(email, "KL", "KLM", "00A1DE", "AMS", "Amsterdam", "KL1234", new Date(System.currentTimeMillis() + day));
        backend.addTrip(email, "LH", "Lufthansa", "05164D", "FRA", "Frankfurt", "LH400", new Date(System.currentTimeMillis() + 8 * day));
        ((EditText) login.findViewById(R.id.txtUserName)).setText(email);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return Jobs.next(login, 10);
    }

    // endregion

    /** The phone's state (Bluetooth on, LE present) and a tag of the model with this name in range. */
    public static Tag tagInRange(String model) {
        bluetoothOn();
        return Tag.inRange(model);
    }

    public static void bluetoothOn() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static File writePng(Activity screen) throws Exception {
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start/" + screen.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
