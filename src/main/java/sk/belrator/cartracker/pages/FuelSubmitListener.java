/*
 * Handles the fuel form's OK button. It first checks that VAT percent, litres and price are
 * filled, with each failure showing its own toast. It then parses the three numbers, derives the
 * VAT split and shows it in the output fields. Finally it saves the VAT percent to shared
 * preferences, builds a fueling message from the page fields, hands it to the service, clears the
 * form and goes to page 0.
 */
package sk.belrator.cartracker.pages;

import android.content.SharedPreferences;
import android.view.View;

import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.StyledToast;
import sk.belrator.cartracker.a.Protocol;

/**
 * Submits the fuel form. It validates, computes VAT, stores the VAT percent, sends the message,
 * clears the form and returns to the main page (id 0).
 */
final class FuelSubmitListener implements View.OnClickListener {

	final FuelPage fuelPage;

	FuelSubmitListener(FuelPage page) {
		this.fuelPage = page;
	}

	@Override
	public final void onClick(View v) {
		// Checks run in the order VAT percent, litres, price and stop at the first empty one, so
		// only one toast appears.
		boolean validated = this.fuelPage.validateVatPercent();
        if (validated) {
        	validated = false;
        	if (this.fuelPage.litresInput.getText().toString().length() == 0) {
        		StyledToast.create(this.fuelPage.activity,
        				this.fuelPage.activity.getText(R.string.fuel_litre_err)).show();
        		validated = false;
        	} else {
        		validated = true;
        	}
        	if (validated) {
        		validated = this.fuelPage.validatePrice();
        	}
        }
        if (validated) {
        	if (this.fuelPage.validateVatPercent() && this.fuelPage.validatePrice()) {
        		try {
                    this.fuelPage.creditCard = this.fuelPage.creditCardCheckBox.isChecked();
                	this.fuelPage.fuelTypeId = this.fuelPage.fuelTypeSpinner.getSelectedItemId();
                	this.fuelPage.litres = Float.parseFloat(this.fuelPage.litresInput.getText().toString());
                	this.fuelPage.price = Float.parseFloat(this.fuelPage.priceInput.getText().toString());
                	this.fuelPage.vatPercent = Float.parseFloat(this.fuelPage.vatPercentInput.getText().toString());

                	// The price includes VAT. For example, price 120 at 20 % gives vatAmount 20 and
                	// priceWithoutVat 100.
                	this.fuelPage.vatAmount = this.fuelPage.price * this.fuelPage.vatPercent / (100f + this.fuelPage.vatPercent);
                	this.fuelPage.priceWithoutVat = this.fuelPage.price - this.fuelPage.vatAmount;

                	// Outputs are filled only when empty; clearInputs empties them after each
                	// send, so each submit shows its own computed values.
                	if (this.fuelPage.exclVatOutput.getText().toString().length() == 0) {
                		this.fuelPage.exclVatOutput.setText(String.valueOf(this.fuelPage.priceWithoutVat));
                	}
                	if (this.fuelPage.vatOutput.getText().toString().length() == 0) {
                		this.fuelPage.vatOutput.setText(String.valueOf(this.fuelPage.vatAmount));
                	}
        		} catch (NumberFormatException e) {
        			e.printStackTrace();
        			// A number that does not parse stops the submit; the form keeps its input.
        			StyledToast.create(this.fuelPage.activity,
        					this.fuelPage.activity.getText(R.string.invalid_input)).show();
        			return;
        		}
        	}

        	// Stored as typed under "app.percentage_vat"; commit writes synchronously before the
        	// message is sent.
        	String VATpercentage = this.fuelPage.vatPercentInput.getText().toString();
        	final SharedPreferences prefs = MyApp.getPreferences();
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putString("app.percentage_vat", VATpercentage);
    		editor.commit();

        	// Every value comes from the page fields set in the parse step above.
        	String message = Protocol.fuelingMessage(
        			this.fuelPage.fuelTypeId,
        			this.fuelPage.litres,
        			this.fuelPage.price,
        			this.fuelPage.priceWithoutVat,
        			this.fuelPage.vatAmount,
        			this.fuelPage.vatPercent,
        			this.fuelPage.creditCard);
        	// Needs setService to have been called on the page, since service is used without a
        	// check.
        	this.fuelPage.service.sendMessage(message, true);
        	this.fuelPage.clearInputs();
        	StyledToast.create(this.fuelPage.activity, this.fuelPage.activity.getText(R.string.sent)).show();
        	// Leaves the form for the main page once the message is handed to the service.
        	this.fuelPage.navigateTo(0);
        }
	}
}
