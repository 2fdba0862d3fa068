/*
 * Dispatches handler messages by the integer stored under service.actionKey in the data bundle.
 * The connect action reconnects, the disconnect action shows the string resource whose ID is under
 * service.messageKey as both a notification and a toast, and the retry action schedules a buffer
 * flush in 500 ms when a buffer manager exists. Any other action value does nothing.
 */
package sk.belrator.cartracker.service;

import android.os.Handler;
import android.os.Message;

import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.StyledToast;

/**
 * Handler pre spracovanie textov zo service
 */
final class ServiceHandler extends Handler {

    final LocalService service;

    ServiceHandler(LocalService service) {
        // super() without a Looper binds the handler to the looper of the thread that creates it.
        super();
        this.service = service;
    }

    /**
     * Metóda spracuje správu podľa požadovanej akcie
     */
    public final void handleMessage(Message msg) {
        // A missing action key reads as 0 from the bundle, so it matches whichever msgType
        // constant equals 0, if any.
        if (msg.getData().getInt(service.actionKey) == service.msgTypeConnect) {
            service.reconnect();
        } else if (msg.getData().getInt(service.actionKey) == service.msgTypeDisconnect) {
            MyApp.logger.logMessage("Datova siet nie je dostupna", 5);
            String status = service.getText(msg.getData().getInt(service.messageKey)).toString();
            MyApp.notifications.showNotification(status);
            StyledToast.create(service.getApplicationContext(), status).show();
        } else if (msg.getData().getInt(service.actionKey) == service.msgTypeRetry) {
            if (service.bufferManager != null) {
                service.bufferManager.scheduleFlush(500L);
            }
        }
    }

}
