/*
 * Stand-in for com.nguyenhoanglam:imagepicker, which no registry here serves: the picker's settings,
 * with the arguments that the app passes. The system chooser that the stand-in opens draws its own
 * screen, so only the selection settings take effect.
 */
package com.nguyenhoanglam.imagepicker.model

data class ImagePickerConfig(
    val statusBarColor: String,
    val isLightStatusBar: Boolean,
    val toolbarColor: String,
    val toolbarTextColor: String,
    val toolbarIconColor: String,
    val progressBarColor: String,
    val showCamera: Boolean,
    val isMultipleMode: Boolean,
    val isFolderMode: Boolean,
    val limitItem: Int,
    val folderTitle: String,
    val doneButtonText: String,
    val limitMessage: String,
    val rootDirectory: RootDirectory,
    val directoryName: String
)
