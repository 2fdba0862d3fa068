/*
 * Writes one message plus its '$' terminator to service.writer on a background thread, flushes it
 * and logs it with logTag. The result is false when the service is not connected, has no writer,
 * or the write fails; a failed write also disconnects the service with true. On the UI thread the
 * optional callback gets the result and is then removed from the buffer manager.
 */
package sk.belrator.cartracker.service;

import android.os.AsyncTask;

import java.io.IOException;

import sk.belrator.cartracker.BaseToggleListener;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;

/**
 * Trieda zapisuje reťazec do socketoveho vlákna
 */
final class SendTask extends AsyncTask {

    final LocalService service;
    BaseToggleListener callback;
    String message;
    String logTag;

    public SendTask(LocalService service, String message, String logTag, BaseToggleListener callback) {
        super();
        this.service = service;
        this.message = message;
        this.logTag = logTag;
        this.callback = callback;
    }

    /**
     * Metóda vykoná zápis do socketu a vráti výsledok
     */
    private synchronized Boolean send() {

        boolean ok;
        // The message is written only when both the connection and the writer exist; otherwise it
        // is logged at level 5 with its terminator and reported as not sent.
        if (LocalService.isConnected() && service.writer != null) {
            try {
                service.writer.write(message + "$");
                service.writer.flush();
                MyApp.logger.logMessageWithNote(this.message + "$", 2, this.logTag);
                ok = true;
            } catch (IOException e) {
                service.disconnect(true);
                MyApp.logger.logMessage("sendMessage(IOException): " + e.getMessage(), 3);
                CharSequence status = service.getText(R.string.server_disconnected);
                MyApp.notifications.showNotification(status);
                ok = false;
            }
        } else {
            MyApp.logger.logMessage("out: " + message + "$", 5);
            ok = false;
        }
        return ok;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return send();
    }

    @Override
    protected void onPostExecute(Object result) {
        boolean confirmed = ((Boolean) result).booleanValue();
        if (callback != null) {
            callback.onToggled(confirmed);
            // The callback is removed right after it is called, so it serves one send.
            service.bufferManager.removeCallback(callback);
        }
    }

    @Override
    protected void onPreExecute() {

    }

}
