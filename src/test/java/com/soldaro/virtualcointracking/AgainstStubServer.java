package com.soldaro.virtualcointracking;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.StubServer;

/**
 * Tests against the local stub server: started before the class's tests with the app pointed at
 * it, and after them the app's host cleared and the server stopped.
 */
public abstract class AgainstStubServer {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        System.setProperty("virtualcointracking.apiHost", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("virtualcointracking.apiHost");
        server.stop();
    }
}
