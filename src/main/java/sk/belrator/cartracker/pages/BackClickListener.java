/*
 * Returns the sign-up flipper to its first child when Back is tapped. If the e-mail field is blank
 * or only whitespace, it also opens the account e-mail picker.
 */
package sk.belrator.cartracker.pages;

import android.view.View;
import android.widget.ViewFlipper;

final class BackClickListener implements View.OnClickListener {

	final SignUpPage page;
	private final ViewFlipper flipper;


	BackClickListener(SignUpPage signUpPage, ViewFlipper flipper) {
		page = signUpPage;
		this.flipper = flipper;
	}

	@Override
	public final void onClick(View view) {
		flipper.setDisplayedChild(0);
		if (page.emailField.getText().toString().trim().length() == 0)
			page.showEmailPicker();
	}

}
