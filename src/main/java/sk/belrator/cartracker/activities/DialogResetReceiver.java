/*
 * On a broadcast, discards dialog 6 so its next showing is built anew, then, when the pages
 * adapter exists, resets two pages if present: page 2, cast to SignUpPage, shows its welcome, and
 * page 0, cast to MainPage, updates its buttons with false.
 */
package sk.belrator.cartracker.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sk.belrator.cartracker.pages.BasePage;
import sk.belrator.cartracker.pages.MainPage;
import sk.belrator.cartracker.pages.SignUpPage;

final class DialogResetReceiver extends BroadcastReceiver
{
	final MainActivity activity;

	DialogResetReceiver(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		activity.removeDialog(6);

		if (activity.pagesAdapter != null)
		{
			BasePage page = activity.pagesAdapter.getPageById(2);
			if (page != null)
			{
				((SignUpPage) page).showWelcome();
			}

			page = activity.pagesAdapter.getPageById(0);
			if (page != null)
			{
				((MainPage) page).updateButtons(false);
			}
		}
	}
}
