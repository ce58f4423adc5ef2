/*
 * Stand-in for com.nguyenhoanglam:imagepicker, which no registry here serves. Opens the system's
 * image chooser through the activity-result API and hands the picked images back, at most
 * limitItem of them.
 */
package com.nguyenhoanglam.imagepicker.ui.imagepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import com.nguyenhoanglam.imagepicker.model.Image
import com.nguyenhoanglam.imagepicker.model.ImagePickerConfig

class ImagePickerContract : ActivityResultContract<ImagePickerConfig, ArrayList<Image>>() {

    private var limit = 1

    override fun createIntent(context: Context, input: ImagePickerConfig): Intent {
        limit = if (input.isMultipleMode) input.limitItem else 1
        return Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, input.isMultipleMode)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ArrayList<Image> {
        val images = ArrayList<Image>()
        if (resultCode != Activity.RESULT_OK || intent == null) return images
        val uris = ArrayList<Uri>()
        intent.data?.let { uris.add(it) }
        val clip = intent.clipData
        if (clip != null) {
            for (i in 0 until clip.itemCount) {
                val uri = clip.getItemAt(i).uri
                if (uri != null && uri !in uris) uris.add(uri)
            }
        }
        // Images past the limit are dropped without notice, while the library's own picker screen
        // stops the selection at limitItem and shows limitMessage instead.
        uris.take(limit).forEach { images.add(Image(it)) }
        return images
    }
}

fun ComponentActivity.registerImagePicker(
    callback: (ArrayList<Image>) -> Unit
): ActivityResultLauncher<ImagePickerConfig> =
    registerForActivityResult(ImagePickerContract()) { callback(it) }
