/*
 * Base for Robolectric tests. Before each test it starts a StubServer the app points at and signs
 * in through Prefs. After each test it stops the server and resets the payment flag, so
 * setPaidForTests(true) in one test does not carry into the next.
 */
package com.tormevex.oscedisability;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.vivawalletsample.VivaWalletPayment;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the stand-in server with the app pointed at it, signed in as its user 7. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerSupport {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().pointAppHere();
        Prefs.putString("UserId", "7");
        Prefs.putString("Email", "nurse@osce.example");
    }

    @After
    public void stopServer() {
        server.stop();
        VivaWalletPayment.setPaidForTests(false);
    }

    /** Runs the main looper until the condition holds, while answers come in from other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 250 rounds with 20 ms sleeps, about five seconds in all. The condition is
        // tested before each round, so await(() -> true) runs only the single idle below, which
        // drains what is already posted.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
