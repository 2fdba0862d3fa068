/*
 * Runnable that sets MainActivity's screen brightness every 10 seconds, using half of
 * screenBrightness while dimming applies, so 0.8 becomes 0.4.
 */
package sk.belrator.cartracker.activities;

final class PeriodicUpdateTask implements Runnable {

	final MainActivity activity;

	PeriodicUpdateTask(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public final void run() {
		if (activity.shouldDimScreen()) {
			activity.setScreenBrightness(activity.screenBrightness / 2.0f);
		} else {
			activity.setScreenBrightness(activity.screenBrightness);
		}
		// Reposting itself keeps the loop going until it is removed from the handler.
		MainActivity.handler.postDelayed(this, 10000L);
	}
}
