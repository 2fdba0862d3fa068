package sk.belrator.cartracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import sk.belrator.cartracker.activities.MainActivity;
import sk.belrator.cartracker.service.LocalService;

/**
 * The host's part of a start, as Android does it: the device's state, the service created and
 * bound, the main looper run. The app's own classes do the rest.
 */
public final class AppHost {

    private static ServiceController<LocalService> service;
    private static ActivityController<MainActivity> main;

    private AppHost() {
    }

    /** An SD card, an ANDROID_ID, and the server address of this machine's stand-in. */
    public static void prepareDevice(int serverPort) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5eed0c0ffee0a11");
        MyApp.getPreferences().edit()
                .putString("connection.ip", "127.0.0.1")
                .putString("connection.port", String.valueOf(serverPort))
                .commit();
    }

    /** Creates LocalService as Android would and hands its binder to every bindService. */
    public static LocalService startService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(LocalService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocalService.class), service.get().onBind(new Intent(app, LocalService.class)));
        return service.get();
    }

    /** Opens MainActivity from the intent (the launcher's when null), as far as resumed. */
    public static MainActivity startMain(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent == null ? AppUtils.createLauncherIntent() : intent).setup();
        return main.get();
    }

    /** Closes the window and the service, so the next start finds no socket or state left over. */
    public static void shutDown() {
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
        if (service != null) {
            service.destroy();
            service = null;
        }
        // A process would end with its statics; Robolectric keeps them, and a login left over would skip the next one.
        try {
            java.lang.reflect.Field loggedIn = LocalService.class.getDeclaredField("loggedIn");
            loggedIn.setAccessible(true);
            loggedIn.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper in short steps until the condition holds or the time is up. Its clock
     * moves with the steps, so the app's short delayed posts (buffer flushes) come due.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
