/*
 * Tracks whether a car ride is running and keeps that flag in shared preferences, so it survives a
 * restart. startRide is fed the current speed; above the ride.start limit it either opens a ride
 * or refreshes the RideTicker countdown. Opening a ride sends a start message through LocalService
 * and notifies the listeners. The ticker runs on this object's handler and calls endRide when its
 * countdown runs out; endRide sends the stop message, logs distance and duration, and resets the
 * counters that addDistance feeds. setService must be called before a ride starts or ends.
 */
package sk.belrator.cartracker.service;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;

import java.util.ArrayList;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.LocationException;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.a.Protocol;

public final class RideManager {

	
	private final String rideActiveKey;
	private String label;
	Handler handler;
	private RideTicker ticker;
	private long rideStartTime;
	private double rideDistance;
	private LocalService service;
	private ArrayList<ServiceCallback> listeners;
	
	
	public RideManager() {
		// new Handler() binds to the Looper of the constructing thread, so the ticker runs on that
		// thread.
		handler = new Handler();
		ticker = new RideTicker(this);
		rideStartTime = AppUtils.getNow();
		rideDistance = 0;
		label = "";
		rideActiveKey = "app.ride_is_active";
		listeners = new ArrayList<>();
	}
	
	private void saveRideActive(boolean active) {
		SharedPreferences.Editor editor = MyApp.getPreferences().edit();
		editor.putBoolean(rideActiveKey,active);
		editor.commit();
	}
	
	public static boolean isRideActive() {
		return MyApp.getPreferences().getBoolean("app.ride_is_active", false);
	}

	private void resetCounters() {
		MyApp.logger.logMessage("Resetujem pocitadlo jazdy.",5);
		rideStartTime = AppUtils.getNow();
		rideDistance = 0;
	}

	
	/**
	 * Does nothing unless the stored flag is set. The flag is cleared before the stop message is
	 * sent, so a second call returns at once.
	 */
	public final void endRide() {
		if (isRideActive()) {
			if (handler!=null && ticker!=null)
				handler.removeCallbacks(ticker);
			if (isRideActive()) {
				saveRideActive(false);
				Location loc = new Location("me");
				try {
					// Slot 0 is copied into slot 1, which startRide later reads as the end point
					// of the previous ride.
					AppUtils.loadLocation(0, loc);
					AppUtils.saveLocation(1, loc);
					service.sendMessage(Protocol.stopMessage(loc),true);
					MyApp.logger.logMessage("Koniec jazdy ("+Protocol.timeFormat.format(rideStartTime)+"-"+Protocol.timeFormat.format(AppUtils.getNow())+")",4);
					MyApp.logger.logMessage("Dlzka jazdy: "+Protocol.decimalFormat.format(rideDistance)+" m",4);
					MyApp.logger.logMessage("Trvanie jazdy: "+AppUtils.formatDuration(AppUtils.getNow()-rideStartTime),4);
				} catch (LocationException e) {
					MyApp.logger.logMessage(e.getMessage(),3);
				}
			}
			resetCounters();
			ServiceCallback rideListener;
			for (int i=0;i<listeners.size();i++) {
				rideListener = listeners.get(i);
				rideListener.onShowDescription();
			}
		}
	}
	

	public final void addDistance(double distance) {
		rideDistance+=distance;
	}
	
	
	/**
	 * Start a ride if the current speed is above the configured limit.
	 */
	public final void startRide(int curSpeed, Location lastLocation) {
		String rideStartStr = MyApp.getPreferences().getString("ride.start", "10");
		// A blank setting counts as 0, so any positive speed starts a ride, and non-numeric text
		// throws NumberFormatException. With the default "10", a speed of 11 starts or refreshes a
		// ride and a speed of 10 does not.
		float limits = Float.parseFloat(rideStartStr.trim().length()==0?"0":rideStartStr);
		if (curSpeed>limits) {
			if (!isRideActive()) {
				saveRideActive(true);
				// The countdown is refilled and the ticker runs at once and then every minute.
				// Further above-limit calls refill its countdown and post it again a minute later.
				ticker.resetCountdown();
				handler.post(ticker);
				MyApp.logger.logMessage("Zaciatok jazdy",4);
				resetCounters();
				try {
					Location loc = new Location("me");
					AppUtils.loadLocation(1, loc);
					// If the saved point in slot 1 is no older than the ride-stop interval, it is
					// sent as the start position instead of lastLocation.
					if (AppUtils.getNow()-loc.getTime() <= AppUtils.getRideStopMillis()) {
						lastLocation = loc;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				service.sendMessageWithCallback(Protocol.startMessage(lastLocation),true,"(zaciatok jazdy)",null);
				ServiceCallback rideListener;
				for (int i=0;i<listeners.size();i++) {
					rideListener = listeners.get(i);
					rideListener.onConfirm();
				}
			} else {
				// jazda pokracuje, toto je iba 'refresh'
				ticker.resetCountdown();
				// Posted again, as a ride still active from before a restart has no ticker yet.
				// The ride then ends ride.stop + 1 minutes after the last refresh.
				handler.removeCallbacks(ticker);
				handler.postDelayed(ticker, 60000);
			}
		}
	}

	
	public final void setLabel(String label) {
		this.label = label;
	}


	public final void setService(LocalService service) {
		this.service = service;
	}


	/**
	 * Duplicates are ignored, so each listener is called once per event.
	 */
	public final void addListener(ServiceCallback rideListener) {
		if (!listeners.contains(rideListener))
			listeners.add(rideListener);
	}


	public final void removeListener(ServiceCallback rideListener) {
		listeners.remove(rideListener);
	}


	public final double getRideDistance() {
		return rideDistance;
	}


	public final String getLabel() {
		return label;
	}

	
	
}
