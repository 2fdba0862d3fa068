package sk.belrator.cartracker.pages;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.BaseToggleListener;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.StyledToast;

// Callback pre button Register v pripade ze nie je spojenie
final class RegistrationCallback extends BaseToggleListener {

	final SignUpPage page;


	RegistrationCallback(SignUpPage signUpPage) {
		page = signUpPage;
	}

	@Override
	public final void onToggled(boolean falseBecauseNoConnection) {
		// connect() returns without ever calling connectionCallback when a socket exists or a
		// connect is already running.
		if (!falseBecauseNoConnection) {
			// kontrola, ci je nastavene IP servera a port v nastaveniach
			if (AppUtils.getServerIp() != null && AppUtils.getServerIp().trim().length() > 0 && AppUtils.getServerPort() > 0) {
				// skusobne spojenie bez odoslania spravy
				page.service.connect(page.connectionCallback);
			} else
				// chybajuce asi IP adresa alebo port v nastaveniach
				StyledToast.create(page.activity, page.activity.getText(R.string.check_connection_preferences)).show();
		}
	}
}
