/*
 * Relative layout that acts as a single Checkable by passing its checked state on to every
 * Checkable view beneath it, such as a checkbox inside a list row. After inflation it walks the
 * child tree once and caches those views. setChecked and toggle then loop over that cache.
 */
package sk.belrator.cartracker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class MyRelativeLayout extends RelativeLayout implements Checkable {

	private boolean checked;
    private List<Checkable> checkables;
    
    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
    	this.checked = false;
        this.checkables = new ArrayList<>(5);
    }

    /**
     * Depth-first walk: a view that is both Checkable and a ViewGroup is added, and its children
     * are still searched.
     */
    private void collectCheckables(View view) {
        if (view instanceof Checkable) {
            this.checkables.add((Checkable) view);
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0, numChildren = viewGroup.getChildCount(); i < numChildren; i++) {
                collectCheckables(viewGroup.getChildAt(i));
            }
        }
    }

	@Override
	public boolean isChecked() {
		return this.checked;
	}

	/**
	 * Children added after inflation are not in the cache, so they don't follow this layout's
	 * state.
	 */
	@Override
	protected void onFinishInflate() {
       super.onFinishInflate();
       int childCount = this.getChildCount();
       for (int i = 0; i < childCount; i++) {
           collectCheckables(getChildAt(i));
       }
    }

	@Override
	public void setChecked(boolean toggle) {
		
		this.checked = toggle;
		 for (Checkable checkable : checkables) {
			 checkable.setChecked(toggle);
	     }
		
	}

	/**
	 * Each cached child flips its own state, so a child that differs from this layout still
	 * differs after the toggle.
	 */
	@Override
	public void toggle() {
		this.checked = !this.checked;
		 for (Checkable checkable : checkables) {
			 checkable.toggle();
	     }
	}

}
