/*
 * Turns a failed Retrofit response into an error message and posts it on the event bus as a
 * ShowErrorAlertEvent.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.annimon.stream.Optional;
import com.fenravex.clinicaldevelopment.myclinicaldiary.events.ShowErrorAlertEvent;

import java.io.IOException;
import java.util.Locale;

import retrofit2.Response;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class ApiCallUtils {

    private ApiCallUtils() {
    }

    @NonNull
    public static <RESULT> Optional<String> getErrorMsgFromResponse(@NonNull Optional<Response<RESULT>> optionalResponse) {
        return Optional.ofNullable(optionalResponse.map(Response::errorBody)
                .map(errorbody -> {
                    try {
                        // Reading the error body consumes it, so a second call on the same
                        // response would not see the text again.
                        return errorbody.string();
                    } catch (IOException e) {
                        // An unreadable error body counts as missing
                    }
                    return null;
                })
                .filter(s -> !s.isEmpty())
                .orElseGet(() -> optionalResponse.filter(response -> false).map(Response::raw)
                        .map(response -> String.format(Locale.getDefault(), "%d %s", response.code(), response.message()))
                        .filter(s -> !s.isEmpty())
                        .orElse(null)));
    }

    @NonNull
    public static <RESULT> Optional<String> getErrorMsgFromResponse(@Nullable Response<RESULT> response) {
        return getErrorMsgFromResponse(Optional.ofNullable(response));
    }

    public static <RESULT> void handleApiError(@NonNull Optional<Response<RESULT>> optionalResponse) {
        // Nothing is posted when no message is found, e.g. for an empty Optional.
        ApiCallUtils.getErrorMsgFromResponse(optionalResponse).ifPresent(response -> BusUtils.post(new ShowErrorAlertEvent(response)));
    }
}
