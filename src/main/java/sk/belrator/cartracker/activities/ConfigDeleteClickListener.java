/*
 * Click handler that shows delete dialog 1 for the selected config file.
 */
package sk.belrator.cartracker.activities;

import android.view.View;

final class ConfigDeleteClickListener implements View.OnClickListener
{
	final PrefManagerActivity activity;

	ConfigDeleteClickListener(PrefManagerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		// selectedIndex -1 means no row is picked, and compareTo 0 is an exact match, so
		// backup.cfg never reaches the dialog.
		if (activity.selectedIndex != -1 && activity.fileNames.get(activity.selectedIndex).compareTo("backup.cfg") != 0)
		{
			// Android keeps a dialog once made: dropped first, so onCreateDialog names the file selected now.
			activity.removeDialog(1);
			activity.showDialog(1);
		}
	}
}
