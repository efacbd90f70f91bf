package com.fenravex.clinicaldevelopment.myclinicaldiary.api;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenravex.clinicaldevelopment.myclinicaldiary.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceApiTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void signInRegistersTheDeviceAndItsIdIsKeptForTheNextStart() throws Exception {
        AppHost.signIn("subject1");
        String id = DeviceApi.getInstallationID();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals(id, prefs.getString("DeviceID", null));
        AppHost.waitFor(() -> DeviceApi.getDeviceToken().equals(server.pushToken("subject1")) && server.eulaAccepted(id, "subject1"));

        DeviceApi.onNewDeviceToken("token-2");
        DeviceApi.onNewInstallationID(null);
        DeviceApi.sendDeviceID();
        AppHost.waitFor(() -> "token-2".equals(server.pushToken("subject1")));

        prefs.edit().putString("DeviceID", "device-7").commit();
        DeviceApi.setInstallationID();
        assertEquals("device-7", DeviceApi.getInstallationID());
    }
}
