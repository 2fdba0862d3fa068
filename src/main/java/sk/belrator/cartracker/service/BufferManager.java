/*
 * Schedules sending of buffered messages on a shared Handler. enqueue stores a message in the
 * static outgoingBuffer, keeps its completion callback under the returned id and posts the buffer
 * as a Runnable once connected. FlushScheduler, started by BufferSendCallback after each send,
 * reposts the buffer after about ten seconds unless stopped.
 */
package sk.belrator.cartracker.service;

import android.os.Handler;

import java.util.HashMap;

import sk.belrator.cartracker.BaseToggleListener;

public final class BufferManager {

    /**
     * All three are static, so every BufferManager and FlushScheduler share one Handler, one
     * buffer and one watchdog.
     */
    static final Handler handler = new Handler();
    static OutgoingBuffer outgoingBuffer;
    static FlushScheduler flushTimer = new FlushScheduler();

    private final int retryDelay = 200;
    private final int flushInterval = 1 * 60 * 1000;
    /**
     * Keyed by the message id that outgoingBuffer.enqueue returns; BufferSendCallback looks
     * callbacks up by that id when it sends.
     */
    HashMap<Long, BaseToggleListener> callbacks = new HashMap<>();

    LocalService service;

    public BufferManager(LocalService localservice) {
        service = localservice;
        // Replaces the shared outgoingBuffer, so containsTopic checks the newest manager's buffer.
        outgoingBuffer = new BufferSendCallback(this);
    }

    public static boolean containsTopic(String msg) {
        return outgoingBuffer.isBuffered(msg);
    }

    /**
     * Removes pending posts of both the buffer and the watchdog before the buffer is cleared.
     */
    public final synchronized void cancel() {
        handler.removeCallbacks(outgoingBuffer);
        handler.removeCallbacks(flushTimer);
        outgoingBuffer.clear();
    }

    // zrusi planovane odosielanie a naplanuje ho znova o zadany cas
    public final synchronized void scheduleFlush(long delay) {

        // Because cancel() drops pending posts first, repeated calls leave one pending send, at
        // the last delay given.
        cancel();
        handler.postDelayed(outgoingBuffer, delay);
    }


    public final synchronized void enqueue(String msg, String logMessage, BaseToggleListener oncomplete) {

        // The callback's timestamp is set to this id, which removeCallback later uses as the map
        // key.
        Long id = outgoingBuffer.enqueue(msg, logMessage);

        // ulozim callback do hashovacej tabulky pod id spravy
        if (oncomplete != null) {
            oncomplete.setTimestamp(id);
            callbacks.put(id, oncomplete);
        }

        // Sends only when there is something queued, a socket exists and communication has
        // started; otherwise messages wait for a later scheduleFlush.
        if (outgoingBuffer.hasMessages() && service.isConnected() && service.isCommunicationStarted())
            scheduleFlush(100);
    }

    public final void removeCallback(BaseToggleListener oncomplete) {
        callbacks.remove(oncomplete.getTimestamp());

    }

    public final synchronized void removeMessage(long messageId) {

        flushTimer.stop();
        outgoingBuffer.discard(messageId);
        // Reposts the send retryDelay ms later, after stopping the watchdog.
        handler.postDelayed(outgoingBuffer, retryDelay);
    }
}
