package host;

import appserverstub.AppServerStub;

import java.io.IOException;

/**
 * Starts the app-server and storage stand-in on a free loopback port and points the app's
 * settings at it, as a run on this machine needs before the application starts.
 */
public class StandIns {

    public static AppServerStub startServer() throws IOException {
        AppServerStub server = AppServerStub.start(0);
        System.setProperty("dumbstruck.appserver.url", server.getBaseUrl());
        System.setProperty("dumbstruck.storage.url", server.getStorageUrl());
        return server;
    }
}
