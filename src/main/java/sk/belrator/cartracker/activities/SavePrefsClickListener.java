/*
 * Saves the current preferences under the typed name plus '.cfg' and toasts the result, then
 * clears the selection, reloads the file list and hides the save-as panel.
 */
package sk.belrator.cartracker.activities;

import android.view.View;

import sk.belrator.cartracker.R;
import sk.belrator.cartracker.StyledToast;

final class SavePrefsClickListener
	implements View.OnClickListener {
	final PrefManagerActivity activity;

	SavePrefsClickListener(
		PrefManagerActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(
		View view) {
		String fName = activity.fileNameField.getText().toString().trim();
		if (fName.length() == 0) {
			StyledToast
				.create(
					activity,
					R.string.invalid_input)
						.show();
			return;
		}
		// The name was trimmed above, so typing ' home ' saves home.cfg.
		if (PrefManagerActivity.savePrefsFile(fName + ".cfg")) {
			String s=activity.getText(R.string.prefs_saved).toString();
			s = s.replace("?1", fName + ".cfg");
			StyledToast
				.create(
					activity,
					s)
						.show();
		} else {
			StyledToast
				.create(
					activity,
					R.string.error)
						.show();
		}
		// The new file can shift the sorted positions, so the old index is dropped.
		activity.selectedIndex = -1;
		activity.refreshFileList();
		activity.toggleSaveAsPanel();
	}
}
