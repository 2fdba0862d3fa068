/*
 * On dismiss, removes the given managed dialog from MainActivity, so the next showDialog with that
 * id builds it again through onCreateDialog.
 */
package sk.belrator.cartracker.activities;

import android.content.DialogInterface;

final class RemoveDialogOnDismissListener
	implements DialogInterface.OnDismissListener {
	final MainActivity activity;
	private final int dialogId;

	RemoveDialogOnDismissListener(
		MainActivity activity,
		int dialogId) {
		super();
		this.activity = activity;
		this.dialogId = dialogId;
	}

	@Override
	public final void onDismiss(
		DialogInterface dialog) {
		this.activity.removeDialog(dialogId);
	}
}
