/*
 * Counts down the minutes of a ride without a refresh and ends the ride through RideManager when
 * the count reaches zero.
 */
package sk.belrator.cartracker.service;

import sk.belrator.cartracker.AppUtils;

final class RideTicker implements Runnable {
	
	int minutesLeft; // ak bude 0, urcite nastavim isRideActive = false;
	
	final RideManager manager;
	
	
	public RideTicker(RideManager manager) {
		this.manager = manager;
		minutesLeft = AppUtils.getRideStopMinutes();
	}
	
	final void resetCountdown() {
		minutesLeft = AppUtils.getRideStopMinutes();
	}

	@Override
	public final void run() {
		// With a stop setting of 3, the runs at minutes 0, 1 and 2 bring the count to 0, and the
		// run at minute 3 ends the ride.
		if (minutesLeft==0) {
			manager.handler.removeCallbacks(this);
			minutesLeft = AppUtils.getRideStopMinutes();
			manager.endRide();
		} else {
			minutesLeft--;
			manager.handler.postDelayed(this, 60000); //za minutu spustim znova.		
		}
	}
	
	
}
