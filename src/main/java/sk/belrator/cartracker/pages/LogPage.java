/*
 * Log screen. createView starts a LogLoader that fills the log text, and start subscribes to
 * location updates that refresh the speed and position lines. While the page is started, a
 * LogReceiver registered for the new-log-message action prepends incoming messages to the log.
 * stop cancels a running loader and drops the location subscription before the base class unbinds
 * the view.
 */
package sk.belrator.cartracker.pages;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.LocationListener2;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.activities.MainActivity;

public final class LogPage extends BasePage implements LocationListener2 {

	private LogLoader loadTask;
	/**
	 * Created once with the page and reused; onStart registers it and onStop unregisters it, and
	 * the base class pairs those two calls.
	 */
	private BroadcastReceiver receiver = new LogReceiver(this);

	TextView logView;
	private TextView speedView;
	private TextView positionView;

	public LogPage(String title, MainActivity context) {
        super(title, context);
        this.pageId = 3;
    }

	@Override
	public final void createView() {
		super.inflateView(R.layout.page_log);

		this.logView = (TextView)this.view.findViewById(R.id.txtLog);
		this.speedView = (TextView)this.view.findViewById(R.id.txtSpeed);
		this.positionView = (TextView)this.view.findViewById(R.id.txtPosition);

		// A new task is made each time the view is built, because an AsyncTask can execute only
		// once.
		this.loadTask = new LogLoader(this);
		this.loadTask.execute();
	}

    @Override
    public final void onLocationChanged(Location loc) {
        // Location speed is in metres per second; multiplying by 3600 and dividing by 1000 gives
        // km/h, so 12.5 m/s shows as 45 km/h.
        this.speedView.setText(new StringBuilder(String.valueOf(
        		Math.round((loc.getSpeed() * 3600) / 1000))).append(" km/h").toString());
        // Latitude and longitude are joined by " - " and followed by the reported accuracy.
        this.positionView.setText(new StringBuilder(
        		String.valueOf(AppUtils.formatCoordinate(loc.getLatitude()))).append(
        		" - ").append(AppUtils.formatCoordinate(loc.getLongitude())).append(" ").append(loc.getAccuracy())
        		.toString());
    }

	@Override
	public final void start() {
		super.start();
		// The service must already be set; super.start has registered the receiver through onStart
		// before this.
		if (this.service.locationListener != null) this.service.locationListener.addListener(this);
	}

	@Override
	protected final void onStart() {
		super.onStart();
		LocalBroadcastManager.getInstance(MyApp.appContext).registerReceiver(this.receiver,
				new IntentFilter("tdcs.cartracker.messages.NewLogMessage"));
	}

	@Override
	protected final void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(MyApp.appContext).unregisterReceiver(this.receiver);
	}

	@Override
	public final void stop() {
		if (this.loadTask != null) {
			// Only a running task is cancelled, with interruption; a finished or pending task is
			// just dropped.
			if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
				this.loadTask.cancel(true);
			}
		}
		this.loadTask = null;
		// Null-checked here, unlike in start.
		if (this.service != null && this.service.locationListener != null) {
			this.service.locationListener.removeListener(this);
		}
		// Called last so that the loader and location listener are gone before the view is unbound
		// and cleared.
		super.stop();
	}
}
