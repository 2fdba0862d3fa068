/*
 * Positive-button handler of the delete dialog that removes the selected preference file from the
 * data folder, clears the selection and reloads the list.
 */
package sk.belrator.cartracker.activities;

import android.content.DialogInterface;

import java.io.File;

import sk.belrator.cartracker.MyApp;

final class DeletePrefsClickListener
	implements DialogInterface.OnClickListener {
	final PrefManagerActivity activity;

	DeletePrefsClickListener(
		PrefManagerActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(
		DialogInterface dialog,
		int which) {
		String targetFile = activity.fileNames.get(activity.selectedIndex);
		File file = new File(MyApp.appDataDir + "data/" + targetFile);
		file.delete();
		// Reset before reloading so that no stale row is checked.
		activity.selectedIndex = -1;
		activity.refreshFileList();
	}
}
