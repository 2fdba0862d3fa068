/*
 * OK handler of a MainActivity dialog that stops tracking and then refreshes the main page's
 * buttons, passing false.
 */
package sk.belrator.cartracker.activities;

import android.content.DialogInterface;

import sk.belrator.cartracker.pages.MainPage;

final class DialogOkClickListener
	implements DialogInterface.OnClickListener {
	final MainActivity activity;

	DialogOkClickListener(
		MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(
		DialogInterface dialog,
		int which) {
		this.activity.stopTracking();
		// Tracking has already stopped at this point, so when the pager adapter or its first page
		// is missing only the button refresh is skipped.
		if ((this.activity.pagesAdapter == null)
			||(this.activity.pagesAdapter.getPage(0) == null)) {
			return;
		}
		((MainPage)this.activity.pagesAdapter.getPage(0)).updateButtons(false);
	}
}
