/*
 * Hosts a bottom tab bar whose taps swap fragments in the mainContent container, keeping at most
 * one stacked fragment above the initial MainFragment, and whose icons are toggled between active
 * and inactive drawables by tracking the last selected tab in prevScreen. It also serves as the
 * DataBusInterface target: a fragment calls uploadPhoto to record an incident id and open a
 * single-image picker. The picker result is scaled, Base64-encoded and posted with the stored
 * token and that id, and the outcome is shown as a toast. incidentReportData swaps in a success
 * screen for a newly reported incident.
 */
package com.android.ironshore

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.android.ironshore.POJOs.NetworkPOJOs.IncidentPhoto
import com.android.ironshore.interfaces.DataBusInterface
import com.android.ironshore.network.ApiClient
import com.android.ironshore.util.ImageUtil
import com.android.ironshore.util.SharedPref
import com.android.ironshore.util.StringConstants
import com.mikepenz.iconics.Iconics
import com.mikepenz.ionicons_typeface_library.Ionicons
import com.nguyenhoanglam.imagepicker.model.Image
import com.nguyenhoanglam.imagepicker.model.ImagePickerConfig
import com.nguyenhoanglam.imagepicker.model.RootDirectory
import com.nguyenhoanglam.imagepicker.ui.imagepicker.registerImagePicker

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity(), DataBusInterface {

    @BindView(R.id.mainContent)
    lateinit var mainContent: FrameLayout

    @BindView(R.id.home_icon)
    lateinit var mHomeIcon: ImageView

    @BindView(R.id.info_icon)
    lateinit var mInfoIcon: ImageView

    @BindView(R.id.history_icon)
    lateinit var mHistoryIcon: ImageView

    @BindView(R.id.settings_icon)
    lateinit var mSettingsIcon: ImageView

    /**
     * Key of the tab whose icon is currently shown as active; one of the companion constants, set
     * to home in onCreate and updated only by the click handlers.
     */
    private var prevScreen: String? = null
    /**
     * Null until uploadPhoto runs; it is read when the picked image is sent, so it must be set
     * before the picker opens.
     */
    private var currentIncidentId: String? = null

    // Scales down the first picked image and uploads it Base64-encoded
    private val launcher = registerImagePicker { images: ArrayList<Image> ->
        if (images.isNotEmpty()) {
            // Only the first image is used; the picker config also limits selection to one item.
            val image = images[0]
            try {
                val bitmap = ImageUtil.scaleDownImage(image.uri, applicationContext.contentResolver, false)
                // When scaling returns null, nothing is uploaded and the failure is shown.
                if (bitmap != null) {
                    sendPhotoToServer(ImageUtil.encodeImageInBase64(bitmap))
                } else {
                    photoUploadFailed()
                }
            } catch (e: Exception) {
                photoUploadFailed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate and setContentView, so the icon font is available by
        // the time the layout is inflated.
        Iconics.registerFont(Ionicons())
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Binding must follow setContentView, since the annotated views only exist once the layout
        // is inflated.
        ButterKnife.bind(this)
        val fragment: Fragment = MainFragment()
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.add(R.id.mainContent, fragment)
        transaction.commit()
        // Starting on home means the first tab change restores the home icon to its inactive
        // drawable.
        prevScreen = STR_HOME
        adjustActiveIcon(STR_HOME)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Resets the icon of the tab recorded in prevScreen; it must run before prevScreen is
     * overwritten, which is why each handler calls it first.
     */
    private fun adjustPreviousIcon() {
        if (prevScreen != null) {
            when (prevScreen) {
                STR_HOME -> mHomeIcon.setImageResource(R.drawable.home_icon)
                STR_INFO -> mInfoIcon.setImageResource(R.drawable.info_icon)
                STR_HISTORY -> mHistoryIcon.setImageResource(R.drawable.history_icon)
                STR_SETTINGS -> mSettingsIcon.setImageResource(R.drawable.settings_icon)
            }
        }
    }

    private fun adjustActiveIcon(icon: String) {
        // A key that matches no branch changes no icon.
        when (icon) {
            STR_HOME -> mHomeIcon.setImageResource(R.drawable.home_icon_active)
            STR_INFO -> mInfoIcon.setImageResource(R.drawable.info_icon_active)
            STR_HISTORY -> mHistoryIcon.setImageResource(R.drawable.history_icon_active)
            STR_SETTINGS -> mSettingsIcon.setImageResource(R.drawable.settings_icon_active)
        }
    }

    @OnClick(R.id.home)
    fun homeClicked() {
        val fragmentManager = supportFragmentManager
        // Pops the single stacked fragment, if any, revealing the MainFragment added in onCreate;
        // with an empty back stack nothing changes.
        fragmentManager.popBackStackImmediate()
        if (prevScreen != STR_HOME) {
            adjustPreviousIcon()
            adjustActiveIcon(STR_HOME)
            prevScreen = STR_HOME
        }
    }

    @OnClick(R.id.info)
    fun infoClicked() {
        val fragment: Fragment = InfoFragment()
        val fragmentManager = supportFragmentManager
        // Popping before pushing keeps the back stack at one entry; for example home, then info,
        // then history leaves only history stacked, and back returns straight to MainFragment.
        fragmentManager.popBackStackImmediate()
        val transaction = fragmentManager.beginTransaction()
        transaction.add(R.id.mainContent, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
        // Tapping the already active tab still rebuilds its fragment but leaves the icons alone.
        if (prevScreen != STR_INFO) {
            adjustPreviousIcon()
            adjustActiveIcon(STR_INFO)
            prevScreen = STR_INFO
        }
    }

    @OnClick(R.id.history)
    fun historyClicked() {
        val fragment: Fragment = HistoryFragment()
        val fragmentManager = supportFragmentManager
        fragmentManager.popBackStackImmediate()
        val transaction = fragmentManager.beginTransaction()
        transaction.add(R.id.mainContent, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
        if (prevScreen != STR_HISTORY) {
            adjustPreviousIcon()
            adjustActiveIcon(STR_HISTORY)
            prevScreen = STR_HISTORY
        }
    }

    @OnClick(R.id.settings)
    fun settingsClicked() {
        val url = StringConstants.BASE_API + StringConstants.EDIT_PROFILE_URL
        val token = SharedPref.read(SharedPref.TOKEN, null)
        // The escaped dollar makes this the literal text "$uid", which is replaced by the stored
        // token.
        val urlNew = url.replace("\$uid", token)
        // Settings opens a separate WebActivity instead of a fragment, yet the settings icon is
        // still marked active.
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("url",urlNew)
        startActivity(intent)
        if (prevScreen != STR_SETTINGS) {
            adjustPreviousIcon()
            adjustActiveIcon(STR_SETTINGS)
            prevScreen = STR_SETTINGS
        }
    }

    override fun uploadPhoto(incidentId: String) {
        currentIncidentId = incidentId
        openGallery()
    }

    override fun incidentReportData(incidentId: String) {
        // Shown on top of the current screen like a tab fragment, with the incident id passed as
        // an argument; the tab icons are not changed.
        val fragment: Fragment = ReportSuccessFragment()
        val bundle = Bundle()
        bundle.putString("incidentId", incidentId)
        fragment.arguments = bundle
        val fragmentManager = supportFragmentManager
        fragmentManager.popBackStackImmediate()
        val transaction = fragmentManager.beginTransaction()
        transaction.add(R.id.mainContent, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    fun openGallery() {
        // Single selection with camera capture allowed; captured photos go into the configured
        // folder under the pictures directory.
        val config = ImagePickerConfig(
            statusBarColor = "#000000",
            isLightStatusBar = false,
            toolbarColor = "#212121",
            toolbarTextColor = "#FFFFFF",
            toolbarIconColor = "#FFFFFF",
            progressBarColor = "#4CAF50",
            showCamera = true,
            isMultipleMode = false,
            isFolderMode = false,
            limitItem = 1,
            folderTitle = "Galleries",
            doneButtonText = "Done",
            limitMessage = "you have reached selection limit",
            rootDirectory = RootDirectory.PICTURES,
            directoryName = StringConstants.IMAGE_FOLDER
        )
        launcher.launch(config)
    }

    private fun sendPhotoToServer(encodedImage: String) {
        val ni = ApiClient.create()
        // An empty string is sent when no token is stored.
        val token = SharedPref.read(SharedPref.TOKEN, "")
        val incidentPhoto = IncidentPhoto(token, currentIncidentId, encodedImage)
        val call = ni.uploadIncidentPhoto(incidentPhoto)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    // For non-2xx responses body() is null, so the !! throws into the catch below,
                    // which shows the failure.
                    val res = response.body()!!.string()
                    // A body that is not valid JSON makes the constructor throw, which is reported
                    // as a failed upload.
                    val obj = JSONObject(res)
                    // A missing "success" key counts as failure just like false; for example
                    // {"success":true} shows "Uploaded Photo" and {"error":"x"} shows the failure
                    // toast.
                    if (obj.has("success") && obj.getBoolean("success")) {
                        Toast.makeText(this@MainActivity, "Uploaded Photo", Toast.LENGTH_LONG)
                            .show()
                    } else {
                        photoUploadFailed()
                    }
                } catch (e: Exception) {
                    photoUploadFailed()
                }
            }

            // Network errors and failures building the request land here.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                photoUploadFailed()
            }
        })
    }

    /**
     * The single failure path shared by scaling errors, a null bitmap, a rejected response and a
     * network error.
     */
    private fun photoUploadFailed() {
        Toast.makeText(this, "Photo Upload Failed", Toast.LENGTH_LONG).show()
    }

    /**
     * Tab keys compared by value in the when branches and the prevScreen checks.
     */
    companion object {
        private const val STR_HOME = "home"
        private const val STR_INFO = "info"
        private const val STR_HISTORY = "history"
        private const val STR_SETTINGS = "settings"
    }
}
