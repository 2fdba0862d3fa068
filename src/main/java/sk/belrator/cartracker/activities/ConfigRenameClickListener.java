/*
 * Click handler that opens dialog 2 for the selected config file, doing nothing while
 * selectedIndex is -1, meaning no row is picked.
 */
package sk.belrator.cartracker.activities;

import android.view.View;

final class ConfigRenameClickListener implements View.OnClickListener
{
	final PrefManagerActivity activity;

	ConfigRenameClickListener(PrefManagerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		if (activity.selectedIndex != -1)
		{
			// Android keeps a dialog once made: dropped first, so onCreateDialog names the file selected now.
			activity.removeDialog(2);
			activity.showDialog(2);
		}
	}
}
