/*
 * Receives location updates from Android and decides which matter: fixes at exactly 0,0 are only
 * logged, and while GPS is enabled fixes without accuracy or worse than 30 m are dropped. Each
 * kept fix goes to the ride manager and adds distance, is sent to the server when heading, elapsed
 * time or distance passes a speed-dependent threshold, is saved as location slot 0 and is handed
 * to every registered LocationListener2. lastFix holds the last sent fix and lastLocation the last
 * kept one; the constructor seeds lastFix from storage and may end a ride left active.
 */
package sk.belrator.cartracker.service;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.LocationException;
import sk.belrator.cartracker.LocationListener2;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.Sound;
import sk.belrator.cartracker.SoundPlayer;
import sk.belrator.cartracker.a.Protocol;

/**
 * Trieda zabezpečuje sledovanie zmien polohy a ukádaní polohy do databázy a následné odosielanie na server
 */
public final class LocationTracker implements LocationListener {

    /**
     * The LocationListener2 objects. addListener keeps it free of duplicates.
     */
    private ArrayList<LocationListener2> listeners;
    /**
     * When null, onLocationChanged ignores every update.
     */
    private LocalService service;
    /**
     * Last fix sent to the server; all send thresholds are measured against it, not against
     * lastLocation.
     */
    private Location lastFix;
    Location lastLocation;
    /**
     * Counts sent positions since the last beep and is reset to 0 after each beep.
     */
    private int beepCounter;

    public LocationTracker(LocalService service) {
        super();
        this.listeners = new ArrayList<>();
        this.lastFix = new Location("me");
        this.beepCounter = 0;
        this.service = service;

        try {
            // If nothing can be loaded the exception is only logged and lastFix keeps the time of
            // a new Location, which is 0.
            AppUtils.loadLocation(0, this.lastFix);
        } catch (LocationException e) {
            MyApp.logger.logMessage(e.getMessage(), 4);
        }

        // stopRide is true when the last stored fix is older than AppUtils.getRideStopMillis();
        // only then is an active ride ended here.
        boolean stopRide = AppUtils.getNow() - this.lastFix.getTime() > AppUtils.getRideStopMillis();
        if (RideManager.isRideActive()) {
            if (stopRide) {
                MyApp.logger.logMessage("Jazda je aktivna a bude ukoncena", 0);
                LocalService.rideManager.endRide();
            } else {
                MyApp.logger.logMessage("Jazda je aktivna", 0);
            }
        } else {
            MyApp.logger.logMessage("Jazda nie je aktivna", 0);
        }

        // The ride listener is registered only after the stale-ride check above.
        LocalService.rideManager.addListener(new TrackerRideListener(this));
    }

    /**
     * Potvrdi zaciatok jazdy zvukom START.
     */
    static void confirmRide(LocationTracker tracker) {
        SoundPlayer.play(Sound.START);
    }

    /**
     * Metóda pridá objekt <b>listener</b> do zoznamu aktívnych kontaktov pre sledovanie pohybu vozidla
     */
    public final void addListener(LocationListener2 listener) {
        // Adding a listener already present does nothing, so each listener is called once per kept
        // fix.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Metóda vymaže objekt <b>listener</b> zo zoznamu aktívnych kontaktov pre sledovanie pohybu vozidla
     */
    public final void removeListener(LocationListener2 listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Metódy spracuje udalosť zmeny polohy
     */
    @Override
    public final void onLocationChanged(Location location) {
        if (location == null || service == null || service.locationManager == null) {
            return;
        }

        // Exactly 0,0 is treated as no fix: it is logged at level 3 and skips every step below,
        // including the listeners.
        if (location.getLatitude() == 0.0 && location.getLongitude() == 0.0) {
            MyApp.logger.logMessage("lat=" + location.getLatitude() + ", lng=" + location.getLongitude() + ", accurancy=" + location.getAccuracy() + ", bearing=" + location.getBearing() + ", speed=" + location.getSpeed() + ", time=" + Protocol.dateTimeFormat.format(location.getTime()), 3);
        } else {
            // The fix time is replaced by AppUtils.getNow(), so timeDiff below measures time
            // between receipts rather than the provider's own timestamps.
            location.setTime(AppUtils.getNow());
            // Pri zapnutom GPS sa spracujú len dostatočne presné polohy
            if (service.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && (!location.hasAccuracy() || location.getAccuracy() > 30f)) {
                // This filter applies to fixes from every provider while GPS is enabled; with GPS
                // off, fixes of any accuracy are kept.
                return;
            }

            // getSpeed is in meters per second; multiplying by 3600/1000 gives km/h, so 15 m/s
            // becomes 54.
            int speedKph = Math.round(3600f * location.getSpeed() / 1000);

            LocalService.rideManager.startRide(speedKph, location);

            // Distance is added only while a ride is active and the device is moving, measured
            // from the previous kept fix.
            if (RideManager.isRideActive() && this.lastLocation != null && location.getSpeed() > 0) {
                LocalService.rideManager.addDistance(location.distanceTo(this.lastLocation));
            }

            this.lastLocation = location;

            // Speeds up to 60 km/h, standing still included, use the city distance threshold.
            boolean inCity = speedKph <= 60;
            long interval;
            // While moving, the preference interval in seconds is multiplied by 1000; standing
            // still always uses 60 seconds. At 54 km/h with the default of 8 the interval is 8000
            // ms.
            if (speedKph > 0) {
                if (inCity) {
                    interval = Integer.parseInt(MyApp.getPreferences().getString("gps.city.interval", "8")) * 1000;
                } else {
                    interval = Integer.parseInt(MyApp.getPreferences().getString("gps.outofcity.interval", "30")) * 1000;
                }
            } else {
                interval = 60000L;
            }
            int distance;
            if (inCity) {
                distance = Integer.parseInt(MyApp.getPreferences().getString("gps.city.distance", "50"));
            } else {
                distance = Integer.parseInt(MyApp.getPreferences().getString("gps.outofcity.distance", "500"));
            }

            // A heading change counts only when it differs from lastFix by more than 10 and less
            // than 180 degrees at over 10 m/s (36 km/h); 90 to 120 degrees at 15 m/s qualifies,
            // 350 to 10 does not because the raw difference is 340.
            boolean hasChangedBearing = Math.abs(location.getBearing() - this.lastFix.getBearing()) > 10 && Math.abs(location.getBearing() - this.lastFix.getBearing()) < 180 && location.getSpeed() > 10;
            long timeDiff = location.getTime() - this.lastFix.getTime();
            double locDiff = location.distanceTo(this.lastFix);
            // Any one condition sends: at 54 km/h with defaults, 9 s since lastFix (9000 > 8000)
            // or 51 m away (51 > 50) is enough.
            if (hasChangedBearing || timeDiff > interval || locDiff > distance) {
                this.lastFix = location;
                // The label has '*' while a ride is active, then the provider's first letter and
                // the accuracy, e.g. *(g:5.0m) for a gps fix of 5 m.
                String label = (RideManager.isRideActive() ? "*" : "") + "(" + location.getProvider().charAt(0) + ":" + location.getAccuracy() + "m)";
                service.sendMessageWithCallback(Protocol.positionMessage(location), true, label, null);

                Log.d("LocationListener", "Speed: " + speedKph + " km/h, interval: " + timeDiff + " > " + interval + " || distance: " + locDiff + " > " + distance);
                int cnt = AppUtils.getNotificationCount();
                // With a count of 3 every third sent position beeps; a count of 0 or less never
                // beeps.
                if (cnt > 0 && ++beepCounter >= AppUtils.getNotificationCount()) {
                    SoundPlayer.play(Sound.BEEP);
                    beepCounter = 0;
                }
            }

            // Every kept fix is saved, sent or not, so LocationPoller and the next constructor
            // read the newest one from slot 0.
            AppUtils.saveLocation(0, location);

            for (LocationListener2 listener : listeners) {
                listener.onLocationChanged(location);
            }
        }
    }

    /**
     * Metóda spracuje udalosť vypnutia polohového zdroja
     */
    @Override
    public final void onProviderDisabled(String provider) {
        MyApp.logger.logMessage(provider + " provider je vypnuty", 0);
        // The broadcast goes out only when GPS itself is off, whichever provider was disabled.
        if (!service.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LocalBroadcastManager.getInstance(MyApp.appContext).sendBroadcast(LocalService.providersDisabledEvent);
        }
    }

    @Override
    public final void onProviderEnabled(String provider) {
        MyApp.logger.logMessage(provider + " provider je zapnuty", 0);
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
