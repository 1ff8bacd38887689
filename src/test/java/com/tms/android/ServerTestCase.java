/*
 * Base class for Robolectric tests that talk to a local TmsStubServer. startServer clears the
 * app's static sign-in state, starts a fresh server on a free port, and collects uncaught
 * exceptions from every thread. stopServer waits for the AsyncTask pool to drain, stops the
 * server, restores the old handler, and fails the test with the first crash it collected.
 * Subclasses drive screens with signIn and waitFor, and cutOff makes later requests fail to
 * connect.
 */
package com.tms.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.TmsStubServer;

/**
 * Starts the stand-in web service with its seed data for each test, and signs in through the
 * welcome screen as the app does.
 */
public abstract class ServerTestCase {

    /**
     * Started anew for every test, on a port chosen at start.
     */
    protected TmsStubServer server;

    /** What killed a background thread, such as a screen's task, during the test. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    /**
     * The default handler in place before the test, put back in stopServer so the collector does
     * not outlive the test.
     */
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void startServer() throws Exception {
        // Robolectric keeps the app's statics from one test to the next.
        RowUsers.setCurrentUser(null);
        ContextWrapper.META = null;
        // Port 0 lets the system choose a free port, so tests never clash over a fixed one;
        // getPort reports the one chosen.
        server = TmsStubServer.start(0);
        handler = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the default handler for all threads, so a crash in a background task is
        // recorded instead of passing unseen and fails the test in stopServer.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> crashes.add(ex));
    }

    @After
    public void stopServer() {
        // The screens' background tasks end first, so none of them reports into the next test.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // waitFor also runs the main looper, so work the tasks post there completes while the pool
        // drains. A task still busy after ten seconds fails the test with a timeout.
        waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        server.stop();
        // The handler goes back before the crash check, so a failing test still restores it.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        if (!crashes.isEmpty()) {
            throw new AssertionError("a background thread crashed", crashes.get(0));
        }
    }

    /** Points the app at a local port where nothing listens, as when the server cannot be reached. */
    protected static void cutOff() throws IOException {
        // Binding port 0 on loopback and closing the socket at once yields a port nothing listens
        // on, unless another process takes it in the meantime.
        int closed;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        // commit writes synchronously, so the next request already reads the new address.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(TmsHttpRequest.SERVER_ADDRESS_PREF, "127.0.0.1:" + closed).commit();
    }

    /** Fills the welcome screen and signs in; returns the screen once its task has finished. */
    protected WelcomeScreenActivity signIn(String userId, String password) {
        WelcomeScreenActivity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        ((EditText) welcome.findViewById(R.id.serverAddress)).setText("127.0.0.1:" + server.getPort());
        ((EditText) welcome.findViewById(R.id.userId)).setText(userId);
        ((EditText) welcome.findViewById(R.id.password)).setText(password);
        // The click starts sign-in; signIn returns once welcome.pd no longer reports isShowing.
        welcome.findViewById(R.id.btn_sign_in).performClick();
        waitFor(() -> !welcome.pd.isShowing());
        return welcome;
    }

    /** Runs the main looper while background tasks work, until the condition holds. */
    public static void waitFor(BooleanSupplier done) {
        // Ten seconds of wall time. The main looper is idled on each pass so that work posted by
        // background threads runs on this thread, and the condition is checked only after that.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The short sleep gives background threads time to work between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
    }
}
