package com.fenravex.clinicaldevelopment.myclinicaldiary.events;

/**
 * Posted on the bus when a call found no connected network (payload false).
 */
public class InternetConnectionEvent {

    private final boolean connected;

    public InternetConnectionEvent(boolean connected) {
        this.connected = connected;
    }

    public Boolean getPayload() {
        return connected;
    }
}
