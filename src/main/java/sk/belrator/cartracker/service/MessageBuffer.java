package sk.belrator.cartracker.service;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import sk.belrator.cartracker.a.Protocol;

/**
 * In-memory queue of rows loaded from the cursor given by createCursor. Subclasses supply topics,
 * which must not be empty since load() logs topics[0].
 */
public abstract class MessageBuffer {

    protected String[] topics;
    protected ArrayList<BufferedMessage> messages = new ArrayList<>();


    public abstract Cursor createCursor();

    /**
     * False on an empty queue; otherwise compares only the head id.
     */
    public final boolean hasHeadWithId(long id) {

        if (messages.size() == 0)
            return false;
        BufferedMessage m = messages.get(0);
        return m.getId() == id;
    }


    public final boolean containsTopic(String msg) {

        boolean result = false;

        // parse prve meno spravy
        String topic = Protocol.parseCommandName(msg);

        for (int i = 0; i < this.topics.length; i++) {
            // Exact match against the parsed command name.
            if (this.topics[i].compareTo(topic) == 0) {
                result = true;
                break;
            }
        }
        return result;
    }

    // nacitanie sprav z kurzora do buffra
    public final void load() {

        Cursor cursor = this.createCursor();

        if (cursor == null) return;

        long currentId;
        String message;
        String note;
        long date;
        Log.i("BUFFER", "Refresh buffer [" + topics[0] + "], pocet: " + cursor.getCount());
        // Appends without clearing, so a second load() adds the same rows again.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

            currentId = cursor.getLong(cursor.getColumnIndex("_id"));
            message = cursor.getString(cursor.getColumnIndex("message"));
            note = cursor.getString(cursor.getColumnIndex("note"));
            date = cursor.getLong(cursor.getColumnIndex("date"));

            messages.add(
                    new BufferedMessage(currentId, message, note, date));
        }

        // zatvorenie kurzoru
        cursor.close();
    }


    public final BufferedMessage getFirst() {
        // Throws IndexOutOfBoundsException when empty; check isEmpty() first.
        return messages.get(0);
    }

    public final boolean isEmpty() {
        return messages.size() == 0;
    }

    public final ArrayList<BufferedMessage> getMessages() {
        // Returns the live list, not a copy.
        return messages;
    }
}
