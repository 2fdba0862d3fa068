package sk.belrator.cartracker;

import android.widget.CompoundButton;
import android.widget.EditText;

/** Prepina viditelnost hesla v policku. */
final class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {

	/** Policko s heslom. */
	private final EditText editText;
	/**
	 * Konstruktor.
	 * 
	 * @param editText
	 *            policko s heslom.
	 */
	PasswordVisibilityListener(final EditText editText) {
		this.editText = editText;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, 
			final boolean isChecked) {
		// Checked selects 145, unchecked returns to 129, the value createPasswordField starts
		// with. Keep the two in step.
		editText.setInputType(isChecked ? 145 : 129);
		// kurzor na koniec textu
		editText.setSelection(editText.getText().length());
	}
}
