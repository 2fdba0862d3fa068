package sk.belrator.cartracker.service;

/**
 * Trieda reprezentuje správu v buffri správ
 */
public final class BufferedMessage {

    private long id;
    private String message;
    private String note;
    private long date;

    /**
     * Konštruktor
     */
    BufferedMessage(long id, String message, String note, long date) {
        super();
        this.id = id;
        this.message = message;
        this.note = note;
        this.date = date;
    }

    /**
     * Metóda vráti poznámku k správe
     */
    public final String getNote() {
        // The returned text is trimmed, but the stored field keeps its whitespace.
        return note.trim();
    }

    /**
     * Metóda vráti reprezentáciu správy vo forme reťazca
     */
    public final String getMessageWithId() {
        // The message and ID are joined by ';'. For example, message "X" and ID 42 give "X;42".
        return message + ";" + id;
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
