/*
 * Checks the text typed into the password dialog against AppUtils.getPassword, setting
 * MyApp.suspendCount to 1 on an exact match, or to 0 with a wrong_password toast otherwise.
 */
package sk.belrator.cartracker.activities;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.StyledToast;

final class PasswordDialogListener implements DialogInterface.OnClickListener
{
	private final EditText passwordField;
	final MainActivity activity;

	PasswordDialogListener(MainActivity activity, EditText passwordField)
	{
		this.activity = activity;
		this.passwordField = passwordField;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		AppUtils.configureSoftInput(activity);

		String password = passwordField.getText().toString();

		if (password.equals(AppUtils.getPassword()))
		{
			MyApp.suspendCount = 1;
		}
		else
		{
			MyApp.suspendCount = 0;

			StyledToast.create(activity, R.string.wrong_password).show();
		}

		// The lock image follows MyApp.isUnlocked after the update: INVISIBLE, which still takes
		// its space, when unlocked, VISIBLE otherwise.
		activity.lockImage.setVisibility(MyApp.isUnlocked() ? View.INVISIBLE : View.VISIBLE);
	}
}
