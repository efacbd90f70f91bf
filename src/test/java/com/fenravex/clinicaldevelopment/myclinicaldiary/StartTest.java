package com.fenravex.clinicaldevelopment.myclinicaldiary;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private BackendServer server;

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void appStartsAndLoginScreenShowsTheServersCopyright() throws Exception {
        server = AppHost.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView copyright = login.findViewById(R.id.copyright);
        AppHost.waitFor(() -> copyright.getText().length() > 0);
        assertEquals(server.copyright() + " | 1.11.0", copyright.getText().toString());
    }
}
