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
	 * @param dialog the dialog
	 */
	NoOpClickListener(final MessageDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Intentionally empty. AlertDialog still dismisses itself after a button click.
	 */
	@Override
	public void onClick(final DialogInterface dialogInterface, final int which) {
		// nic nerobi
	}
}
