/*
 * Stand-in for com.nguyenhoanglam:imagepicker, which no registry here serves: the public folder
 * under which the picker keeps photos it takes.
 */
package com.nguyenhoanglam.imagepicker.model

import android.os.Environment

enum class RootDirectory(val value: String) {
    PICTURES(Environment.DIRECTORY_PICTURES)
}
