package sk.belrator.cartracker.service;

import android.os.AsyncTask;

import sk.belrator.cartracker.a.Command;

/**
 * Async task na asynchrónne spracovanie prichádzajúcich správ zo servera
 */
final class IncomingMessageTask extends AsyncTask {

    final IncomingThread thread;
    final Command handler;

    IncomingMessageTask(IncomingThread thread) {
        super();
        this.thread = thread;
        this.handler = thread.handler;
    }

    /**
     * Runs the handler's command on a background thread. A null handler does nothing.
     */
    protected final Object doInBackground(Object[] params) {
        if (handler != null) {
            handler.execute(thread.service);
        }
        return null;
    }

}
