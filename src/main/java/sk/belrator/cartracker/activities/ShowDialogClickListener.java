/*
 * Click handler that asks MainActivity to show its managed dialog with id 3.
 */
package sk.belrator.cartracker.activities;

import android.view.View;

final class ShowDialogClickListener
	implements View.OnClickListener {
	final MainActivity activity;

	ShowDialogClickListener(
		MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(
		View view) {
		this.activity.showDialog(3);
	}
}
