/*
 * Walks DeviceApi through sign-in registration, push-token and installation-ID changes, and a
 * missing EULA record, checking each step against what the backend records for subject1.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.api;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenravex.clinicaldevelopment.myclinicaldiary.AppHost;
import com.fenravex.clinicaldevelopment.myclinicaldiary.WithBackend;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.EulaRecord;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DeviceApiTest extends WithBackend {
    @Test
    public void signInRegistersTheDeviceAndItsIdIsKeptForTheNextStart() throws Exception {
        AppHost.signIn("subject1");
        String id = DeviceApi.getInstallationID();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The installation ID is persisted under the "DeviceID" preference, which
        // setInstallationID reads back further down.
        assertEquals(id, prefs.getString("DeviceID", null));
        // Registration is asynchronous, so the test waits until the backend holds the current push
        // token and has recorded the EULA acceptance for this device.
        AppHost.waitFor(() -> DeviceApi.getDeviceToken().equals(server.pushToken("subject1")) && server.eulaAccepted(id, "subject1"));

        // No push token yet: the EULA waits for the registration that has one
        User.getSharedInstance().setRequireEula(true);
        DeviceApi.onNewDeviceToken(null);
        DeviceApi.onNewInstallationID("device-8");
        DeviceApi.sendDeviceID();
        DeviceApi.onNewDeviceToken("token-3");
        DeviceApi.sendDeviceID();
        AppHost.waitFor(() -> server.eulaAccepted("device-8", "subject1"));

        // With the installation ID cleared, sending still updates the backend's push token for
        // subject1 to token-2.
        DeviceApi.onNewDeviceToken("token-2");
        DeviceApi.onNewInstallationID(null);
        DeviceApi.sendDeviceID();
        AppHost.waitFor(() -> "token-2".equals(server.pushToken("subject1")));

        // commit() writes synchronously, so setInstallationID sees device-7 at once.
        prefs.edit().putString("DeviceID", "device-7").commit();
        DeviceApi.setInstallationID();
        assertEquals("device-7", DeviceApi.getInstallationID());

        // Without an EULA record the device still registers
        EulaRecord.INSTANCE = null;
        DeviceApi.onNewDeviceToken("token-4");
        DeviceApi.sendDeviceID();
        AppHost.waitFor(() -> "token-4".equals(server.pushToken("subject1")));
    }
}
