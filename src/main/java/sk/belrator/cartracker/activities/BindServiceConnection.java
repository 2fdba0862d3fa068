package sk.belrator.cartracker.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.service.LocalBinder;

final class BindServiceConnection
	implements ServiceConnection {
	final BindServiceActivity activity;

	BindServiceConnection(
		BindServiceActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(
		ComponentName className,
		IBinder binder) {
		// The cast assumes the service runs in the same process and returns a LocalBinder. service
		// is set before onServiceBound, which relies on it.
		activity.service = ((LocalBinder)binder).getService();
		activity.onServiceBound();
	}
	
	@Override
	public final void onServiceDisconnected(
		ComponentName className) {
		MyApp.logger.logMessage(
			"Sluzba je odpojena",
			3);
		// Android calls this when the service connection is lost, not on unbindService.
		// onServiceUnbound still sees the old service before it is cleared.
		activity.onServiceUnbound();
		activity.service = null;
	}
}
