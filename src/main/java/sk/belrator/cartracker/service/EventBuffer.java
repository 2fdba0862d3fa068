package sk.belrator.cartracker.service;

import android.database.Cursor;
import android.util.Log;

import sk.belrator.cartracker.MyApp;

/**
 * Trieda buffra udalostí
 */
public final class EventBuffer extends MessageBuffer {

    public EventBuffer() {
        // These topics are the ones enqueue routes to this buffer, and they are the filter passed
        // to storage.queryBuffer for the view.
        topics = new String[]{
                "pos", "start", "stop", "fueling", "ride_params", "logout"
        };
    }

    @Override
    public final Cursor createCursor() {
        return MyApp.storage.queryBuffer(topics);
    }

    /**
     * The in-memory head is removed only when the table delete succeeds, so a failure leaves both
     * in step.
     */
    public final void deleteFirst() {
        BufferedMessage evt = messages.get(0);
        Log.i("BUFFER", "Vymazavam spravu id = " + evt.getId());
        if (MyApp.storage.deleteRowById("messages_buffer", evt.getId())) {
            messages.remove(0);
        }
    }

}
