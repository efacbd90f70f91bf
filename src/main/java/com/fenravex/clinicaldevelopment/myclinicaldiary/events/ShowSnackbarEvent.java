package com.fenravex.clinicaldevelopment.myclinicaldiary.events;

/**
 * Asks the screen in front to show the text in a snackbar.
 */
public class ShowSnackbarEvent {

    private final String text;

    public ShowSnackbarEvent(String text) {
        this.text = text;
    }

    public String getPayload() {
        return text;
    }
}
