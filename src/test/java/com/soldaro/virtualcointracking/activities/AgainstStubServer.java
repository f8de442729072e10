package com.soldaro.virtualcointracking.activities;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.StubServer;

/**
 * The shell tests' stub server, with the app pointed at it.
 */
abstract class AgainstStubServer {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        System.setProperty("virtualcointracking.apiHost", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
