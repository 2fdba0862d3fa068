/*
 * Runs the app as one long test. It prepares the device for a server port, starts the service and
 * the main screen, lets the looper run for the chosen seconds, and then draws the window into a
 * PNG. Without properties it uses port 22007 and 10 seconds.
 */
package sk.belrator.cartracker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import sk.belrator.cartracker.activities.MainActivity;

/**
 * Starts the app against the tracking-server stand-in (see README): not a test, run it with
 * mvn test -Dtest=AppLauncher [-Dserver.port=22007] [-Drun.seconds=10].
 * The window is saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AppHost.prepareDevice(Integer.getInteger("server.port", 22007));
        AppHost.startService();
        MainActivity activity = AppHost.startMain(null);
        // The condition never holds, so this always runs the full time and returns false.
        AppHost.idleUntil(() -> false, Long.getLong("run.seconds", 10) * 1000);

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and native graphics mode makes draw
        // produce real pixels.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // A relative path, resolved against the working directory the build runs in.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
