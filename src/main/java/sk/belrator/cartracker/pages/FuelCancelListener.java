package sk.belrator.cartracker.pages;

import android.view.View;

/**
 * Discards entered values, keeping the fuel type and VAT percent, and returns to the main page
 * (id 0).
 */
final class FuelCancelListener implements View.OnClickListener {

	final FuelPage fuelPage;

	FuelCancelListener(FuelPage page) {
		this.fuelPage = page;
	}

	@Override
	public final void onClick(View v) {
		this.fuelPage.clearInputs();
		this.fuelPage.navigateTo(0);
	}
}
