/*
 * Callback that receives the new checked state after a toggle.
 */
package sk.belrator.cartracker;

public interface ToggleListener {
	public void onToggled(boolean checked);
}
