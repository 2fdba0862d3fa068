/*
 * On a broadcast, logs out through the activity's service when one is set, then closes
 * MainActivity.
 */
package sk.belrator.cartracker.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sk.belrator.cartracker.R;
import sk.belrator.cartracker.StyledToast;

final class DuplicateLoginReceiver extends BroadcastReceiver
{
	final MainActivity activity;

	DuplicateLoginReceiver(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if (activity.service != null)
		{
			activity.service.logout();
		}

		activity.finish();

		// The driver_already_loggedin toast uses the finishing activity as its context and is
		// shown after finish has been called.
		StyledToast.create(activity, R.string.driver_already_loggedin).show();
	}
}
