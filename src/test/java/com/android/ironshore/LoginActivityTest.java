/*
 * Robolectric tests for LoginActivity against a local API server that AppTestSupport starts for
 * each test with the user alice. The tests drive the real screen by filling the fields and
 * clicking. AppTestSupport.await then waits for the asynchronous callback to reach the main thread
 * before the started activity, the toast and the stored values are checked.
 */
package com.android.ironshore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.android.ironshore.POJOs.NetworkPOJOs.HistoryPOJO;
import com.android.ironshore.network.ApiClient;
import com.android.ironshore.util.SecurityUtil;
import com.android.ironshore.util.SharedPref;
import com.android.ironshore.util.StringConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // startServer also points BASE_API at the new server, so every ApiClient.create() in the
        // test reaches it.
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Frees the server so the next test can start its own.
        server.stop();
    }

    private LoginActivity logIn(String password) throws Exception {
        // setup() runs the activity through create, start and resume, so onCreate has already
        // filled the fields from SharedPref; the setText calls below overwrite them.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = activity.findViewById(R.id.edittext_username);
        EditText pass = activity.findViewById(R.id.edittext_password);
        user.setText(AppTestSupport.USER);
        pass.setText(password);
        // The click only starts the call, so callers must await its result.
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void loginStoresTokenAndCredentialsAndOpensMain() throws Exception {
        LoginActivity activity = logIn(AppTestSupport.PASSWORD);
        // LoginActivity finishes only after a successful login, so isFinishing marks the end of
        // onSuccess.
        AppTestSupport.await(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        String token = SharedPref.read(SharedPref.TOKEN, null);
        // The stored token is the one that the server accepts.
        String history = ApiClient.create().getIncidentHistory(new HistoryPOJO(token)).execute().body().string();
        assertTrue(new JSONObject(history).getBoolean("success"));
        assertEquals(AppTestSupport.USER, SharedPref.read(SharedPref.USERNAME, null));
        String stored = SharedPref.read(SharedPref.PASSWORD, null);
        // The password is stored encrypted rather than as typed, yet decryptString restores it.
        assertNotEquals(AppTestSupport.PASSWORD, stored);
        assertEquals(AppTestSupport.PASSWORD, SecurityUtil.decryptString(stored));
    }

    @Test
    public void wrongPasswordStaysOnTheScreen() throws Exception {
        // A known token written beforehand shows that a refused login leaves the stored token
        // untouched.
        SharedPref.write(SharedPref.TOKEN, "before");
        LoginActivity activity = logIn("wrong");
        AppTestSupport.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!activity.isFinishing());
        assertEquals("before", SharedPref.read(SharedPref.TOKEN, null));
    }

    @Test
    public void unreachableServerSaysLoginFailed() throws Exception {
        // With the server stopped the call cannot connect, and ApiCallback.onFailure leads to the
        // same failure toast as a refused login.
        server.stop();
        LoginActivity activity = logIn(AppTestSupport.PASSWORD);
        AppTestSupport.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedCredentialsFillTheFieldsOnTheNextStart() {
        // Values written before the activity starts stand for an earlier successful login;
        // onCreate must read them back into the fields.
        SharedPref.write(SharedPref.USERNAME, "bob");
        SharedPref.write(SharedPref.PASSWORD, SecurityUtil.encryptString("pa55"));
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();

        LoginActivity activity = controller.get();
        assertEquals("bob", ((EditText) activity.findViewById(R.id.edittext_username)).getText().toString());
        assertEquals("pa55", ((EditText) activity.findViewById(R.id.edittext_password)).getText().toString());
    }

    @Test
    public void linksOpenTheirPagesInWebActivity() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.privacy_policy_button).performClick();
        // The privacy page is a full address on its own, while the enroll page is relative to
        // BASE_API.
        assertEquals(StringConstants.PRIVACY_POLICY_URL, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        activity.findViewById(R.id.enroll_button).performClick();

        Intent enroll = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), enroll.getComponent().getClassName());
        assertEquals(StringConstants.BASE_API + StringConstants.REGISTER_URL, enroll.getStringExtra("url"));

        // The enroll intent is fed to WebActivity to check that the page it loads is the one named
        // in the extra.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, enroll).setup().get();
        assertEquals(enroll.getStringExtra("url"),
                shadowOf((android.webkit.WebView) web.findViewById(R.id.generic_webview)).getLastLoadedUrl());
    }

    @Test
    public void passwordEncryptionRoundTripsAndRejectsForeignText() {
        String encrypted = SecurityUtil.encryptString("correct horse");
        assertNotEquals("correct horse", encrypted);
        assertEquals("correct horse", SecurityUtil.decryptString(encrypted));
        // A literal string that did not come from encryptString decrypts to null instead of
        // throwing.
        assertNull(SecurityUtil.decryptString("bm90IG1hZGUgYnkgdGhlIGtleQ=="));
        // Encrypting an empty string gives null.
        assertNull(SecurityUtil.encryptString(""));
    }
}
