package app.module.report;

/**
 * The UI part a reported event comes from.
 */
public enum EventModule {
    /**
     * Sent by name() as the event's "module" field.
     */
    PopWindow
}
