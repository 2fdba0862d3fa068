/*
 * Fuel purchase form. createView inflates the layout, fills the fuel type spinner from a string
 * array, prefills the VAT percent from the app setting, and then overrides the inputs with any
 * saved state. FuelSubmitListener validates the inputs, parses them into this page's fields and
 * sends them, while FuelCancelListener clears the form. saveState and createView use the same five
 * keys, so the form survives being rebuilt.
 */
package sk.belrator.cartracker.pages;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.StyledToast;
import sk.belrator.cartracker.activities.MainActivity;

public final class FuelPage extends BasePage {

	Spinner fuelTypeSpinner;
	TextView litresInput;
	TextView priceInput;
	TextView vatPercentInput;
	CheckBox creditCardCheckBox;
	TextView exclVatOutput;
	TextView vatOutput;

	/**
	 * Filled by FuelSubmitListener from the form on each submit; they hold the last parsed values.
	 */
	long fuelTypeId;
	float litres;
	float price;
	float vatPercent;
	float vatAmount;
	float priceWithoutVat;
	boolean creditCard;

	public FuelPage(String title, MainActivity context) {
        super(title, context);
        // The page id is what closePage hands to the activity.
        this.pageId = 4;
    }

	/**
	 * The fuel type spinner and the VAT percent field keep their values.
	 */
	final void clearInputs() {
		this.litresInput.setText("");
        this.priceInput.setText("");
        this.exclVatOutput.setText("");
        this.vatOutput.setText("");
        this.creditCardCheckBox.setChecked(false);
	}

	/**
	 * Checks only for empty input; a non-numeric value passes here and is caught later as a
	 * NumberFormatException when parsed.
	 */
	final boolean validateVatPercent() {
		boolean result = true;
		if (this.vatPercentInput.getText().toString().length() == 0) {
			StyledToast.create(this.activity,
					this.activity.getText(R.string.fuel_perc_err)).show();
			result = false;
		}
		return result;
	}

	final boolean validatePrice() {
		boolean result = true;
		if (this.priceInput.getText().toString().length() == 0) {
			StyledToast.create(this.activity,
					this.activity.getText(R.string.fuel_price_err)).show();
			result = false;
		}
		return result;
	}

	@Override
	public final void createView() {
        if (inflateView(R.layout.page_fuel)) {
        	ArrayAdapter<CharSequence> adapter =
        	ArrayAdapter.createFromResource(this.activity, R.array.entries_fuel_type,
        			android.R.layout.simple_spinner_item);
        	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        	this.fuelTypeSpinner = (Spinner)this.view.findViewById(R.id.spnType);
        	this.fuelTypeSpinner.setAdapter(adapter);
            this.litresInput = (TextView)this.view.findViewById(R.id.txtLitres);
            this.priceInput = (TextView)this.view.findViewById(R.id.txtPrice);
            this.exclVatOutput = (TextView)this.view.findViewById(R.id.txtExcludingVAT);
            this.vatOutput = (TextView)this.view.findViewById(R.id.txtVAT);
            this.vatPercentInput = (TextView)this.view.findViewById(R.id.txtPercentageVAT);
            // Default VAT percent, replaced below only when the state holds a saved value.
            this.vatPercentInput.setText(AppUtils.getVatPercentage().toString());
            this.creditCardCheckBox = (CheckBox)this.view.findViewById(R.id.chkCreditCard);
        	((Button)this.view.findViewById(R.id.btnOk)).setOnClickListener(new FuelSubmitListener(this));
        	((Button)this.view.findViewById(R.id.btnCancel)).setOnClickListener(new FuelCancelListener(this));

        	// Missing keys give 0, false and null, so a fresh page selects the first fuel type,
        	// leaves the box unchecked and shows empty litres and price.
        	this.fuelTypeSpinner.setSelection(getState().getInt("fuel"));
        	this.creditCardCheckBox.setChecked(getState().getBoolean("creditCard"));
        	this.litresInput.setText(getState().getString("litres"));
        	this.priceInput.setText(getState().getString("price"));
        	// Checked explicitly because a missing key would give null and wipe the prefilled
        	// default.
        	if (getState().containsKey("percVAT")) {
        		this.vatPercentInput.setText(getState().getString("percVAT"));
        	}
        }
	}

	@Override
	public final void saveState(Bundle state) {
		// Stores the spinner position, not the item id, to match setSelection in createView.
		state.putInt("fuel", this.fuelTypeSpinner.getSelectedItemPosition());
		state.putString("litres", this.litresInput.getText().toString());
		state.putString("price", this.priceInput.getText().toString());
		state.putString("percVAT", this.vatPercentInput.getText().toString());
		state.putBoolean("creditCard", this.creditCardCheckBox.isChecked());
	}
}
