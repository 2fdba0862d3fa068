/*
 * Turns mobile data off on every toggle, whatever the on value, but only when AppUtils reports a
 * connection and the connection.gprs_off preference is true (default false).
 */
package sk.belrator.cartracker.service;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.BaseToggleListener;
import sk.belrator.cartracker.MyApp;

/**
 * Trieda zabezpečujúca vypnutie mobilného prenosu dát
 */
final class GprsOffListener extends BaseToggleListener {

    final LocalService service;

    GprsOffListener(LocalService service) {
        super();
        this.service = service;
    }

    public final void onToggled(boolean on) {
        if (AppUtils.isConnected() && MyApp.getPreferences().getBoolean("connection.gprs_off", false)) {
            AppUtils.setMobileDataEnabled(false);
        }
    }

}
