/*
 * Base activity for screens that bind to LocalService. bindLocalService binds with auto-create
 * through a BindServiceConnection built for this activity. The public service field stands for the
 * bound state: only while it is set does unbindLocalService unbind, clear it and call the
 * onServiceUnbound hook. onCreate lets the window show over the lock screen and turn the screen
 * on, and points the volume keys at the music stream.
 */
package sk.belrator.cartracker.activities;

import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import sk.belrator.cartracker.service.LocalService;

public class BindServiceActivity extends AppCompatActivity {
    protected static Handler handler = new Handler();
    public LocalService service;
    private boolean active;
    private DisplayMetrics displayMetrics;
    private ServiceConnection serviceConnection = new BindServiceConnection(this);

    /**
     * brightness is the window's screenBrightness override, from 0 to 1; a negative value falls
     * back to the system setting.
     */
    public final void setScreenBrightness(float brightness) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = brightness;
        getWindow().setAttributes(attributes);
    }

    protected void onServiceBound() {
        active = true;
    }

    protected void onServiceUnbound() {
    }

    public final void bindLocalService() {
        bindService(new Intent(this, LocalService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    public final void unbindLocalService() {
        // Skipped while service is null, so repeated calls do nothing.
        if (isServiceBound()) {
            unbindService(serviceConnection);
            service = null;
            onServiceUnbound();
        }
    }

    public final boolean isServiceBound() {
        return service != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        displayMetrics = new DisplayMetrics();

        // Fills displayMetrics for the default display once, at creation.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    protected void onDestroy() {
        service = null;
        displayMetrics = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // active is set only by onServiceBound and is cleared on every stop.
        this.active = false;
        super.onStop();
    }
}
