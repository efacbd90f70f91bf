/*
 * Tests ApiCallTask against a local MockWebServer. route() enqueues one answer, makes a
 * setSignedConsent call and reports which callback fired; sent() reads back what each recorded
 * request carried. The first test covers the success, error and exception paths, including the
 * no-internet dialog. The second checks that language, cookies and the Authorization header build
 * up across calls in order.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.fenravex.clinicaldevelopment.myclinicaldiary.AppHost;
import com.fenravex.clinicaldevelopment.myclinicaldiary.events.UnrecoverableExceptionEvent;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.BusUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.ProfileActivity;

import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ApiCallTaskTest {
    private final MockWebServer web = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // AppHost.start() is run for its app setup, and its backend is stopped straight away
        // because every call here goes to the MockWebServer.
        AppHost.start().shutdown();
    }

    @After
    public void tearDown() throws Exception {
        web.shutdown();
    }

    // The callback reached: "success", "error" or the exception's class name (after the default handler, as callers do)
    private String route(MockResponse answer) throws Exception {
        if (answer != null) web.enqueue(answer);
        // A one-element array lets the callbacks, which may only capture effectively final locals,
        // hand back their result.
        String[] reached = new String[1];
        ApiCallTask.execute(web.url("").toString(), ApiService::setSignedConsent, r -> reached[0] = "success", r -> reached[0] = "error", e -> {
            ApiCallTask.DEFAULT_EXCEPTION_HANDLER.accept(e);
            reached[0] = e.getClass().getSimpleName();
        });
        AppHost.waitFor(() -> reached[0] != null);
        return reached[0];
    }

    @Test
    public void answersGoToSuccessOrErrorAndFailuresToTheExceptionCallback() throws Exception {
        assertEquals("success", route(new MockResponse().setResponseCode(204)));
        assertEquals("error", route(new MockResponse().setResponseCode(401)));
        // With the server stopped the connection is refused, so route(null) ends in
        // ConnectException; the default handler's sticky UnrecoverableExceptionEvent is then
        // removed, and a non-null return proves it was posted.
        web.shutdown();
        assertEquals("ConnectException", route(null));
        assertNotNull(BusUtils.get().removeStickyEvent(UnrecoverableExceptionEvent.class));

        // Once authenticated, with a ProfileActivity in front and no active network, the call
        // fails with NoInternetException and the default handler shows the no-internet dialog on
        // that screen.
        ServiceGenerator.setIsAuthenticated(true);
        Robolectric.buildActivity(ProfileActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("NoInternetException", route(null));
        assertEquals("No internet connection\nPlease try again.\nOK\n",
                AppHost.screenText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
    }

    // The request's language, cookies (sorted) and Authorization header
    private String sent() throws Exception {
        RecordedRequest request = web.takeRequest();
        // String.valueOf turns a missing Cookie header into "null", and sorting makes the
        // comparison independent of the order the cookies were sent in.
        String[] cookies = String.valueOf(request.getHeader("Cookie")).split("; ");
        Arrays.sort(cookies);
        return request.getRequestUrl().queryParameter("language") + " " + String.join("; ", cookies) + " " + request.getHeader("Authorization");
    }

    @Test
    public void callsCarryTheLanguageTheKeptCookiesAndTheSessionHeader() throws Exception {
        route(new MockResponse().addHeader("Set-Cookie", "SESSION=a; Path=/").addHeader("Set-Cookie", "X=1"));
        route(new MockResponse().addHeader("Set-Cookie", "SESSION=b; Path=/; HttpOnly"));
        ServiceGenerator.setAuthToken("abc");
        route(new MockResponse());
        // Requests are taken in arrival order. The first had no cookies. The second carries both
        // cookies set by the first answer. The third has SESSION replaced by the second answer
        // while X is kept, plus the Authorization header that appears only after setAuthToken.
        assertEquals("en-US null null", sent());
        assertEquals("en-US SESSION=a; X=1 null", sent());
        assertEquals("en-US SESSION=b; X=1 Basic OmFiYw==", sent());
    }
}
