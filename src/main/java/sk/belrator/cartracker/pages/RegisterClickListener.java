/*
 * Disables the Register button so it cannot be tapped twice. It then sends the login message
 * directly with the page's registerCallback, whose false result starts a trial connection.
 */
package sk.belrator.cartracker.pages;

import android.view.View;

import sk.belrator.cartracker.a.Protocol;

// Callback cez click listener pre vytvorenie connection a registraciu pouzivatela
final class RegisterClickListener implements View.OnClickListener {

	final SignUpPage page;


	RegisterClickListener(SignUpPage signUpPage) {
		page = signUpPage;
	}

	@Override
	public final void onClick(View view) {
		page.signUpButton.setEnabled(false);
		page.service.sendMessageWithCallback(Protocol.loginMessage(), false, "Registracia", page.registerCallback);
	}
}
