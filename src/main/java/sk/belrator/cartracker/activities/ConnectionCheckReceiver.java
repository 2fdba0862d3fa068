/*
 * Broadcast receiver that calls finishLogin on its MainActivity when a broadcast arrives and
 * AppUtils.isPowerSensitive returns true; otherwise the broadcast has no effect.
 */
package sk.belrator.cartracker.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sk.belrator.cartracker.AppUtils;

final class ConnectionCheckReceiver extends BroadcastReceiver
{
	final MainActivity activity;

	ConnectionCheckReceiver(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if (AppUtils.isPowerSensitive())
		{
			activity.finishLogin();
		}
	}
}
