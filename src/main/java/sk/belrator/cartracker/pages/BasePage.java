/*
 * Base lifecycle for the app's pages. Each page builds its own view in createView, and the
 * activity drives it through setService, start, select/deselect, stop and release. start calls
 * onStart and marks the page started. stop dismisses the progress dialog, runs onStop only for a
 * started page, then strips and drops the view, so a later createView has to build it again.
 * Subclasses set pageId, read and write the state bundle, and ask the activity for page changes
 * through navigateTo and closePage.
 */
package sk.belrator.cartracker.pages;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.Theme;
import sk.belrator.cartracker.activities.MainActivity;
import sk.belrator.cartracker.service.LocalService;

public abstract class BasePage {

    /**
     * Never null once set, because setState swaps a null argument for an empty bundle.
     */
    private Bundle state;
    protected int pageId;
    protected String title;
    protected MainActivity activity;
    protected LayoutInflater inflater;
    protected LocalService service;
    /**
     * Set by start and cleared by stop, so onStop runs only after a matching onStart.
     */
    private boolean started;
    protected View view;
    protected ProgressDialog progressDialog;
    /**
     * Changed only by select and deselect.
     */
    protected boolean selected = false;

    public BasePage(String title, MainActivity activity) {
        this.title = title;
        this.activity = activity;
        state = new Bundle();
        // Taken once from the activity and cleared again in release.
        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public abstract void createView();

    public final int getPageId() {
        return pageId;
    }


    public final View getContentView() {
        return this.view;
    }

    public final Bundle getState() {
        return state;
    }

    public final void setState(Bundle state) {
        this.state = state != null ? state : new Bundle();
    }

    /**
     * Empty by default; pages with inputs override it to write their fields into the given bundle.
     */
    public void saveState(Bundle state) {

    }

    /**
     * Walks the view tree depth first, handling children before their parent. RadioButton and
     * CheckBox are themselves Buttons, so the check names them to let them through, while plain
     * buttons, spinners and edit fields are skipped together with their whole subtree. A tagged
     * view gets only its tag's color: "theme_info" must be a TextView and takes the accent color,
     * and "theme_ride" takes the primary color as its background.
     */
    public final void applyTheme(View root, Theme theme) {
        // compound buttons are themed; other buttons, spinners and edit fields keep their own look
        if (root instanceof RadioButton || root instanceof CheckBox
                || !(root instanceof Spinner) && !(root instanceof Button) && !(root instanceof EditText)) {
            if (root instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup)root;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    applyTheme(vg.getChildAt(i), theme);
                }
            }
            if (root.getTag() != null) {
                // A tag with any other value leaves the view untouched, including its text color.
                if (root.getTag().equals("theme_info")) {
                    ((TextView)root).setTextColor(theme.getAccentColor());
                } else if (root.getTag().equals("theme_ride")) {
                    root.setBackgroundColor(theme.getPrimaryColor());
                }
            } else if (root instanceof TextView) {
                ((TextView)root).setTextColor(theme.getTextColor());
            } else if (root instanceof RadioButton) {
                ((RadioButton)root).setTextColor(theme.getTextColor());
            } else if (root instanceof CheckBox) {
                ((CheckBox)root).setTextColor(theme.getTextColor());
            }
        }
    }

    public final void setService(LocalService service) {
        this.service = service;
    }

    /**
     * Returns false and leaves view null when inflation throws; the exception message is logged
     * with level 3. On success it also builds a fresh indeterminate spinner dialog with the wait
     * message, which stop later dismisses.
     */
    protected final boolean inflateView(int resId) {
        boolean inflated = true;
        // Cleared first so that a failed inflation never leaves the previous view in place.
        this.view = null;
        try {
            this.view = this.inflater.inflate(resId, null);
        } catch (InflateException e) {
            MyApp.logger.logMessage(e.getMessage(), 3);
            return false;
        }
        this.progressDialog = new ProgressDialog(activity);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage(activity.getText(R.string.wait_please));
        this.progressDialog.setIndeterminate(true);
        return inflated;
    }

    protected void onStart() {

    }

    public void start() {
        onStart();
        this.started = true;
    }

    protected void onStop() {

    }

    public void onResume() {

    }

    /**
     * Expects a view from a successful createView, since unbindViews reads it without a null
     * check.
     */
    public void stop() {
        if (progressDialog != null) {
            this.progressDialog.dismiss();
        }
        if (this.started) {
            onStop();
        }
        unbindViews(this.view);
        this.started = false;
        this.view = null;
    }

    /**
     * Detaches background drawable callbacks so that drawables stop referring back to their views,
     * then empties each container below.
     */
    private void unbindViews(View v) {
        if (v.getBackground() != null) {
            v.getBackground().setCallback(null);
        }
        if (v instanceof ViewGroup){
            ViewGroup grp = ((ViewGroup) v);
            for (int i = 0; i < grp.getChildCount(); i++){
                unbindViews(grp.getChildAt(i));
            }
            // AdapterView throws UnsupportedOperationException from removeAllViews, so
            // adapter-backed lists keep their children.
            if (! (v instanceof AdapterView)){
                grp.removeAllViews();
            }
        }
    }

    /**
     * Passes a null bundle, so the opened page gets no arguments from here.
     */
    protected final synchronized void navigateTo(int pageId) {
        this.activity.openPage(pageId, null);
    }

    public void select() {
        this.selected = true;
    }

	public final void deselect() {
		this.selected = false;
	}

    /**
     * After this the page can't inflate, navigate or close, because inflater and activity are
     * null.
     */
    public void release() {
        this.view = null;
        this.inflater = null;
        this.activity = null;
    }

    public final boolean hasView() {
        return this.view != null;
    }

    /**
     * The activity closes the page by the pageId the subclass set.
     */
    protected final synchronized void closePage() {
        this.activity.closePage(pageId);
    }

    public final String getTitle() {
        return this.title;
    }

    public final View getView() {
        return this.view;
    }
}
