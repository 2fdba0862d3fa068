/*
 * Shows the selected preference file's entries, as lines built with HTML tags, in a message dialog
 * titled with the file name; nothing happens when no file is selected.
 */
package sk.belrator.cartracker.activities;

import android.view.View;

import java.util.Iterator;
import java.util.Map;

import sk.belrator.cartracker.MessageDialog;

final class PrefDetailsClickListener
	implements View.OnClickListener {
	final PrefManagerActivity activity;

	PrefDetailsClickListener(
		PrefManagerActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(
		View view) {
		if (activity.selectedIndex == -1) {
			return;
		}
		String targetFile = activity.fileNames.get(activity.selectedIndex);
		Map prefsData = PrefManagerActivity.parsePrefsFile(targetFile);
		// null when the card is not mounted; parsePrefsFile has then shown its toast.
		if (prefsData == null) {
			return;
		}
		String text = "";
		Iterator vals = prefsData.entrySet().iterator();
		while (vals.hasNext()) {
			Map.Entry e = (Map.Entry)vals.next();
			// parsePrefsFile keeps only keys found in prefInfo, so this test holds for each entry
			// and the lookups below always find a PrefInfo.
			if (PrefManagerActivity.prefInfo.containsKey(e.getKey())) {
				text += ("<SMALL><FONT COLOR='silver'>");
			}
			// Each line reads description = value unit, so gps.city.distance = 100 shows its
			// description, then '100' and 'm'.
			text += (PrefManagerActivity.prefInfo.get(e.getKey()).description
					+ "</FONT> = <FONT COLOR='white'>"
					+ e.getValue()
					+ " "
					+ PrefManagerActivity.prefInfo.get(e.getKey()).unit
					+ "</b></FONT></SMALL><br>");
		}
		MessageDialog dialog = new MessageDialog(activity, text, 0);
		dialog.setTitle(targetFile);
		dialog.show();
	}
}
