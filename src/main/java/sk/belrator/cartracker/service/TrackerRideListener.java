/*
 * Forwards a ride start to LocationTracker.confirmRide for its tracker, and logs a grey "Koniec
 * jazdy" line when a ride ends.
 */
package sk.belrator.cartracker.service;

import sk.belrator.cartracker.MyApp;

final class TrackerRideListener implements ServiceCallback {

	
	final LocationTracker tracker;
	
	TrackerRideListener(LocationTracker tracker) {
		this.tracker = tracker;
	}
	
	@Override
	public final void onConfirm() {
		LocationTracker.confirmRide(tracker);
	}

	@Override
	public final void onShowDescription() {
		MyApp.logger.logMessage("Koniec jazdy",0);
	}

}
