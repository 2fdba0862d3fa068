/*
 * Contract for a host that opens and closes pages by integer id and exposes its pager adapter and
 * ViewPager.
 */
package sk.belrator.cartracker;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import sk.belrator.cartracker.pages.BasePage;

public interface PagerHost {
	public BasePage openPage(int id, Bundle args);
	public PagesAdapter getPagerAdapter();
	public ViewPager getViewPager();
	public void closePage(int id);
}
