package sk.belrator.cartracker.service;

import android.content.ContentValues;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.a.Protocol;

/**
 * Trieda zabezpečujúca buffer odchádzajúcich správ
 */
public class OutgoingBuffer implements Runnable {

    /**
     * Both buffers store rows in the same messages_buffer table. A topic known to both goes to
     * messages, because enqueue checks it first.
     */
    private MessageBuffer2 messages;
    private EventBuffer events;

    public OutgoingBuffer() {
        messages = new MessageBuffer2();
        events = new EventBuffer();
    }

    /**
     * Metóda prida správu <message> do bufferu s voliteľnie definovanou poznámkou
     * a vráti ID uloženej správy, alebo -1, ak správa do bufferu nepatrí
     */
    public final long enqueue(String message, String note) {
        // Either branch stores the same six columns, which is why the capacity is 6. A null note
        // is stored as an empty string.
        if (messages.containsTopic(message)) {
            ContentValues values = new ContentValues(6);
            values.put("driver_id", AppUtils.getDriverId());
            values.put("car_id", AppUtils.getCarId());
            values.put("date", Long.valueOf(AppUtils.getNow()));
            values.put("message", message);
            values.put("prefix", Protocol.parseCommandName(message));
            values.put("note", note == null ? "" : note);
            return MyApp.storage.insertRow("messages_buffer", "message", values);
        } else if (events.containsTopic(message)) {
            ContentValues values = new ContentValues(6);
            values.put("driver_id", AppUtils.getDriverId());
            values.put("car_id", AppUtils.getCarId());
            values.put("date", Long.valueOf(AppUtils.getNow()));
            values.put("message", message);
            values.put("prefix", Protocol.parseCommandName(message));
            values.put("note", note == null ? "" : note);
            return MyApp.storage.insertRow("messages_buffer", "message", values);
        }
        // -1 means the topic belongs to neither buffer and nothing was written.
        return -1;
    }

    /**
     * Metóda vymaže prvý objekt správy v buffri, ak má zadané ID
     */
    public final void discard(long id) {
        // Only a buffer's head is ever removed. An ID that heads neither buffer is ignored.
        if (messages.hasHeadWithId(id)) {
            messages.deleteFirst();
        } else if (events.hasHeadWithId(id)) {
            events.deleteFirst();
        }
    }

    /**
     * Metóda sa zavolá pre prvú správu v buffri
     */
    public void sendMessage(BufferedMessage message) {
    }

    /**
     * Metóda vykonáva spracovanie
     */
    @Override
    public void run() {
        // Each buffer is handled the same way. If it is empty, load() is called first. If it then
        // is no longer empty, getFirst() hands one message to sendMessage.
        if (messages.isEmpty()) {
            messages.load();
        }
        if (!messages.isEmpty()) {
            BufferedMessage msg = messages.getFirst();
            sendMessage(msg);
        }
        if (events.isEmpty()) {
            events.load();
        }
        if (!events.isEmpty()) {
            BufferedMessage evt = events.getFirst();
            sendMessage(evt);
        }
        // onFlushed runs only when both buffers are empty after this pass. This is the same
        // test isEmpty uses.
        if (messages.isEmpty() && events.isEmpty()) {
            onFlushed();
        }
    }

    /**
     * Metóda sa zavolá po etape spracovania bufferu
     */
    public void onFlushed() {
    }

    /**
     * Metóda overí, či je správa v buffri
     */
    public final boolean isBuffered(String message) {
        return messages.containsTopic(message) || events.containsTopic(message);
    }

    /**
     * Metóda overí, či je buffer prázdny
     */
    public final boolean isEmpty() {
        return messages.isEmpty() && events.isEmpty();
    }

    /**
     * Metóda overí, či sú v buffri správy, aj tie zatiaľ len uložené v databáze
     */
    public final boolean hasMessages() {
        // An empty buffer loads its stored rows first, as run() does.
        if (messages.isEmpty()) {
            messages.load();
        }
        if (events.isEmpty()) {
            events.load();
        }
        return !isEmpty();
    }

    /**
     * Metóda vráti celkový počet správ v buffri
     */
    public final long size() {
        // The count is the sum of both buffers' getMessages() lists.
        return messages.getMessages().size() + events.getMessages().size();
    }

    /**
     * Metóda vymaže celý buffer
     */
    public final void clear() {
        messages.getMessages().clear();
        events.getMessages().clear();
    }

}
