/*
 * Preference click handler that starts a ConnectionTestTask against the stored server IP and port,
 * returning true only when a test was actually started.
 */
package sk.belrator.cartracker.activities;

import android.preference.Preference;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.StyledToast;

final class TestConnectionClickListener implements Preference.OnPreferenceClickListener
{
	final PrefConnectionActivity activity;

	TestConnectionClickListener(PrefConnectionActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		boolean result = false;

		// With a null port nothing is started and false is returned, leaving the click unhandled.
		Integer port = AppUtils.getServerPort();

		if (port != null)
		{
			// While a test runs, another click only shows a connecting toast instead of starting a
			// second task.
			if (activity.testing)
			{
				StyledToast.create(activity.getApplicationContext(), R.string.connecting).show();
			}
			else
			{
				activity.connectionTestTask = new ConnectionTestTask(activity, AppUtils.getServerIp(), AppUtils.getServerPort());
				activity.connectionTestTask.execute();

				result = true;
			}
		}

		return result;
	}
}
