/*
 * Base class for the Robolectric tests. Before each test it starts the web service on a free port
 * from a data file and sets the system property that ClsComman reads. It also makes AsyncTask
 * background work run inline. After each test it stops the server and clears the property. serve
 * can be called again inside a test to swap the data file.
 */
package com.belririo.app;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import webservice.WebService;

/**
 * Starts the web service stand-in on a free port of this machine and points the app at it.
 * AsyncTasks run their background work at once, their results when the main looper idles.
 */
abstract class AppTestBase {
    /**
     * Tab-separated data the web service answers from; a test may pass another file to serve
     * instead.
     */
    static final String DATA = "stubs/server/webservice-data.tsv";
    WebService service;
    HttpServer server;

    @Before
    public void startWebService() throws Exception {
        serve(DATA);
        // With Runnable::run, doInBackground finishes inside execute, while onPostExecute waits on
        // the paused main looper; a test sees the effects only after it idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Shared keeps the first context it is given; each test runs in a new application.
        Field shared = Shared.class.getDeclaredField("s");
        shared.setAccessible(true);
        // Clearing the static field by reflection lets the next access to Shared take the current
        // test's application context.
        shared.set(null, null);
    }

    void serve(String dataFile) throws Exception {
        if (server != null) {
            // Stops the previous server at once, so a second call within a test replaces it and
            // the old port stops answering.
            server.stop(0);
        }
        service = new WebService(dataFile);
        // Port 0 asks the system for any free port; the port actually bound is read back from the
        // server's address.
        server = service.serve(0);
        System.setProperty("webservice.url", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    static boolean logged(String tag, String message) {
        // Matches the whole log message exactly, not a substring, for the given tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(message));
    }

    @After
    public void stopWebService() {
        server.stop(0);
        // Clearing the property sends later calls back to the default address in serviceUrl.
        System.clearProperty("webservice.url");
    }
}
