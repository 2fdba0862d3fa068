/*
 * Saves the typed ride description: it becomes the ride manager's label and the input's hint, and
 * a non-blank text not yet stored is added to the "texts" table for later suggestions. When the
 * page has a service, it also sends a ride parameters message with the label, clears the ride_end
 * flag, confirms with a toast and hides the ride panel unless a ride is active.
 */
package sk.belrator.cartracker.pages;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.StyledToast;
import sk.belrator.cartracker.a.Protocol;
import sk.belrator.cartracker.service.LocalService;
import sk.belrator.cartracker.service.RideManager;

final class RideSendListener implements View.OnClickListener {

    final MainPage page;

    RideSendListener(MainPage page) {
		this.page = page;
	}

	@Override
    public final void onClick(View v) {
        String description = this.page.descriptionInput.getText().toString();
        // The label is set even for an empty text, which replaces any earlier label.
        LocalService.rideManager.setLabel(description);
        this.page.descriptionInput.setHint(description);
        
        if (description.trim().length() > 0) {
        	// The query cursor is only counted and then closed at once; any non-empty result skips
        	// the insert.
        	Cursor existingDescription = MyApp.storage.queryTexts(this.page.descriptionColumns, description);
        	boolean rowExists = existingDescription.getCount() > 0;
        	existingDescription.close();
        	if (!rowExists) {
                ContentValues values = new ContentValues(4);
                values.put("driver_id", AppUtils.getDriverId());
                values.put("car_id", AppUtils.getCarId());
                values.put("text", this.page.descriptionInput.getText().toString());
                values.put("prefix", "ride_desc");
                MyApp.storage.insertRow("texts", "text", values);
            }
        }
        
        // Without a service nothing is sent, and the panel and flag stay as they are; the label
        // and stored text are still updated.
        if (this.page.service != null) {
            this.page.service.sendMessage(Protocol.rideParamsMessage(LocalService.rideManager.getLabel()), true);
            this.page.getState().putBoolean("ride_end", false);
            StyledToast.create(this.page.activity, this.page.activity.getText(R.string.sent)).show();
        	if (!RideManager.isRideActive()) this.page.rideLayout.setVisibility(View.GONE);
        }
    }
}
