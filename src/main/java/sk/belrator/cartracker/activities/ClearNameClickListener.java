/*
 * Click handler that empties the file name field of PrefManagerActivity, gives it focus, then
 * toggles that activity's save-as panel.
 */
package sk.belrator.cartracker.activities;

import android.view.View;

final class ClearNameClickListener implements View.OnClickListener
{
	final PrefManagerActivity activity;

	ClearNameClickListener(PrefManagerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		activity.fileNameField.setText("");
		activity.fileNameField.requestFocus();

		activity.toggleSaveAsPanel();
	}
}
