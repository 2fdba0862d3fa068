package sk.belrator.cartracker;

import android.content.DialogInterface;

/**
 * Prazdny Listener.
 * Urceny ako Placeholder pre {@link MessageDialog}.
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {
	/** MessageDialog. */
	final MessageDialog dialog;

	/**
	 * @param dialog2 the dialog
	 */
	NoOpClickListener(final MessageDialog dialog2) {
		this.dialog = dialog2;
	}

	/**
	 * Intentionally empty. AlertDialog still dismisses itself after a button click.
	 */
	@Override
	public void onClick(final DialogInterface dialog2, final int which) {
		// nic nerobi
	}
}
