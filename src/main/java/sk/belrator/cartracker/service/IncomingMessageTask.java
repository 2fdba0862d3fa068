package sk.belrator.cartracker.service;

import android.os.AsyncTask;

import sk.belrator.cartracker.a.Command;

/**
 * Async task na asynchrónne spracovanie prichádzajúcich správ zo servera
 */
final class IncomingMessageTask extends AsyncTask {

    final IncomingThread thread;
    final Command handler;
    final String message;

    IncomingMessageTask(IncomingThread thread, String message) {
        super();
        this.thread = thread;
        this.handler = thread.handler;
        this.message = message;
    }

    /**
     * Runs the handler's command on a background thread. A null handler does nothing. The handler
     * is one shared instance, so it parses its own message again under its lock before it runs.
     */
    protected final Object doInBackground(Object[] params) {
        if (handler != null) {
            synchronized (handler) {
                handler.parse(message);
                handler.execute(thread.service);
            }
        }
        return null;
    }

}
