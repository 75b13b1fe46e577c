/*
 * Opens a file in another app. It shares the file through the app's FileProvider with read
 * permission, picks the MIME type from the file extension, and shows a toast when no app can
 * handle it.
 */
package dmg.file.opener.extractor.converter

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File

fun File.openFile(activity: Activity) {
    // The authority must be the package name plus ".provider" to match the provider this app
    // declares, or getUriForFile throws.
    val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.provider", this)
    val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase()) ?: "*/*"
    try {
        activity.startActivity(
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    } catch (e: ActivityNotFoundException) {
        // Robolectric tests reach this branch after checkActivities(true), when no activity
        // resolves the view intent.
        Toast.makeText(activity, "No app found to open this file", Toast.LENGTH_LONG).show()
    }
}
