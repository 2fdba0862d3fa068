/*
 * Dialog button handler that, whichever button was pressed, only passes its MainActivity to
 * AppUtils.configureSoftInput; the which argument is ignored.
 */
package sk.belrator.cartracker.activities;

import android.content.DialogInterface;

import sk.belrator.cartracker.AppUtils;

final class ConfirmDialogListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;

	ConfirmDialogListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, final int which)
	{
		AppUtils.configureSoftInput(activity);
	}
}
