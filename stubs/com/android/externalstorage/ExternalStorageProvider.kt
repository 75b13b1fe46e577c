// Stand-in for the device's storage provider behind the system pickers: serves content://
// document and tree uris whose document id is a path on this machine. Register it with
// Robolectric.setupContentProvider(ExternalStorageProvider::class.java, AUTHORITY).
package com.android.externalstorage

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.provider.OpenableColumns
import java.io.File

class ExternalStorageProvider : ContentProvider() {
    override fun onCreate() = true

    /**
     * Only the display name column is returned, whatever projection is asked for. The platform
     * provider returns its full document columns.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(file(uri).name)) }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method != "android:createDocument") return null
        val parent = extras!!.getParcelable(DocumentsContract.EXTRA_URI, Uri::class.java)!!
        val created = File(file(parent), extras.getString(Document.COLUMN_DISPLAY_NAME)!!)
        if (extras.getString(Document.COLUMN_MIME_TYPE) == Document.MIME_TYPE_DIR) created.mkdir() else created.createNewFile()
        return Bundle().apply {
            putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, created.path))
        }
    }

    /**
     * The document id is used directly as a file path. The platform provider uses ids of the form
     * root:relative path.
     */
    private fun file(uri: Uri) = File(DocumentsContract.getDocumentId(uri))

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        const val AUTHORITY = "com.android.externalstorage.documents"
    }
}
