/*
 * Callback interface that receives an Android Location whenever it changes.
 */
package sk.belrator.cartracker;

import android.location.Location;

public interface LocationListener2 {
	public void onLocationChanged(Location l);
}
