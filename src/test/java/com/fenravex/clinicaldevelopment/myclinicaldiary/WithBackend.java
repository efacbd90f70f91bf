package com.fenravex.clinicaldevelopment.myclinicaldiary;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** A test of the app against the stand-in backend, started afresh for each test (AppHost.start). */
@RunWith(RobolectricTestRunner.class)
public abstract class WithBackend {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stopBackend() {
        server.shutdown();
    }
}
