/*
 * Stand-in for com.nguyenhoanglam:imagepicker, which no registry here serves: a picked image.
 */
package com.nguyenhoanglam.imagepicker.model

import android.net.Uri

data class Image(val uri: Uri)
