package sk.belrator.cartracker.service;

import android.os.Binder;

/**
 * Trieda zabezpečuje viazanie monitorovacej aktivity na službu
 */
public final class LocalBinder extends Binder {

    final LocalService service;

    /**
     * Bound clients in the same process reach the service instance directly through getService.
     */
    public LocalBinder(LocalService service) {
        super();
        this.service = service;
    }

    /**
     * Metóda vráti objekt LocalService pripojenia aplikácie na vzdialený server
     */
    public final LocalService getService() {
        return service;
    }

}
