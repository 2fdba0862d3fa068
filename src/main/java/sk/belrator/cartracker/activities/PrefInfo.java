/*
 * Display description and unit for one known preference key.
 */
package sk.belrator.cartracker.activities;

final class PrefInfo {
	public String description, unit;

	public PrefInfo(
		String description,
		String unit) {
		super();
		this.description = description;
		this.unit = unit;
	}
}
