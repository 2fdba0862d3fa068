/*
 * Reschedules itself on the main handler every 60 seconds and each time compares the current time
 * of day with the start and end times stored in preferences for today's day of week. Past the end
 * of that window it logs the service out. Inside the window, when logged out, it starts
 * LocalService if it is not running and then logs in. Days not marked as working, or days whose
 * start equals their end, are skipped until the next minute.
 */
package sk.belrator.cartracker.service;

import android.content.Intent;

import java.util.Calendar;

import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.StyledToast;

/**
 * Trieda zabezpečuje automatické spustenie a vypnutie sledovania polohy vozidla
 */
final class AutoMonitorTask implements Runnable {

    final LocalService service;

    AutoMonitorTask(LocalService service) {
        super();
        this.service = service;
    }

    /**
     * Metóda vykonáva kontrolu sledovania polohy
     */
    public final void run() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // now, starttime and endtime all pass through LocalService.toMillis from hour and minute
        // only, so they compare directly and the date plays no part.
        long now = LocalService.toMillis(hour, minute);
        MyApp.logger.logMessage("AutoMonitoring " + hour + ":" + minute, 4);
        int day = c.get(Calendar.DAY_OF_WEEK);
        MyApp.logger.logMessage("AutoMonitoring den:" + day, 4);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so on a Monday the key read
        // is calendar.day2.on.
        boolean workingDay = MyApp.getPreferences().getBoolean("calendar.day" + day + ".on", false);
        MyApp.logger.logMessage("AutoMonitoring pracovny den:" + workingDay, 4);
        if (!workingDay) {
            LocalService.mainHandler.postDelayed(this, 60000L);
            return;
        }

        String start = MyApp.getPreferences().getString("calendar.day" + day + ".start", "00:00");
        String end = MyApp.getPreferences().getString("calendar.day" + day + ".end", "00:00");
        MyApp.logger.logMessage("AutoMonitoring zaciatok:" + start + ", koniec:" + end, 4);

        // Equal times mean no window is set for the day, including when both keys are missing and
        // default to 00:00.
        if (start.equals(end)) {
            LocalService.mainHandler.postDelayed(this, 60000L);
            return;
        }

        long starttime = LocalService.toMillis(LocalService.parseHours(start), LocalService.parseMinutes(start));
        long endtime = LocalService.toMillis(LocalService.parseHours(end), LocalService.parseMinutes(end));

        if (LocalService.loggedIn) {
            // Only times after the end switch tracking off, so at the exact end minute it stays
            // on; before the start while logged in, nothing changes.
            if (now > endtime) {
                MyApp.logger.logMessage("AutoMonitoring vypina monitorovanie GPS", 4);
                StyledToast.create(service.getApplicationContext(), service.getText(R.string.service_is_off)).show();
                service.logout();
            }
        } else {
            // The window includes the start and excludes the end: with 08:00 to 16:00, 08:00 logs
            // in and 16:00 does not.
            if (now >= starttime && now < endtime) {
                if (!LocalService.running) {
                    service.startService(new Intent(service.getApplicationContext(), LocalService.class));
                }
                MyApp.logger.logMessage("AutoMonitoring zapina monitorovanie GPS", 4);
                StyledToast.create(service.getApplicationContext(), service.getText(R.string.service_is_on)).show();
                service.login();
            }
        }

        // Every path that gets here posts this runnable again, so the check repeats once a minute
        // until it is removed from mainHandler.
        LocalService.mainHandler.postDelayed(this, 60000L);
    }

}
