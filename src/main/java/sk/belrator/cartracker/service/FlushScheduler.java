package sk.belrator.cartracker.service;

final class FlushScheduler implements Runnable {

    private final int maxAttempts = 10;

    private boolean cancelled;
    private int attempts;

    /**
     * Restarts the count, and the first run happens immediately.
     */
    final void start() {
        cancelled = false;
        attempts = 0;
        BufferManager.handler.removeCallbacks(this);
        BufferManager.handler.post(this);
    }

    final void stop() {
        cancelled = true;
        BufferManager.handler.removeCallbacks(this);
    }

    // po maxAttempts sekundach znova spusti odosielanie buffra
    @Override
    public final void run() {
        if (!cancelled) {
            // Runs 11 times, one second apart; at 10 s it reposts outgoingBuffer once and stops
            // rescheduling itself until start() is called again.
            if (attempts >= maxAttempts) {
                attempts = 0;
                BufferManager.handler.removeCallbacks(BufferManager.outgoingBuffer);
                BufferManager.handler.post(BufferManager.outgoingBuffer);
            } else {
                attempts++;
                BufferManager.handler.postDelayed(this, 1000);
            }
        }
    }


}
