package com.melvivik.libs.media.gallery

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Runs the main looper until [done] holds: players and recorders call back from their own threads. */
fun waitUntil(done: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("Condition not reached")
}

fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

/**
 * The device's media decoder for ShadowMediaPlayer: a URL plays when it is served, for as long as
 * its header says (WAV: data size over byte rate; MP4: mvhd duration over timescale). Any other
 * source fails in setDataSource.
 */
fun decodeServedMedia() = ShadowMediaPlayer.setMediaInfoProvider { source ->
    runCatching { URL(ReflectionHelpers.getField<String>(source, "dataSource")).readBytes() }.getOrNull()?.let { bytes ->
        val text = String(bytes, Charsets.ISO_8859_1)
        val media = ByteBuffer.wrap(bytes)
        val ms = if (text.startsWith("RIFF")) media.order(ByteOrder.LITTLE_ENDIAN).getInt(40) * 1000L / media.getInt(28)
        else text.indexOf("mvhd").let { media.getInt(it + 20) * 1000L / media.getInt(it + 16) }
        ShadowMediaPlayer.MediaInfo(ms.toInt(), 0)
    }
}

/** The device's MediaStore: [rows] per collection URI, answered with the asked columns. */
class MediaStoreStandIn : ContentProvider() {
    val rows = HashMap<Uri, List<Map<String, Any>>>()

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor =
        MatrixCursor(projection).apply { rows[uri].orEmpty().forEach { row -> addRow(projection!!.map { row[it] }) } }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
