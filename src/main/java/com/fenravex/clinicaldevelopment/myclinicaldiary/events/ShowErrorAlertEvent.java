package com.fenravex.clinicaldevelopment.myclinicaldiary.events;

/**
 * Asks the screen in front to show an error alert: the message, or something-went-wrong when the
 * payload is null.
 */
public class ShowErrorAlertEvent {

    private final String message;

    public ShowErrorAlertEvent() {
        this(null);
    }

    public ShowErrorAlertEvent(String message) {
        this.message = message;
    }

    public String getPayload() {
        return message;
    }
}
