/*
 * Runs one Retrofit call off the main thread and hands the outcome to callbacks on the main
 * thread. Each static execute overload builds a task whose constructor creates an ApiService
 * through ServiceGenerator, using the default base, a given url or the edc2 variant, and fills in
 * default handlers for any callback not supplied. doInBackground applies the api function to that
 * service and executes the Call synchronously, capturing either the Response or the thrown
 * exception in a Pair. onPostExecute then calls success for a successful response, error for any
 * other response, and exception when no response came back.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.api;

import android.os.AsyncTask;
import android.util.Pair;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.fenravex.clinicaldevelopment.myclinicaldiary.MyClinicalDiary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.events.UnrecoverableErrorEvent;
import com.fenravex.clinicaldevelopment.myclinicaldiary.events.UnrecoverableExceptionEvent;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.exception.NoInternetException;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.BusUtils;

import retrofit2.Call;
import retrofit2.Response;

public final class ApiCallTask<R> extends AsyncTask<Void, Float, Pair<Optional<Response<R>>, Optional<Exception>>> {

    /**
     * NoInternetException is not posted here because onPostExecute already shows the no-internet
     * alert for it; any other exception is posted as a sticky event.
     */
    public final static Consumer<Exception> DEFAULT_EXCEPTION_HANDLER = error -> {
        if (!(error instanceof NoInternetException)) {
            BusUtils.postSticky(new UnrecoverableExceptionEvent(error));
        }
    };
    /**
     * The success-only constructor calls this with null, so that event carries no Error.
     */
    public final static Consumer<Error> DEFAULT_ERROR_HANDLER = error -> {
        BusUtils.postSticky(new UnrecoverableErrorEvent(error));
    };

    private final ApiService apiService;

    /**
     * Selects the ApiService method to call, for example service -> service.getProjects().
     */
    private final Function<ApiService, Call<R>> api;

    private final Consumer<Response<R>> success;

    /**
     * Receives responses that came back but were not successful, such as HTTP 401 or 500.
     */
    private final Consumer<Response<R>> error;

    private final Consumer<Exception> exception;

    public static <R> void execute(String url, Function<ApiService, Call<R>> api,
                                   Consumer<Response<R>> success, Consumer<Response<R>> error, Consumer<Exception> exception) {
        // Each call creates a new task, because an AsyncTask instance can be executed only once.
        new ApiCallTask<R>(url, api, success, error, exception).execute();
    }

    public static <R> void execute(Boolean edc2, Function<ApiService, Call<R>> api,
                                   Consumer<Response<R>> success, Consumer<Response<R>> error) {
        new ApiCallTask<R>(edc2, api, success, error).execute();
    }

    public static <R> void execute(String url, Function<ApiService, Call<R>> api,
                                   Consumer<Response<R>> success, Consumer<Response<R>> error) {
        new ApiCallTask<R>(url, api, success, error).execute();
    }

    public static <R> void execute(Function<ApiService, Call<R>> api,
                                   Consumer<Response<R>> success, Consumer<Response<R>> error, Consumer<Exception> exception) {
        new ApiCallTask<R>(api, success, error, exception).execute();
    }

    public static <R> void execute(Function<ApiService, Call<R>> api,
                                   Consumer<Response<R>> success, Consumer<Response<R>> error) {
        new ApiCallTask<R>(api, success, error).execute();
    }

    public static <R> void execute(Function<ApiService, Call<R>> api,
                                   Consumer<Response<R>> success) {
        new ApiCallTask<R>(api, success).execute();
    }

    private ApiCallTask(String url, Function<ApiService, Call<R>> api,
                        Consumer<Response<R>> success, Consumer<Response<R>> error,
                        Consumer<Exception> exception) {
        this.api = api;
        this.success = success;
        this.error = error;
        this.exception = exception;
        // Every task builds its own service for the given base url.
        apiService = ServiceGenerator.create(url, ApiService.class);
    }

    private ApiCallTask(String url, Function<ApiService, Call<R>> api,
                        Consumer<Response<R>> success, Consumer<Response<R>> error) {
        this.api = api;
        this.success = success;
        this.error = error;
        exception = DEFAULT_EXCEPTION_HANDLER;
        apiService = ServiceGenerator.create(url, ApiService.class);
    }

    private ApiCallTask(Function<ApiService, Call<R>> api,
                        Consumer<Response<R>> success, Consumer<Response<R>> error,
                        Consumer<Exception> exception) {
        this.api = api;
        this.success = success;
        this.error = error;
        this.exception = exception;
        apiService = ServiceGenerator.create(ApiService.class);
    }

    private ApiCallTask(Function<ApiService, Call<R>> api,
                        Consumer<Response<R>> success, Consumer<Response<R>> error) {
        this.api = api;
        this.success = success;
        this.error = error;
        exception = DEFAULT_EXCEPTION_HANDLER;
        apiService = ServiceGenerator.create(ApiService.class);
    }

    private ApiCallTask(Function<ApiService, Call<R>> api,
                        Consumer<Response<R>> success) {
        this.api = api;
        this.success = success;
        // The failed response is not passed on; the default handler receives null instead.
        error = response -> DEFAULT_ERROR_HANDLER.accept(null);
        exception = DEFAULT_EXCEPTION_HANDLER;
        apiService = ServiceGenerator.create(ApiService.class);
    }

    // The flag only selects this overload; the service is always built for edc2
    private ApiCallTask(Boolean edc2, Function<ApiService, Call<R>> api,
                        Consumer<Response<R>> success, Consumer<Response<R>> error) {
        this.api = api;
        this.success = success;
        this.error = error;
        exception = DEFAULT_EXCEPTION_HANDLER;
        apiService = ServiceGenerator.createEdc2("edc2", ApiService.class);
    }

    @Override
    protected Pair<Optional<Response<R>>, Optional<Exception>> doInBackground(Void... params) {
        try {
            // execute() blocks this background thread; an HTTP error status still returns a
            // Response and is not thrown.
            Response<R> result = api.apply(apiService).execute();
            return new Pair<>(Optional.ofNullable(result), Optional.empty());
        } catch (NoInternetException e) {
            // Not printed like other exceptions; onPostExecute turns it into the no-internet
            // alert.
            return new Pair<>(Optional.empty(), Optional.ofNullable(e));
        } catch (Exception e) {
            e.printStackTrace();
            return new Pair<>(Optional.empty(), Optional.ofNullable(e));
        }
    }

    @Override
    protected void onPostExecute(Pair<Optional<Response<R>>, Optional<Exception>> result) {
        try {
            if (result.first.isPresent()) {
                Response<R> response = result.first.get();
                // isSuccessful holds only for HTTP codes 200 to 299, so a 401 goes to error, not
                // success.
                if (response.isSuccessful()) {
                    success.accept(response);
                } else
                    error.accept(response);
            } else {
                // The no-internet alert comes before the exception handler runs, whichever handler
                // the caller chose.
                result.second.ifPresent(ex -> {
                    if (ex instanceof NoInternetException) {
                        MyClinicalDiary.showNoInternetAlert();
                    }
                });
                // Custom handlers also receive the NoInternetException, so they must not report it
                // a second time.
                exception.accept(result.second.get());
            }
        } catch (Exception ex) {
            // An exception thrown by a callback is passed to the default handler instead of
            // leaving onPostExecute.
            DEFAULT_EXCEPTION_HANDLER.accept(ex);
        }
    }
}
