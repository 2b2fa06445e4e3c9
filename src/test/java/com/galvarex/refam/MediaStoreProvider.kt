package com.galvarex.refam

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/**
 * The host's MediaStore, which Robolectric lacks: an insert names a file
 * <external storage>/<RELATIVE_PATH>/<DISPLAY_NAME>, which openOutputStream on its uri writes.
 */
class MediaStoreProvider : ContentProvider() {
    private var count = 0L

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val dir = File(Environment.getExternalStorageDirectory(), values!!.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        dir.mkdirs()
        val file = File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        // A stream straight to the file: Robolectric's ParcelFileDescriptor.close fails on JDK 17.
        return ContentUris.withAppendedId(uri, ++count).also { item ->
            shadowOf(context!!.contentResolver).registerOutputStreamSupplier(item) { FileOutputStream(file) }
        }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 1
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun getType(uri: Uri): String? = null

    companion object {
        /** Registers the provider for the media authority; returns Pictures/Refam, where saves land. */
        fun install(): File {
            Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
            return File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/Refam")
        }
    }
}
