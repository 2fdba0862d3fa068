/*
 * Click handler that only toggles PrefManagerActivity's save-as panel, unlike
 * ClearNameClickListener, which also clears and focuses the name field first.
 */
package sk.belrator.cartracker.activities;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener
{
	final PrefManagerActivity activity;

	RefreshClickListener(PrefManagerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		activity.toggleSaveAsPanel();
	}
}
