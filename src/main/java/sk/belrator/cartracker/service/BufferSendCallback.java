/*
 * Sends each buffered message through the service when the outgoing buffer runs. It updates the
 * notification with the queue size, adds the message age to the log text, attaches any callback
 * stored for the message id and restarts the retry watchdog. onFlushed stops the watchdog and
 * reports that everything was sent.
 */
package sk.belrator.cartracker.service;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.BaseToggleListener;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;

final class BufferSendCallback extends OutgoingBuffer {

	final BufferManager manager;

	BufferSendCallback(BufferManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onFlushed() {

		// Stopping the watchdog here keeps FlushScheduler from reposting a buffer that has already
		// emptied.
		manager.flushTimer.stop();
		MyApp.logger.logMessage("Vsetko odoslane", 6);
		MyApp.notifications.updateNotification(manager.service.getText(R.string.all_sent).toString());
	}

	@Override
	public final void sendMessage(BufferedMessage message) {

		MyApp.notifications.updateNotification(MyApp.appContext.getText(R.string.unsent_messages) + " (" + BufferManager.outgoingBuffer.size() + ")");

		String mAge = "";
		long actual = AppUtils.getNow();
		long age = actual - message.getDate();

		// Age is added only past 60,000 ms; a message queued 90 s ago gets "age: " plus
		// formatDuration(90000).
		if (age > 1000 * 60) mAge = "age: " + AppUtils.formatDuration(age);

		// A comma joins note and age only when both are non-empty. For example, note "GPS" with an
		// age gives "GPS,age: …", while an empty note gives just the age part.
		String mLogMessage = message.getNote() + (message.getNote().length() > 0 && mAge.length() > 0 ? "," : "") + mAge;

		BaseToggleListener callback = null;
		// Messages enqueued with a callback get it back here, so the callback fires on the direct
		// send, not at enqueue time.
		if (manager.callbacks.containsKey(message.getId())) {
			callback = manager.callbacks.get(message.getId());
			manager.service.sendMessageWithCallback(message.getMessageWithId(), false, mLogMessage, callback);
		} else
			manager.service.sendMessageWithCallback(message.getMessageWithId(), false, mLogMessage, null);

		// zacnem flush timer
		manager.flushTimer.start();
	}
}
