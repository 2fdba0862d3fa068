/*
 * On a broadcast, when AppUtils.isPowerSensitive holds and LocalService reports a login, stores a
 * fresh DialogTimeoutTask in logoutTask and posts it on MainActivity's handler to run after 10000
 * ms.
 */
package sk.belrator.cartracker.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.service.LocalService;

final class DelayedTaskReceiver extends BroadcastReceiver
{
	final MainActivity activity;

	DelayedTaskReceiver(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if (AppUtils.isPowerSensitive() && LocalService.isLoggedIn())
		{
			activity.logoutTask = new DialogTimeoutTask(activity);
			MainActivity.handler.postDelayed(activity.logoutTask, 10000L);
		}
	}
}
