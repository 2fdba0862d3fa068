/*
 * Posts and updates a single status notification with id 0, and does nothing in silent mode.
 * showNotification builds it from LocalService state and keeps the builder. updateNotification
 * reuses that builder to change only the text, so it does nothing until showNotification has run
 * once.
 */
package sk.belrator.cartracker;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import sk.belrator.cartracker.service.LocalService;

/**
 * Zobrazuje a aktualizuje notifikaciu so stavom aplikacie.
 */
public final class NotificationHelper {
	
	private NotificationCompat.Builder builder;

	private PendingIntent contentIntent;
	private NotificationManager notificationManager;
	
	public NotificationHelper() {
		this.notificationManager = (NotificationManager)MyApp.appContext.getSystemService(Context.NOTIFICATION_SERVICE);

	}
	
	/**
	 * Zobrazi notifikaciu s ikonou podla stavu sluzby.
	 * 
	 * @param text
	 */
	public void showNotification(final CharSequence text) {
		if (!AppUtils.isSilentMode()) {
			// Green when communication is started and the user is logged in, orange otherwise; red
			// overrides both when the service is not running.
			int icon = LocalService.isCommunicationStarted() && LocalService.isLoggedIn() ? R.drawable.ic_car_green : R.drawable.ic_car_orange;
			if (!LocalService.running) {
				icon = R.drawable.ic_car_red;
			}
			contentIntent = null;
			if (LocalService.isLoggedIn()) {
				contentIntent = PendingIntent.getActivity(MyApp.appContext, 0, AppUtils.createLauncherIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				// Without login, the tap target is an empty Intent rather than the launcher
				// intent.
				contentIntent = PendingIntent.getActivity(MyApp.appContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
			}
			
			
			this.builder = new NotificationCompat.Builder(MyApp.appContext)
					.setContentTitle(MyApp.appContext.getText(R.string.app_name) + " " + MyApp.appVersion)
					.setContentText(text)
					.setLargeIcon(BitmapFactory.decodeResource(MyApp.appContext.getResources(), R.drawable.ic_notification))
					.setSmallIcon(icon)
					.setContentIntent(contentIntent);
			// Reusing id 0 replaces the previous notification rather than adding another.
			notificationManager.notify(0, builder.build());
		}
	}
	
	/**
	 * 
	 * @param text novy text notifikacie
	 */
	public void updateNotification(String text) {
		if (!AppUtils.isSilentMode()) {
			if (builder != null) {
				builder.setContentText(text);

				notificationManager.notify(0, builder.build());
			}
		}
	}

}
