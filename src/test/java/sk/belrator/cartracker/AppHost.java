/*
 * Plays the platform's part in starting the app. prepareDevice and signUp seed device settings and
 * preferences, startService creates LocalService and registers its binder, and startMain builds
 * MainActivity. idleUntil drives the main looper while the app works. The started service and
 * activity are kept in static fields so shutDown can close them, the activity first and then the
 * service once no connect is running.
 */
package sk.belrator.cartracker;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.ForType;

import sk.belrator.cartracker.activities.MainActivity;
import sk.belrator.cartracker.service.LocalService;
import sk.belrator.cartracker.stub.TrackingServer;

/**
 * The host's part of a start, as Android does it: the device's state, the service created and
 * bound, the main looper run. The app's own classes do the rest.
 */
public final class AppHost {

    /**
     * Set by startService and cleared by shutDown; null while no service runs.
     */
    private static ServiceController<LocalService> service;
    private static ActivityController<MainActivity> main;

    private AppHost() {
    }

    /** An SD card, an ANDROID_ID, and the server address of this machine's stand-in. */
    public static void prepareDevice(int serverPort) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fixed ANDROID_ID, so every run presents the same device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5eed0c0ffee0a11");
        // commit writes synchronously, so the address is stored before anything starts; the host
        // is the local machine and the port is the argument.
        MyApp.getPreferences().edit()
                .putString("connection.ip", "127.0.0.1")
                .putString("connection.port", String.valueOf(serverPort))
                .commit();
    }

    /** Stores the ids as LoginCommand does, so the app starts signed up. */
    public static void signUp() {
        MyApp.getPreferences().edit().putString("login.car_id", "3").putString("login.driver_id", "2").commit();
    }

    /** Creates LocalService as Android would and hands its binder to every bindService. */
    public static LocalService startService() {
        Application app = RuntimeEnvironment.getApplication();
        // Only onCreate runs here; onBind is called once below, and that single binder answers
        // every bind.
        service = Robolectric.buildService(LocalService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocalService.class), service.get().onBind(new Intent(app, LocalService.class)));
        return service.get();
    }

    /** Opens MainActivity from the intent (the launcher's when null), as far as resumed. */
    public static MainActivity startMain(Intent intent) {
        // setup drives the activity through create, start and resume, so the screen is running
        // when this returns.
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
            // a connect still running would leave its socket in LocalService's static field
            idleUntil(() -> !(Boolean) ReflectionHelpers.getField(service.get(), "connecting"), 11000);
            // Destroyed whether or not the wait succeeded, since idleUntil's result is ignored.
            service.destroy();
            service = null;
        }
    }

    /**
     * Runs the main looper in short steps until the condition holds or the time is up. Its clock
     * moves with the steps, so the app's short delayed posts (buffer flushes) come due.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        // The timeout is wall-clock time, while each pass moves the looper's own clock by 20 ms,
        // so the two clocks drift apart.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Checked after each step, so even a zero timeout runs the looper once.
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The real sleep gives background threads time to progress between looper steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports failure instead of looping on.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the main looper until the server has a message starting with prefix; that message, or null. */
    public static String awaitMessage(TrackingServer server, String prefix, long timeoutMillis) {
        idleUntil(() -> server.receivedMessages().stream().anyMatch(m -> m.startsWith(prefix)), timeoutMillis);
        // Searched again after the wait, so a timeout yields null, and with several matches the
        // first in the list wins.
        return server.receivedMessages().stream().filter(m -> m.startsWith(prefix)).findFirst().orElse(null);
    }

    /** The text of the latest toast (the app's toasts carry it in their own view). */
    public static String lastToast() {
        // Throws if the latest toast lacks a txtMessage view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtMessage)).getText().toString();
    }

    /**
     * Robolectric's ShadowActivity builds managed dialogs through onCreateDialog(int) alone, so an
     * activity that overrides onCreateDialog(int, Bundle), as Android calls it, shows none. Given in
     * robolectric.properties for every test, so Android's own showDialog/removeDialog run.
     */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {

        @Implementation
        protected void showDialog(int id) {
            // Forwards with no bundle, so both overloads reach Activity's own code.
            showDialog(id, null);
        }

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            // Calls Activity's real showDialog past this shadow, so Android's managed-dialog code
            // reaches onCreateDialog(int, Bundle).
            return reflector(Direct.class, realActivity).showDialog(id, args);
        }

        @Implementation
        protected void removeDialog(int id) {
            reflector(Direct.class, realActivity).removeDialog(id);
        }

        @ForType(Activity.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            boolean showDialog(int id, Bundle args);

            @org.robolectric.util.reflector.Direct
            void removeDialog(int id);
        }
    }
}
