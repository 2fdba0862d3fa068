/*
 * Reacts to connectivity broadcasts for the service. When the network in the intent is missing or
 * not connected, it disconnects with false, shows a notice, removes the pending location refresh
 * task and broadcasts serverDisconnectedEvent. When connected, it shows the network type,
 * schedules the refresh task 120 seconds later and asks the service to reconnect.
 */
package sk.belrator.cartracker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;

/**
 * Prijímač udalostí CONNECTIVITY_CHANGE
 */
final class NetworkReceiver extends BroadcastReceiver {

    final LocalService service;

    NetworkReceiver(LocalService service) {
        super();
        this.service = service;
    }

    /**
     * Metóda spracuje udalosť prepnutia sieťového rozhrania a informuje o tom monitorovaciu aktivitu
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Intents without extras are ignored, so neither branch runs for them.
        if (intent.getExtras() == null) {
            return;
        }

        NetworkInfo networkInfo = intent.getParcelableExtra (ConnectivityManager.EXTRA_NETWORK_INFO);
        if (networkInfo == null || networkInfo.getState () != NetworkInfo.State.CONNECTED) {
            service.disconnect(false);
            MyApp.logger.logMessage("Datova siet nie je dostupna", 5);
            MyApp.notifications.showNotification(service.getText(R.string.network_disconnected));

            LocalService.mainHandler.removeCallbacks(service.locationRefreshTask);
            LocalBroadcastManager.getInstance(MyApp.appContext).sendBroadcast(LocalService.serverDisconnectedEvent);
            return;
        }

        MyApp.logger.logMessage("Datova siet je dostupna (" + networkInfo.getTypeName() + ")", 0);
        String cnn = service.getText(R.string.network_connected) + " (" + networkInfo.getTypeName() + ")";
        MyApp.notifications.showNotification(cnn);

        // Removing before posting means repeated connected broadcasts leave one pending run of the
        // task, not several.
        LocalService.mainHandler.removeCallbacks(service.locationRefreshTask);
        LocalService.mainHandler.postDelayed(service.locationRefreshTask, 120000L);
        service.reconnect();
    }

}
