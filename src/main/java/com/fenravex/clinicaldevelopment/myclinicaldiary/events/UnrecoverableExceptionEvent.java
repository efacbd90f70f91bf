package com.fenravex.clinicaldevelopment.myclinicaldiary.events;

/**
 * Posted sticky when a call or its callback failed with an exception.
 */
public class UnrecoverableExceptionEvent {

    private final Exception exception;

    public UnrecoverableExceptionEvent(Exception exception) {
        this.exception = exception;
    }

    public Exception getPayload() {
        return exception;
    }
}
