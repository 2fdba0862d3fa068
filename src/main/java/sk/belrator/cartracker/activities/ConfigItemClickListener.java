/*
 * Item click handler for the config list that records the tapped row in selectedIndex and copies
 * its file name into the name field.
 */
package sk.belrator.cartracker.activities;

import android.view.View;
import android.widget.AdapterView;

final class ConfigItemClickListener implements AdapterView.OnItemClickListener
{
	final PrefManagerActivity activity;

	ConfigItemClickListener(PrefManagerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		activity.selectedIndex = position;
		// replace drops every .cfg, so car.cfg becomes car; the cursor is then put after the last
		// character.
		final String fileName = activity.fileNames.get(activity.selectedIndex).replace(".cfg", "");
		activity.fileNameField.setText(fileName);
		activity.fileNameField.setSelection(fileName.length());
	}
}
