/*
 * Receives an alarm broadcast and holds a partial wake lock while it runs, so the CPU stays awake.
 * It shows a long toast. If no LocalService instance is running, it starts one with extra_login
 * set, so that service's onStartCommand calls login().
 */
package sk.belrator.cartracker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.Toast;

public class Alarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wakeLock.acquire();

        Toast.makeText(context, "Alarm !!!!!!!!!!", Toast.LENGTH_LONG).show();
        // ak sluzba nebezi, spustim ju s prihlasenim
        if (! LocalService.running) {
            Intent i = new Intent (context, LocalService.class);
            i.putExtra("extra_login", true);
            context.startService(i);
        }

        wakeLock.release();

    }

}
