package app.module.report;

/**
 * What the user did for a reported event.
 */
public enum EventAction {
    /**
     * The lower-case value, not the constant name, goes into the "action" field.
     */
    Click("click"),
    Show("show"),
    Default("default");

    private final String value;

    EventAction(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
