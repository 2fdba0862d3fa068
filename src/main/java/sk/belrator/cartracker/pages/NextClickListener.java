/*
 * When Next is tapped, saves the trimmed e-mail, even if it is blank. A blank field then reopens
 * the account picker; otherwise the flipper moves to its second child.
 */
package sk.belrator.cartracker.pages;

import android.view.View;
import android.widget.ViewFlipper;

import sk.belrator.cartracker.AppUtils;

final class NextClickListener implements View.OnClickListener {

	final SignUpPage page;
	private final ViewFlipper flipper;


	NextClickListener(SignUpPage signUpPage, ViewFlipper flipper) {
		page = signUpPage;
		this.flipper = flipper;
	}

	@Override
	public final void onClick(View view) {
		AppUtils.saveEmail(page.emailField.getText().toString().trim());
		if (page.emailField.getText().toString().trim().length() == 0)
			page.showEmailPicker();
		else
			flipper.setDisplayedChild(1);
	}

}
