/*
 * Positive-button handler of the load dialog that applies the selected preference file, then
 * toasts either the success text or a generic error.
 */
package sk.belrator.cartracker.activities;

import android.content.DialogInterface;

import sk.belrator.cartracker.R;
import sk.belrator.cartracker.StyledToast;

final class LoadPrefsClickListener
	implements DialogInterface.OnClickListener {
	final PrefManagerActivity activity;

	LoadPrefsClickListener(
		PrefManagerActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(
		DialogInterface dialog,
		int which) {
		if (PrefManagerActivity.loadPrefsFile(activity.fileNames.get(activity.selectedIndex))) {
			String s=activity.getText(R.string.prefs_loaded).toString();
			// The '?1' placeholder in the resource text becomes the file name, for example
			// 'home.cfg'.
			s = s.replace("?1", activity.fileNames.get(activity.selectedIndex));
			StyledToast.create(activity, s).show();
		} else {
			StyledToast.create(activity, R.string.error).show();
		}
	}
}
