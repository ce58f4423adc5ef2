package com.android.ironshore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.ironshore.util.StringConstants;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/**
 * The API stand-in for one test, with the user alice, and waiting for what the app does on the
 * main thread once the server has answered.
 */
final class AppTestSupport {

    static final String USER = "alice";
    static final String PASSWORD = "s3cret!";

    static ApiServer startServer() throws Exception {
        ApiServer server = new ApiServer(Collections.singletonMap(USER, PASSWORD));
        StringConstants.BASE_API = server.url();
        return server;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private AppTestSupport() {
    }
}
