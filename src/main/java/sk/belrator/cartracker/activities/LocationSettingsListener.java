/*
 * Dialog button handler that, whichever button was pressed, opens the system location source
 * settings screen from MainActivity so the user can change location settings.
 */
package sk.belrator.cartracker.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class LocationSettingsListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;

	LocationSettingsListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, final int which)
	{
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
