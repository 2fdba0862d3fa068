/*
 * Drives a MessageDialog countdown once per second through the dialog's handler, updating the
 * button label and, at zero, clicking the chosen button and dismissing the dialog.
 */
package sk.belrator.cartracker;

/**
 * Tick-uje dialog.
 *
 */
final class CountdownTicker implements Runnable {
	/** Dialog. */
	final MessageDialog dialog;
	/** Zrusene odpocitavanie. */
	private boolean cancelled;

	/**
	 * Konstruktor
	 * @param d Dialog.
	 */
	CountdownTicker(final MessageDialog d) {
		this.dialog = d;
		this.cancelled = false;
	}

	/**
	 * Cancelne tick.
	 */
	public void cancel() {
		this.cancelled = true;
	}

	@Override
	public void run() {
		if (!cancelled) {			
			// With remaining 3 the ticks show 3, 2, 1, 0, and the zero tick fires the listener, so
			// the click comes about three seconds after the first tick.
			if (dialog.remaining == 0) {
				//zastavi odpocitavanie
				dialog.handler.removeCallbacks(this);
				//interpret click
				if (dialog.clickListener != null) {
					dialog.clickListener.onClick(dialog, dialog.buttonWhich);
				}
				dialog.dismiss();
			} else {
				dialog.handler.postDelayed(this, 1000);
			}
			if (dialog.button != null) {
				dialog.button.setText(dialog.buttonLabel + " (" + String.valueOf(dialog.remaining) + ")");
			}
			dialog.remaining = dialog.remaining - 1;
		}
	}
}
