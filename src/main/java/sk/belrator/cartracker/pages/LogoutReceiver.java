/*
 * On the logout broadcast, the main page redraws its buttons and resets speed and distance to
 * zero, but only while it still has an activity that isn't stopped.
 */
package sk.belrator.cartracker.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LogoutReceiver extends BroadcastReceiver {

    final MainPage page;

    LogoutReceiver(MainPage page) {
		super();
		this.page = page;
	}

	@Override
    public final void onReceive(Context context, Intent intent) {
        if (this.page.activity == null || this.page.activity.isStopped()) return;
        this.page.updateButtons(false);
        this.page.speedView.setText("0");
        this.page.distanceView.setText("0");
    }
}
