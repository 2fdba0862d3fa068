/*
 * Broadcast receiver that, on any intent, shows dialog 2 on its MainActivity with a null bundle,
 * ignoring the intent's contents.
 */
package sk.belrator.cartracker.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ShowDialogReceiver extends BroadcastReceiver
{
	final MainActivity activity;

	ShowDialogReceiver(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		activity.showDialog(2, null);
	}
}
