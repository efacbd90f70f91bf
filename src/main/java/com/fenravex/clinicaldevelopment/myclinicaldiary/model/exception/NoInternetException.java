package com.fenravex.clinicaldevelopment.myclinicaldiary.model.exception;

import java.io.IOException;

/**
 * Thrown by CheckConnectionInterceptor when the device has no connected network.
 */
public class NoInternetException extends IOException {

    public NoInternetException() {
        super("No internet connection");
    }
}
