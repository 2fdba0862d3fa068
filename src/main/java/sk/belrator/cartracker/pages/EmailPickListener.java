/*
 * Copies the e-mail chosen in the picker dialog into the sign-up e-mail field. The which argument
 * is the tapped row's position in the adapter that showEmailPicker filled.
 */
package sk.belrator.cartracker.pages;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

final class EmailPickListener implements DialogInterface.OnClickListener {

	final SignUpPage page;
	private final ArrayAdapter adapter;

	EmailPickListener(SignUpPage signUpPage, ArrayAdapter adapter) {
		page = signUpPage;
		this.adapter = adapter;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String userName = (String) adapter.getItem(which);
		page.emailField.setText(userName);
	}
}
