/*
 * Base for toggle listeners that leaves onToggled abstract and carries a nullable Long timestamp
 * with final getter and setter.
 */
package sk.belrator.cartracker;

public abstract class BaseToggleListener implements ToggleListener {
	private Long timestamp;

	@Override
	public abstract void onToggled(boolean checked);

	public final Long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

}
