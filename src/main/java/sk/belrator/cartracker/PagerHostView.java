/*
 * Marker type that extends PagerHost without adding any methods.
 */
package sk.belrator.cartracker;

public interface PagerHostView extends PagerHost {
	
}
