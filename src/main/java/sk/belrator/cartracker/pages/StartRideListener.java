/*
 * Start button handler. With a service present and the app unlocked, it turns monitoring on, asks
 * the service to log in and shows the stop button at once through updateButtons(true).
 * LoginReceiver redraws the buttons with no login pending when the login broadcast arrives.
 */
package sk.belrator.cartracker.pages;

import android.view.View;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.MessageDialog;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;

/**
 * Without a service the user is asked for GPS permission. While the app is locked,
 * monitoring is locked.
 */
final class StartRideListener implements View.OnClickListener {

    final MainPage page;

    StartRideListener(MainPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View v) {
        if (this.page.activity.service == null) {
        	new MessageDialog(this.page.activity, "You have to grant GPS permission first", 1).show();
        } else if (!MyApp.isUnlocked()) {
        	new MessageDialog(this.page.activity, this.page.activity.getText(R.string.monitoring_locked).toString(), 0).show();
        } else {
            AppUtils.setMonitoring(true);
            this.page.activity.service.login();
            this.page.updateButtons(true);
        }
    }
}
