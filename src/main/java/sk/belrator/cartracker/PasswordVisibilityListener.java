package sk.belrator.cartracker;

import android.text.InputType;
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
		// Checked shows the password, unchecked hides it again with the value createPasswordField
		// starts with. Keep the two in step.
		editText.setInputType(isChecked
				? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// kurzor na koniec textu
		editText.setSelection(editText.getText().length());
	}
}
