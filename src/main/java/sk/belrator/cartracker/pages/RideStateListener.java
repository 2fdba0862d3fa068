/*
 * Ride manager callbacks that keep MainPage's ride panel in step. onConfirm shows the active-ride
 * status and panel and empties the description field and its hint. onShowDescription clears the
 * status and hides the panel.
 */
package sk.belrator.cartracker.pages;

import android.view.View;

import sk.belrator.cartracker.R;
import sk.belrator.cartracker.service.ServiceCallback;

final class RideStateListener implements ServiceCallback {

	final MainPage page;

    RideStateListener(MainPage page) {
    	this.page = page;
	}

	@Override
	public final void onConfirm() {
		this.page.rideStatus.setText(this.page.activity.getText(R.string.ride_is_active));
		this.page.rideLayout.setVisibility(View.VISIBLE);
		this.page.descriptionInput.setText("");
		this.page.descriptionInput.setHint("");
	}

	@Override
	public final void onShowDescription() {
		this.page.rideStatus.setText("");
		this.page.rideLayout.setVisibility(View.GONE);
	}
}
