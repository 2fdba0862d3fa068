/*
 * Click handler for the cancel button of RideAcceptationActivity; it only finishes that activity.
 */
package sk.belrator.cartracker.activities;

import android.view.View;

final class CancelClickListener
	implements View.OnClickListener {
	final RideAcceptationActivity activity;

	CancelClickListener(
		RideAcceptationActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(
		View view) {
		activity.finish();
	}

}
