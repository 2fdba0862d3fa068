/*
 * Checked exception that loadLocation throws when both stored coordinates are zero.
 */
package sk.belrator.cartracker;

public final class LocationException extends Exception {
	public LocationException(String msg) {
		super(msg);
	}
}
