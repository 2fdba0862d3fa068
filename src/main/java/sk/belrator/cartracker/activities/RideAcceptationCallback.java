/*
 * Callback that the ride acceptation screen registers with the ride manager; a confirm event
 * closes that screen, while description events do nothing.
 */
package sk.belrator.cartracker.activities;

import sk.belrator.cartracker.service.ServiceCallback;

final class RideAcceptationCallback
	implements ServiceCallback {
	final RideAcceptationActivity activity;

	RideAcceptationCallback(
		RideAcceptationActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onShowDescription() {

	}

	@Override
	public final void onConfirm() {
		activity.finish();
	}
}
