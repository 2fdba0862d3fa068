/*
 * A long press on the stop button opens the activity's dialog with id 1 when the app is unlocked,
 * and otherwise shows the locked-monitoring message. Returning true consumes the press in both
 * cases, so no click follows.
 */
package sk.belrator.cartracker.pages;

import android.view.View;

import sk.belrator.cartracker.MessageDialog;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;

/**
 * Stopping needs a long press. It is refused while the app is locked.
 */
final class StopRideListener implements View.OnLongClickListener {

    final MainPage page;

    StopRideListener(MainPage page) {
		this.page = page;
	}

	@Override
    public final boolean onLongClick(View v) {
        if (!MyApp.isUnlocked()) {
        	new MessageDialog(this.page.activity, this.page.activity.getText(R.string.monitoring_locked).toString(), 0).show();
        } else {
        	this.page.activity.showDialog(1, null);
        }
        return true;
    }
}
