package com.fenravex.clinicaldevelopment.myclinicaldiary.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.annimon.stream.function.Function;
import com.fenravex.clinicaldevelopment.myclinicaldiary.AppHost;
import com.fenravex.clinicaldevelopment.myclinicaldiary.events.UnrecoverableErrorEvent;
import com.fenravex.clinicaldevelopment.myclinicaldiary.events.UnrecoverableExceptionEvent;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.BusUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.ProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit2.Call;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ApiCallTaskTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    // Which callback the call reached: "success", "error" or the exception's class name (as callers do, after the default handler)
    private static <R> String route(Function<ApiService, Call<R>> api) throws InterruptedException {
        String[] reached = new String[1];
        ApiCallTask.execute(api, r -> reached[0] = "success", r -> reached[0] = "error", e -> {
            ApiCallTask.DEFAULT_EXCEPTION_HANDLER.accept(e);
            reached[0] = e.getClass().getSimpleName();
        });
        AppHost.waitFor(() -> reached[0] != null);
        return reached[0];
    }

    @Test
    public void answersGoToSuccessOrErrorAndFailuresToTheExceptionCallback() throws Exception {
        assertEquals("success", route(ApiService::getPreLoginInfo));
        assertEquals("error", route(ApiService::getProjects));
        ApiCallTask.execute(ApiService::getProjects, r -> { });
        AppHost.waitFor(() -> BusUtils.get().getStickyEvent(UnrecoverableErrorEvent.class) != null);
        server.shutdown();
        assertEquals("ConnectException", route(ApiService::getPreLoginInfo));
        assertNotNull(BusUtils.get().getStickyEvent(UnrecoverableExceptionEvent.class));
    }

    @Test
    public void withoutNetworkTheCallbackRunsAndOnlyTheNoInternetAlertShows() throws Exception {
        ServiceGenerator.setIsAuthenticated(true);
        Robolectric.buildActivity(ProfileActivity.class).setup();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals("NoInternetException", route(ApiService::getPreLoginInfo));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHost.screenText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .startsWith("No internet connection\n"));
    }
}
