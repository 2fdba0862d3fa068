package sk.belrator.cartracker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.ArrayList;

import sk.belrator.cartracker.activities.MainActivity;
import sk.belrator.cartracker.pages.BasePage;

/**
 * Adapter stranok pre ViewPager.
 *
 */
public final class PagesAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	/** Stranky. */
	private ArrayList<BasePage> pages = new ArrayList<>();
	/** Current pozicia.*/
	private int currentPosition;
	
	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// An out-of-range position throws IndexOutOfBoundsException.
		return pages.get(position).getTitle();
	}

	@Override
	public Object instantiateItem(final View pager, final int position) {
		if (pager == null) {
			MyApp.logger.logMessage("pager == null", 3);
		}
		if (pages == null) {
			MyApp.logger.logMessage("mPages == null", 3);
		} else {
			View view = pages.get(position).getView();
			if (view != null) {
				((ViewPager) pager).addView(view);
			} else {
				MyApp.logger.logMessage("view == null", 3);
				MyApp.logger.logMessage("position=" + position, 3);
			}
			// A page without a view yields null here and nothing is added to the pager.
			return view;
		}
		return null;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void destroyItem(View pager, int position, Object view) {
		((ViewPager) pager).removeView((View)view);
	}

	/**
	 * Prida page.
	 * @param s BaseScreen
	 */
	public void addPage(final BasePage s) {
		pages.add(s);
	}
	/**
	 * Aplikuje temu na vsetky stranky
	 * @param theme
	 */
	public void applyTheme(Theme theme) {
		for (BasePage s : pages) {
			s.applyTheme(s.getContentView(), theme);
		}
	}
	/**
	 * Obnovi page state z pola
	 * @param states
	 */
	public void restoreStates(Bundle[] states) {
		if (states != null) {
			int i = 0;
			for (BasePage s : pages) {
				// States match pages by index. Extra states are ignored, and pages beyond the
				// array keep their state.
				if (i < states.length) {
					s.setState(states[i]);
					i++;
				}
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		// Title update is skipped when there is no action bar.
		if (MainActivity.instance.getSupportActionBar() != null) {
			MainActivity.instance.getSupportActionBar().setTitle(getPage(position).getTitle());
		}
		// Every page, the selected one included, is deselected first. The selected page is then
		// selected, so this order matters.
		for (BasePage s : pages) {
			s.deselect();
		}
		getPage(position).select();		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Page views are the objects returned by instantiateItem, so a view matches only itself.
		return view.equals(object);
	}

	/**
	 * Vrati stranku na pozicii.
	 * @param index zero based index
	 * @return
	 */
	public BasePage getPage(int index) {
		return pages.get(index);
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	/**
	 * Vrati stranku s danym id alebo null
	 * @return
	 */
	public BasePage getPageById(int pageId) {
		int position = indexOfPageId(pageId);
		return position != -1 ? pages.get(position) : null;
	}
	/**
	 * Vytvori view stranok, ktore ho nemaju, a obnovi adapter.
	 *
	 */
	public void refresh() {
		for (BasePage p : pages) {
			if (!p.hasView()) {
				p.createView();
			}
		}
		// Views are created before super.notifyDataSetChanged() so the pager sees them on refresh.
		super.notifyDataSetChanged();
	}
	/**
	 * Zastavi vsetky stranky.
	 */
	public void stopAll() {
		for (BasePage p : pages) {
			p.stop();
		}
	}
	/**
	 * Odstrani pagu s pageId <br>
	 * @param pageId
	 */
	public void removePageById(int pageId) {
		int position = indexOfPageId(pageId);
		if (position >= 0) {
			BasePage p = pages.get(position);
			// The page is stopped before removal. super.notifyDataSetChanged() then refreshes the pager.
			p.stop();
			pages.remove(position);
			super.notifyDataSetChanged();
		}
	}
	/**
	 * Ulozi stav kazdej stranky.
	 */
	public void saveStates() {
		for (BasePage p : pages) {
			p.saveState(p.getState());
		}
	}
	/**
	 * Getne index pagy z pagesIdsu.
	 * @param pageId
	 * @return
	 */
	public int indexOfPageId(int pageId) {
		int i = 0;
		for (BasePage p : pages) {
			if (p.getPageId() == pageId) {
				return i;
			}
			i++;
		}
		return -1;
	}

	public void refreshAll() {
	}
	/**
	 * @param position
	 */
	public void setCurrentPosition(int position) {
		this.currentPosition = position;		
	}
	/**
	 * @return vzdy null.
	 */
	public Dialog getDialog() {
		return null;
	}
	/**
	 * Returns pages.
	 * @return zoznam stranok.
	 */
	public ArrayList<BasePage> getPages() {
		// Returns the live list, so changes affect the adapter directly.
		return pages;
	}
	/**
	 * Vrati page ids
	 * @return
	 */
	public int[] getPageIds() {
		int[] ids = new int[pages.size()];
		int i = 0;
		// Same order as getPageStates and restoreStates, so ids and states line up by index.
		for (BasePage p : pages) {
			ids[i] = p.getPageId();
			i++;
		}
		return ids;
	}
	
	/**
	 * Vrati pole page state
	 * @return
	 */
	public Bundle[] getPageStates() {
		Bundle[] states = new Bundle[pages.size()];
		int i = 0;
		for (BasePage p : pages) {
			states[i] = p.getState();
			i++;
		}
		return states;
	}

	public void releaseAll() {
		for (BasePage p : pages) {
			p.release();
		}
	}
	/**
	 * @return the current
	 */
	public int getCurrentPosition() {
		return currentPosition;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;  
	}
	
}
