/*
 * On the login broadcast, the main page subscribes to location updates and redraws its start and
 * stop buttons with no login pending.
 */
package sk.belrator.cartracker.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LoginReceiver extends BroadcastReceiver {

    final MainPage page;

    LoginReceiver(MainPage page) {
		super();
		this.page = page;
	}

	@Override
    public final void onReceive(Context context, Intent intent) {
        if (this.page.service.locationListener != null) this.page.service.locationListener.addListener(this.page);
        this.page.updateButtons(false);
    }
}
