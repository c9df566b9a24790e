package app.system;

/**
 * The kind of network a piece of work asks for.
 */
public enum NetworkType {
    CONNECTED,
    UNMETERED,
    NOT_ROAMING,
    METERED
}
