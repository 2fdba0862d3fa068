/*
 * Base for tests that talk to a TrackingServer: before each test it starts one and points the
 * device at its port, and after each test it stops the server and then shuts the app down through
 * AppHost.
 */
package sk.belrator.cartracker;

import org.junit.After;
import org.junit.Before;

import sk.belrator.cartracker.stub.TrackingServer;

/** A test with the stand-in server on a free port and the device pointed at it; both stop after it. */
public abstract class ServedApp {

    protected TrackingServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so the device must be given getPort, never
        // the 0.
        server = new TrackingServer(0).start();
        AppHost.prepareDevice(server.getPort());
    }

    @After
    public void stopServerAndApp() {
        // The server first: a message read during the shut-down would leave the reader thread to close the next test's socket.
        server.stop();
        AppHost.shutDown();
    }
}
