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

import com.bridavia.android.bridavia.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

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
 * `mvn -q test -Dtest=AppStart`. The phone has Bluetooth LE on and a bag tag in range: a BRIDAVIA
 * one, or the model named by -Dstart.tag ("One Bag Tag" or "DS BRIDAVIA").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Tag tag = tagInRange(System.getProperty("start.tag", "BRIDAVIA"));
        System.out.println("Bag tag in range: " + tag.name + " " + tag.address);

        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = open(next);
        }
        shadowOf(Looper.getMainLooper()).idle();
        File png = writePng(screen);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " -> " + png.getPath());
    }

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
