/*
 * Robolectric tests that run the app's integrity check (SecurityManager, HGEntProbe, Hasher)
 * against the test APK, plus its warning screen, device and app data, messenger and Crypto
 * helpers. setUp empties WORKER_DATA so a test's first check keeps a fresh checksum baseline. To
 * tamper with the APK, tests call changeApk, which points publicSourceDir at a rewritten copy;
 * tearDown points it back. Tests judge a check by the change in the rows that hashEvents and
 * baselines count, and by the next activity the shadow application records as started.
 */
package net.fenmetor.hackguardenterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ironshore.LoginActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.fenmetor.hackguardenterprise.communication.HGProbeMessenger;
import net.fenmetor.hackguardenterprise.data.manager.AppDataManager;
import net.fenmetor.hackguardenterprise.data.manager.DeviceDataManager;
import net.fenmetor.hackguardenterprise.data.manager.UUIDManager;
import net.fenmetor.hackguardenterprise.data.model.AppData;
import net.fenmetor.hackguardenterprise.json.JsonMessage;
import net.fenmetor.hackguardenterprise.logic.SecurityManager;
import net.fenmetor.hackguardenterprise.logic.worker.Hasher;
import net.fenmetor.hackguardenterprise.storage.DBStorage;
import net.fenmetor.hackguardenterprise.ui.activity.ActivityApplicationCheckResult;
import net.fenmetor.hackguardenterprise.utils.Crypto;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {

    private Application app;
    private DBStorage db;
    /**
     * Path of the installed APK, kept so tearDown and the warning-screen test can restore
     * publicSourceDir after changeApk repoints it.
     */
    private String apk;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = DBStorage.getInstance(app);
        apk = app.getApplicationInfo().publicSourceDir;
        // As on a new install: no baseline kept yet.
        db.SQL("DELETE FROM WORKER_DATA", false, null);
        // Forgets activities started before this test, so getNextStartedActivity sees only what
        // this test's checks open.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        // Undoes changeApk, so later checks hash the unmodified APK again.
        app.getApplicationInfo().publicSourceDir = apk;
    }

    /** Points the app at a copy of its APK with the manifest entry's content changed, or renamed. */
    private void changeApk(boolean rename) throws Exception {
        // The copy is a temporary file; each call makes a new one.
        File changed = File.createTempFile("changed", ".apk");
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(apk));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(changed))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                String name = rename && entry.getName().equals("AndroidManifest.xml") ? "Renamed.xml" : entry.getName();
                // Each entry is rewritten with only its name, so the copy keeps each entry's name
                // and bytes but not its other zip metadata.
                out.putNextEntry(new ZipEntry(name));
                out.write(in.readAllBytes());
                // Only a manifest entry that kept its name gets an extra zero byte, so
                // changeApk(false) changes the manifest's bytes and hash, while changeApk(true)
                // keeps its bytes under the new name Renamed.xml.
                if (name.equals("AndroidManifest.xml")) {
                    out.write(0);
                }
            }
        }
        // Checks from here on read this copy instead of the installed APK.
        app.getApplicationInfo().publicSourceDir = changed.getPath();
    }

    /**
     * Counts the CRITICAL events whose DETAILS is "4", the DESCRIPTION code that a changed entry
     * gets in the results asserted below.
     */
    private int hashEvents() {
        return db.SQLQuery("WORKER_EVENTS", null, "DETAILS = ? AND EVENTTYPE = ?",
                new String[] {"4", "CRITICAL"}, null, null, null, null).length();
    }

    /**
     * Counts the kept checksum baselines; a first check on an empty table should leave exactly
     * one.
     */
    private int baselines() {
        return db.SQLQuery("WORKER_DATA", null, "WORKERTYPE = ?", new String[] {"checksum"},
                null, null, null, null).length();
    }

    /**
     * Needs a baseline kept by an earlier check, so the changed APK fails the comparison; returns
     * the activity the failed check started, or null if it started none.
     */
    private Intent failedCheckWithLaunch(SecurityManager securityManager) throws Exception {
        changeApk(false);
        securityManager.checkSystemAndDisplayStatus(true);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void checkKeepsTheBaselineThenReportsAChangedApkAndOpensTheWarning() throws Exception {
        SecurityManager securityManager = new SecurityManager(app);
        // With WORKER_DATA emptied in setUp, this first check only keeps a baseline: no results
        // and no warning screen.
        securityManager.checkSystemAndDisplayStatus(true);
        assertEquals(1, baselines());
        assertEquals(0, securityManager.getLatestResults().length());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Events are counted relative to here because setUp clears only WORKER_DATA, so earlier
        // events may remain.
        int before = hashEvents();
        Intent warning = failedCheckWithLaunch(securityManager);

        JSONArray results = securityManager.getLatestResults();
        JSONObject event = results.getJSONObject(0);
        assertEquals(1, results.length());
        assertEquals(4, event.getInt("DESCRIPTION"));
        // The reported entry is the manifest, the one changeApk altered.
        assertTrue(event.getString("PREVIOUSVALUE").contains("AndroidManifest.xml"));
        assertEquals(before + 1, hashEvents());
        assertEquals(ActivityApplicationCheckResult.class.getName(), warning.getComponent().getClassName());
        assertEquals(AppData.Status.HACK, warning.getSerializableExtra("KEY_APP_STATUS"));
        // The change is reported again, not taken as the new baseline.
        assertFalse(securityManager.checkSystem());
    }

    @Test
    public void failedCheckWithoutLaunchOpensNoWarning() throws Exception {
        SecurityManager securityManager = new SecurityManager(app);
        // With launch false, the first check still keeps the baseline that the second one compares
        // with.
        securityManager.checkSystemAndDisplayStatus(false);
        changeApk(false);
        securityManager.checkSystemAndDisplayStatus(false);

        assertEquals(1, securityManager.getLatestResults().length());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void renamedEntryIsReportedAsAdded() throws Exception {
        SecurityManager securityManager = new SecurityManager(app);
        securityManager.checkSystem();
        changeApk(true);
        securityManager.checkSystem();

        // After a rename the result names the entry under its new name, Renamed.xml.
        assertTrue(securityManager.getLatestResults().toString().contains("\"PREVIOUSVALUE\":\"Renamed.xml\""));
    }

    @Test
    public void probeStartChecksAtOnceAndAgain300msLater() throws Exception {
        HGEntProbe probe = HGEntProbe.getInstance();
        // The probe is a shared instance that may still be running from another test, and a
        // running probe ignores start, so it is stopped first.
        probe.stop();
        probe.start(app);
        // start runs its first check at once, before the main looper is advanced, so the baseline
        // already exists here.
        assertEquals(1, baselines());

        int before = hashEvents();
        changeApk(false);
        // Advancing the main looper by 300 ms runs the delayed second check, which now reads the
        // changed copy and logs one more event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(before + 1, hashEvents());
        // The later check does not open the warning screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Depth-first walk that adds the text of every TextView, including buttons, which are
     * TextViews, in tree order.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Returns the first view in depth-first order whose text equals text exactly, or null when
     * none matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void warningScreenShowsTheHackAndItsButtonsLeaveOrStartTheApp() throws Exception {
        SecurityManager securityManager = new SecurityManager(app);
        securityManager.checkSystemAndDisplayStatus(true);
        // A baseline is kept first, so this check fails and its intent carries the HACK status
        // that the screen shows.
        Intent warning = failedCheckWithLaunch(securityManager);
        ActivityController<ActivityApplicationCheckResult> controller =
                Robolectric.buildActivity(ActivityApplicationCheckResult.class, warning).setup();
        ActivityApplicationCheckResult screen = controller.get();
        View root = screen.findViewById(android.R.id.content);

        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        assertTrue(texts.contains("Pre-launch check complete!"));
        assertTrue(texts.contains("HACK detected. Please login to your HG Dashboard for details."));

        // Fails with a NullPointerException if no view carries this exact label.
        withText(root, "Disregard & Start This App").performClick();
        Intent start = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), start.getComponent().getClassName());

        // Running probe: a new start does nothing until the exit button stops it.
        HGEntProbe.getInstance().start(app);
        db.SQL("DELETE FROM WORKER_DATA", false, null);
        // Deleting the baseline between the two starts shows whether the second start ran a check:
        // it did not, since the table stays empty.
        HGEntProbe.getInstance().start(app);
        assertEquals(0, baselines());
        // The exit button both sends the user home and stops the probe, as the next start shows.
        withText(root, "Exit This App").performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Back from home the app starts again, once.
        controller.pause().resume();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        controller.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The real APK is restored so that the start after exit keeps a clean baseline.
        app.getApplicationInfo().publicSourceDir = apk;
        HGEntProbe.getInstance().start(app);
        // One baseline proves that start ran a check again once exit had stopped the probe.
        assertEquals(1, baselines());

        // A rotated screen shows the warning again.
        texts.clear();
        // recreate rebuilds the activity as a configuration change does, and the new instance must
        // still show the result.
        collectTexts(controller.recreate().get().findViewById(android.R.id.content), texts);
        assertTrue(texts.contains("Pre-launch check complete!"));
    }

    @Test
    public void deviceAndAppDataDescribeThisDeviceAndApp() throws Exception {
        JSONObject device = DeviceDataManager.getDeviceData(app);
        assertEquals("Android", device.getString("OS"));
        // Robolectric's default build tags do not mark the device as rooted.
        assertEquals("false", device.getString("ROOTED"));
        assertEquals(new UUIDManager().getUniqueDeviceId(app), device.getString("DEVICE_ID"));

        AppData appData = AppDataManager.getAppData(app, app.getPackageName());
        assertEquals(apk, appData.apkDir);
        assertEquals(app.getPackageName(), appData.toJSON().getString("PACKAGENAME"));
        assertEquals(app.getPackageName(), AppDataManager.getNonSystemAppData(app).get(0).toJSON().getString("PACKAGENAME"));
        assertEquals(app.getPackageName(), AppDataManager.getRandomAppPackageName(app));

        // Tags containing test-keys make ROOTED turn "true".
        ShadowBuild.setTags("release-keys,test-keys");
        assertEquals("true", DeviceDataManager.getDeviceData(app).getString("ROOTED"));

        // A device without an ANDROID_ID still gets an id.
        Field cached = UUIDManager.class.getDeclaredField("uniqueDeviceId");
        cached.setAccessible(true);
        cached.set(null, null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertNotEquals("", DeviceDataManager.getDeviceData(app).getString("DEVICE_ID"));
    }

    @Test
    public void messengerNeedsAStoredSessionAndANetwork() throws Exception {
        HGProbeMessenger messenger = new HGProbeMessenger(app);
        assertFalse(messenger.haveAccessAndAuthentication(app));
        // commit writes the session synchronously, so the next call already sees it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("HGEntProbeSessionId", "s1").commit();
        assertTrue(messenger.haveAccessAndAuthentication(app));
        // Takes every network down, so the network half of the check fails although a session is
        // stored.
        for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(false);
        }
        assertFalse(messenger.haveAccessAndAuthentication(app));

        // A send from a task, as AsyncHGEntProbeTask's check makes one, does not wait on itself.
        AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... args) {
                return messenger.asyncEncryptedMessageToHGServer(new JSONObject(), "api/ping", "ping");
            }
        };
        // The 10-second limit turns a send that waits on its own task into a failure instead of a
        // hung test; with no network the send returns null.
        assertNull(task.execute().get(10, TimeUnit.SECONDS));
    }

    /**
     * Lowercase hex of the SHA-256 digest, two digits per byte, so byte 0x0f gives "0f" and the
     * whole string is 64 characters.
     */
    private static String sha256(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void hasherHashesTheApkEntriesAndAsyncTaskRunsACheck() throws Exception {
        byte[] manifest;
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(apk)) {
            manifest = zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes();
        }
        HashMap<String, String> hashes = Hasher.getHashMap(app);
        String hash = hashes.get("AndroidManifest.xml");
        // Hasher's value for an APK entry must equal the lowercase hex SHA-256 of that entry's raw
        // bytes.
        assertEquals(sha256(manifest), hash);
        // Assets are read through the asset manager, under their asset paths.
        String asset = app.getAssets().list("")[0];
        assertEquals(sha256(app.getAssets().open(asset).readAllBytes()), hashes.get(asset));
        // The message built from an entry name and a hash carries that hash under "hash".
        JSONObject message = new JSONObject(new JsonMessage("AndroidManifest.xml", hash).getJSON());
        assertEquals(hash, message.getString("hash"));

        // get() blocks until the task's check is done, and with WORKER_DATA empty that check keeps
        // the one baseline.
        new AsyncHGEntProbeTask(new SecurityManager(app)).execute().get();
        assertEquals(1, baselines());
    }

    @Test
    public void cryptoOpensOnlyWithItsKey() {
        String key = Crypto.generateKeyString();
        // The result map holds the ciphertext under "data" and the IV it was made with under "iv";
        // both are needed to decrypt.
        HashMap<String, String> sealed = Crypto.encrypt("{\"sessionID\":\"abc\"}", key);
        assertNotEquals("{\"sessionID\":\"abc\"}", sealed.get("data"));
        assertEquals("{\"sessionID\":\"abc\"}", Crypto.decrypt(sealed.get("data"), key, sealed.get("iv")));
        // A freshly generated key must not give back the plaintext; the test accepts any other
        // outcome, including null.
        assertNotEquals("{\"sessionID\":\"abc\"}",
                Crypto.decrypt(sealed.get("data"), Crypto.generateKeyString(), sealed.get("iv")));
    }
}
