package com.fenravex.clinicaldevelopment.myclinicaldiary;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends WithBackend {
    @Test
    public void appStartsAndLoginScreenShowsTheServersCopyright() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView copyright = login.findViewById(R.id.copyright);
        // The text is filled asynchronously, so the test waits until it is non-empty before
        // comparing.
        AppHost.waitFor(() -> copyright.getText().length() > 0);
        assertEquals(server.copyright() + " | 1.11.0", copyright.getText().toString());
    }
}
