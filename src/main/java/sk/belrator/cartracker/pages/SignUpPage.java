/*
 * Builds the sign-up page: a ViewFlipper whose first child holds the e-mail field, which is
 * prefilled from saved settings or picked from device accounts. Register stays disabled until
 * start() and sends a login message through the service. RegistrationCallback and
 * ConnectionCheckCallback handle a failed attempt and the trial connection that follows. The typed
 * e-mail is saved on stop(). showWelcome() closes this page, moves the pager to page 0 and shows a
 * welcome dialog.
 */
package sk.belrator.cartracker.pages;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.util.Patterns;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import java.util.regex.Pattern;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.BaseToggleListener;
import sk.belrator.cartracker.MessageDialog;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.ToggleListener;
import sk.belrator.cartracker.activities.MainActivity;

public final class SignUpPage extends BasePage {

	/**
	 * Disabled in createView and enabled in start(). RegisterClickListener disables it on each
	 * click, and ConnectionCheckCallback re-enables it when the connection check fails.
	 */
	Button signUpButton;
	EditText emailField;

	/**
	 * Both callbacks are created once in the constructor, so every Register click hands the
	 * service the same listener instances.
	 */
	BaseToggleListener registerCallback;
	ToggleListener connectionCallback;

	public SignUpPage(String name, MainActivity mainActivity) {
		super(name, mainActivity);
		pageId = 2;
		registerCallback = new RegistrationCallback(this);
		connectionCallback = new ConnectionCheckCallback(this);
	}

	final void showEmailPicker() {

		// Only account names that match the e-mail address pattern are offered; other accounts are
		// skipped.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_singlechoice);
		Pattern p = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(activity).getAccounts();
		for (Account a : accounts)
			if (p.matcher(a.name).matches())
				adapter.add(a.name);

		// When no account name matches, no dialog appears and the field is left as it is.
		if (adapter.getCount() == 0)
			return;

		AlertDialog.Builder a = new AlertDialog.Builder(activity);
		a.setIcon(R.drawable.ic_user);
		a.setTitle("Vyberte V\u00e1\u0161 email");
		a.setAdapter(adapter, new EmailPickListener(this, adapter));
		a.show();

	}

	@Override
	public final void createView() {

		// Views are looked up only when inflateView returns true; otherwise signUpButton and
		// emailField keep their earlier values.
		if (inflateView(R.layout.page_signup)) {

			signUpButton = (Button) view.findViewById(R.id.btnSignUp);
			signUpButton.setEnabled(false);
			signUpButton.setOnClickListener(new RegisterClickListener(this));

			emailField = (EditText) view.findViewById(R.id.txtEmail);

			ViewFlipper viewflipper = (ViewFlipper) view.findViewById(R.id.ViewFlipper1);
			// Prefilling before the blank check below means the picker opens only when no e-mail
			// was saved.
			emailField.setText(AppUtils.getEmail());

			((Button) view.findViewById(R.id.btnNext)).setOnClickListener(new NextClickListener(this, viewflipper));
			((Button) view.findViewById(R.id.btnBack)).setOnClickListener(new BackClickListener(this, viewflipper));

			// Keeps the soft keyboard hidden while this page is shown.
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			if (emailField.getText().toString().trim().length() == 0)
				showEmailPicker();

		}
	}

	@Override
	public final void start() {
		super.start();

		signUpButton.setEnabled(true);
	}

	@Override
	public final void stop() {
		// Saves the same trimmed value that NextClickListener saves.
		AppUtils.saveEmail(emailField.getText().toString().trim());
	}

	@Override
	public final void select() {
		super.select();
	}

	@Override
	public final void release() {
		super.release();

	}

	/**
	 * Order matters: this page is closed, pages 0 and 4 are opened, page 0 is selected without
	 * animation, then the adapter is refreshed before the welcome dialog.
	 */
	public final void showWelcome() {
		closePage();
		navigateTo(0);
		navigateTo(4);
		activity.getPagerAdapter().setCurrentPosition(0);
		activity.getViewPager().setCurrentItem(0, false);
		activity.getPagerAdapter().refresh();

		MessageDialog msgWelcome = new MessageDialog(activity, activity.getText(R.string.congratulation).toString(), 0);
		msgWelcome.setTitle(R.string.welcome);
		msgWelcome.setIcon(R.drawable.ic_logo_small);
		msgWelcome.show();
	}
}
