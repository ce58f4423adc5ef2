/*
 * Robolectric tests for MainActivity and its tabs against the local API server. setUp starts the
 * server, logs alice in so a token is stored, and builds MainActivity. Helpers find the fragment
 * in mainContent, open the report dialog, click tabs and check icons. The tests cover reporting
 * with and without a location, photo upload through a faked picker result, the history list and
 * its rows, and tab switching.
 */
package com.android.ironshore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ironshore.adapters.HistoryAdapter;
import com.android.ironshore.util.StringConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ApiServer server;
    private Application app;
    /**
     * The token from the login in setUp, which the expected history and settings addresses
     * contain.
     */
    private String token;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        token = AppTestSupport.logIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Fragment shown() {
        // The fragment now in mainContent, which the tab and report flows replace.
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
    }

    private Dialog askToReport() {
        shown().requireView().findViewById(R.id.report_button).performClick();
        // The dialog built by MainFragment.confirmReport is the latest one shown.
        return ShadowDialog.getLatestDialog();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // ButterKnife takes the next click once the main thread has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertIcon(int viewId, int drawableId) {
        ImageView view = activity.findViewById(viewId);
        // Compares the resource the icon's drawable was made from, which tells the active and
        // plain icons apart.
        assertEquals(drawableId, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void confirmedReportSendsTheLocationAndShowsTheIncident() throws Exception {
        // Granting the permission up front makes confirm call sendReport directly instead of
        // launching the request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.5);
        location.setLongitude(-73.25);
        // A cached GPS fix is what sendReport reads first.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        askToReport().findViewById(R.id.confirm).performClick();
        // MainFragment being replaced by the success screen shows that the answer came back and
        // the activity got the id.
        AppTestSupport.await(() -> shown() instanceof ReportSuccessFragment);

        // The test expects the fresh server to number this first report "1" and to store the
        // coordinates as the strings that were sent.
        ApiServer.Incident incident = server.incident("1");
        assertEquals("40.5", incident.lat);
        assertEquals("-73.25", incident.lon);
        TextView idText = shown().requireView().findViewById(R.id.incident_id_text);
        assertEquals(app.getString(R.string.incident_id, "1"), idText.getText().toString());
    }

    @Test
    public void cancelledReportSendsNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Dialog dialog = askToReport();
        dialog.findViewById(R.id.cancel).performClick();
        // Sleeping and idling give any stray report time to reach the server before the test
        // checks that none did.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(shown() instanceof MainFragment);
        assertNull(server.incident("1"));
    }

    @Test
    public void reportWithoutALocationSaysItFailed() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // No location was set, so sendReport fails before any call is made; the toast is therefore
        // checked without waiting.
        askToReport().findViewById(R.id.confirm).performClick();

        assertEquals(app.getString(R.string.report_failed), ShadowToast.getTextOfLatestToast());
        assertNull(server.incident("1"));
    }

    private void pickPhoto(Activity picker) throws Exception {
        // The upload starts a content picker for a result. The test answers it with a small PNG
        // written to a temporary file.
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 bitmap compressed as PNG gives real image data for the upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void photoFromTheSuccessScreenIsUploadedToItsIncident() throws Exception {
        // The report is made straight through the API. incidentReportData then shows the success
        // screen for that id, as the app does after a report.
        String id = AppTestSupport.report(token, "1.0", "2.0");
        activity.incidentReportData(id);
        // Idling lets the fragment change run before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        shown().requireView().findViewById(R.id.add_photo_button).performClick();
        pickPhoto(activity);
        AppTestSupport.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Uploaded Photo", ShadowToast.getTextOfLatestToast());
        assertTrue(server.incident(id).photo.length > 0);
    }

    @Test
    public void photoForAnUnknownIncidentFails() throws Exception {
        // Uploading for an id the server never issued should end in the failure toast.
        activity.uploadPhoto("99");
        pickPhoto(activity);
        AppTestSupport.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Photo Upload Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyListsTheIncidentsAndOpensTheirMaps() throws Exception {
        AppTestSupport.report(token, "1.0", "2.0");
        String second = AppTestSupport.report(token, "3.0", "4.0");
        click(R.id.history);
        RecyclerView list = shown().requireView().findViewById(R.id.history_list);
        AppTestSupport.await(() -> list.getAdapter() != null);
        // Measuring and laying out the list binds its rows, so findViewHolderForAdapterPosition
        // can return one.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is the second report, whose address the server answers as "3.0, 4.0".
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertEquals("3.0, 4.0", ((TextView) row.itemView.findViewById(R.id.address_text)).getText().toString());
        row.itemView.findViewById(R.id.history_mainLayout).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), map.getComponent().getClassName());
        // The map page address carries the incident id, the token and the language code.
        assertEquals(StringConstants.BASE_API + "sccom/mobile_inc_portal.php?iid=" + second + "&uid=" + token + "&lang=en-US",
                map.getStringExtra("url"));

        // After a removal above it, the row that was not bound again still opens its own map.
        Field items = HistoryAdapter.class.getDeclaredField("historyList");
        items.setAccessible(true);
        ((List<?>) items.get(list.getAdapter())).remove(0);
        list.getAdapter().notifyItemRemoved(0);
        list.layout(0, 0, 1080, 1920);
        row.itemView.findViewById(R.id.history_mainLayout).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").contains("iid=" + second + "&"));

        // The row's slide menu starts an activity for a result.
        row.itemView.findViewById(R.id.slide_menu).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void tabsOpenTheirPagesAndHomeTakesTheActiveIconBack() {
        // Home is the active tab right after start.
        assertIcon(R.id.home_icon, R.drawable.home_icon_active);
        click(R.id.info);
        WebView info = shown().requireView().findViewById(R.id.info_webview);
        // The Info tab loads the company page for the current language code.
        assertEquals(StringConstants.BASE_API + "content/ironshore/m/companyinfo.php?lang=" + StringConstants.LANG_CODE,
                shadowOf(info).getLastLoadedUrl());
        assertIcon(R.id.info_icon, R.drawable.info_icon_active);
        assertIcon(R.id.home_icon, R.drawable.home_icon);

        click(R.id.settings);
        // Settings starts an activity instead of replacing the fragment, with the edit-profile
        // address whose "$uid" is replaced by the token.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(StringConstants.BASE_API + StringConstants.EDIT_PROFILE_URL.replace("$uid", token),
                settings.getStringExtra("url"));
        // Only the tab last clicked shows its active icon, and the previous one goes back to
        // plain.
        assertIcon(R.id.settings_icon, R.drawable.settings_icon_active);
        assertIcon(R.id.info_icon, R.drawable.info_icon);

        // Home puts MainFragment back and takes the active icon from settings.
        click(R.id.home);
        assertTrue(shown() instanceof MainFragment);
        assertIcon(R.id.home_icon, R.drawable.home_icon_active);
        assertIcon(R.id.settings_icon, R.drawable.settings_icon);
    }
}
