/*
 * On a broadcast, closes MainActivity if it holds a service; otherwise it starts the launcher
 * intent unless a call is active, then shows dialog 6.
 */
package sk.belrator.cartracker.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.MyApp;

final class CallStateReceiver extends BroadcastReceiver
{
	final MainActivity activity;

	CallStateReceiver(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if (activity.service != null)
		{
			activity.finish();
		}
		else
		{
			// inCall is true only while the system audio mode is exactly MODE_IN_CALL; any other
			// mode counts as no call, so the launcher starts.
			final AudioManager audio = (AudioManager) MyApp.appContext.getSystemService(Context.AUDIO_SERVICE);
			boolean inCall = (audio.getMode() == AudioManager.MODE_IN_CALL);

			if (!inCall)
			{
				final Intent callIntent = AppUtils.createLauncherIntent();

				MyApp.appContext.startActivity(callIntent);
			}

			activity.showDialog(6, null);
		}
	}
}
