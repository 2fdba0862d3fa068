package sk.belrator.cartracker.service;

/**
 * Trieda reprezentuje správu v buffri správ
 */
public final class BufferedMessage {

    private long id;
    private String prefix;
    private String message;
    private long date;

    /**
     * Konštruktor
     */
    BufferedMessage(long id, String prefix, String message, long date) {
        super();
        this.id = id;
        this.prefix = prefix;
        this.message = message;
        this.date = date;
    }

    /**
     * Metóda vráti text správy
     */
    public final String getMessage() {
        // The returned text is trimmed, but the stored field keeps its whitespace.
        return message.trim();
    }

    /**
     * Metóda vráti reprezentáciu správy vo forme reťazca
     */
    public final String toLogString() {
        // Prefix and ID are joined by ';'. For example, prefix "X" and ID 42 give "X;42".
        return prefix + ";" + id;
    }

    /**
     * Metóda vráti dátum vzniku správy
     */
    public final long getDate() {
        return date;
    }

    /**
     * Metóda vráti ID správy
     */
    public final long getId() {
        return id;
    }

}
