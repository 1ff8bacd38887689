package com.tms.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.models.RowUsers;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import stubserver.TmsStubServer;

/**
 * Starts the stand-in web service with its seed data for each test, and signs in through the
 * welcome screen as the app does.
 */
public abstract class ServerTestCase {

    protected TmsStubServer server;

    @Before
    public void startServer() throws Exception {
        // Robolectric keeps the app's statics from one test to the next.
        RowUsers.setCurrentUser(null);
        ContextWrapper.META = null;
        server = TmsStubServer.start(0);
    }

    @After
    public void stopServer() {
        // The screens' background tasks end first, so none of them reports into the next test.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        server.stop();
    }

    /** Fills the welcome screen and signs in; returns the screen once its task has finished. */
    protected WelcomeScreenActivity signIn(String userId, String password) {
        WelcomeScreenActivity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        ((EditText) welcome.findViewById(R.id.serverAddress)).setText("127.0.0.1:" + server.getPort());
        ((EditText) welcome.findViewById(R.id.userId)).setText(userId);
        ((EditText) welcome.findViewById(R.id.password)).setText(password);
        welcome.findViewById(R.id.btn_sign_in).performClick();
        waitFor(() -> !welcome.pd.isShowing());
        return welcome;
    }

    /** Runs the main looper while background tasks work, until the condition holds. */
    public static void waitFor(BooleanSupplier done) {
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
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
    }
}
