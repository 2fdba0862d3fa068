/*
 * Broadcast receiver bound to one MainActivity that, on any intent it gets, clears the
 * keep-screen-on flag of that activity's window so the display may turn off again.
 */
package sk.belrator.cartracker.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

final class AllowScreenOffReceiver extends BroadcastReceiver
{
	final MainActivity activity;

	AllowScreenOffReceiver(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
