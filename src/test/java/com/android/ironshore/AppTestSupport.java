package com.android.ironshore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.ironshore.POJOs.NetworkPOJOs.IncidentReport;
import com.android.ironshore.POJOs.NetworkPOJOs.UserLogin;
import com.android.ironshore.network.ApiClient;
import com.android.ironshore.util.SharedPref;
import com.android.ironshore.util.StringConstants;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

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

    /** Logs alice in through the app's API client and stores her token, as LoginActivity does. */
    static String logIn() throws Exception {
        String answer = ApiClient.create().loginUser(new UserLogin(USER, PASSWORD)).execute().body().string();
        String token = new JSONObject(answer).getString("token");
        SharedPref.write(SharedPref.TOKEN, token);
        return token;
    }

    /** Reports an incident through the app's API client and answers its id. */
    static String report(String token, String lat, String lon) throws Exception {
        String answer = ApiClient.create().reportIncident(new IncidentReport(token, lat, lon, false))
                .execute().body().string();
        return new JSONObject(answer).getString("incidentId");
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
