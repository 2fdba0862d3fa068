/*
 * A MessageBuffer with no topics and no cursor; deleteFirst removes the head message from the
 * messages_buffer table by its ID and drops it from the list only when that delete succeeds.
 */
package sk.belrator.cartracker.service;

import android.database.Cursor;
import android.util.Log;

import sk.belrator.cartracker.MyApp;

/**
 * Trieda buffra správ
 */
public final class MessageBuffer2 extends MessageBuffer {

    public MessageBuffer2() {
        // The topic array is empty, and createCursor returns null.
        topics = new String[0];
    }

    @Override
    public final Cursor createCursor() {
        return null;
    }

    public final void deleteFirst() {
        BufferedMessage msg = messages.get(0);
        Log.i("BUFFER", "Vymazavam spravu id = " + msg.getId());
        if (MyApp.storage.deleteRowById("messages_buffer", msg.getId())) {
            messages.remove(0);
        }
    }

}
