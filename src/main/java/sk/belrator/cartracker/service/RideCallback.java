/*
 * Callbacks the service uses around a ride change: onConfirm clears the ride manager's label to an
 * empty string, and onShowDescription opens RideAcceptationActivity only when the
 * app.ride_description preference is true (default false).
 */
package sk.belrator.cartracker.service;

import android.content.Intent;

import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.activities.RideAcceptationActivity;

/**
 * Trieda callback-u potvrdzovania zmeny jazdy
 */
final class RideCallback implements ServiceCallback {

    final LocalService service;

    RideCallback(LocalService service) {
        super();
        this.service = service;
    }

    /**
     * Metóda vymaže označenie jazdy
     */
    public final void onConfirm() {
        LocalService.rideManager.setLabel("");
    }

    /**
     * Metóda zobrazuje aktivitu s opisom jazdy
     */
    public final void onShowDescription() {
        if (MyApp.getPreferences().getBoolean("app.ride_description", false)) {
            Intent intent = new Intent(MyApp.appContext, RideAcceptationActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
            // context, not from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        }
    }

}
