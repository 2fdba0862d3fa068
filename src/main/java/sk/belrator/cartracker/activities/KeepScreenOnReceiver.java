/*
 * Broadcast receiver that, on any intent, adds the keep-screen-on flag to its MainActivity's
 * window; AllowScreenOffReceiver clears the same flag.
 */
package sk.belrator.cartracker.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

final class KeepScreenOnReceiver extends BroadcastReceiver
{
	final MainActivity activity;

	KeepScreenOnReceiver(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
