package sk.belrator.cartracker.service;

/**
 * Rozhranie zabezpečujúce potvrdzovanie odoslania udalostí a zobrazenia textov
 */
public interface ServiceCallback {

    /**
     * Called when sending is confirmed.
     */
    public void onConfirm();

    /**
     * Called when a description text should be shown.
     */
    public void onShowDescription();

}
