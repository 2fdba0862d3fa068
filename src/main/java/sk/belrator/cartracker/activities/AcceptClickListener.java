/*
 * Click handler that answers RideAcceptationActivity's own request code 1 with RESULT_OK and no
 * data, by calling its onActivityResult directly.
 */
package sk.belrator.cartracker.activities;

import android.app.Activity;
import android.view.View;

final class AcceptClickListener
	implements View.OnClickListener {
	final RideAcceptationActivity activity;

	AcceptClickListener(
		RideAcceptationActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(
		View view) {
		// Answers the screen's own request: onActivityResult sends the ride label and closes.
		activity.onActivityResult(1, Activity.RESULT_OK, null);
	}

}
