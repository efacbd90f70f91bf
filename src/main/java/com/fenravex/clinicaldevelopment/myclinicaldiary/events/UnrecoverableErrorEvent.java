package com.fenravex.clinicaldevelopment.myclinicaldiary.events;

/**
 * Posted sticky when a call failed with an error (null when the server answered an error status
 * that no handler took).
 */
public class UnrecoverableErrorEvent {

    private final Error error;

    public UnrecoverableErrorEvent(Error error) {
        this.error = error;
    }

    public Error getPayload() {
        return error;
    }
}
