package sk.belrator.cartracker.service;

import android.os.AsyncTask;

/**
 * Async task na asynchrónne spracovanie prichádzajúcich správ zo servera
 */
final class IncomingMessageTask extends AsyncTask {

    final IncomingThread thread;

    IncomingMessageTask(IncomingThread thread) {
        super();
        this.thread = thread;
    }

    /**
     * Runs the handler's command on a background thread. A null handler does nothing.
     */
    protected final Object doInBackground(Object[] params) {
        if (thread.handler != null) {
            thread.handler.execute(thread.service);
        }
        return null;
    }

}
