/*
 * Handles the result of the trial connection that RegistrationCallback starts with
 * service.connect. On success it sends the login message directly, with no callback. On failure it
 * shows a toast about connection settings and re-enables Register.
 */
package sk.belrator.cartracker.pages;

import sk.belrator.cartracker.R;
import sk.belrator.cartracker.StyledToast;
import sk.belrator.cartracker.ToggleListener;
import sk.belrator.cartracker.a.Protocol;

// Callback pre button Register
final class ConnectionCheckCallback implements ToggleListener {

	final SignUpPage page;


	ConnectionCheckCallback(SignUpPage signUpPage) {
		page = signUpPage;
	}

	@Override
	public final void onToggled(boolean isConnected) {
		if (isConnected) {
			page.service.sendMessageWithCallback(Protocol.loginMessage(), false, "Registracia", null);
		} else {
			StyledToast.create(page.activity, page.activity.getText(R.string.check_connection_preferences)).show();
			page.signUpButton.setEnabled(true);
		}
	}
}
