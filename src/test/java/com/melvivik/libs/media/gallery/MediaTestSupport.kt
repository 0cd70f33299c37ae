package com.melvivik.libs.media.gallery

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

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
 * The device's media decoder for ShadowMediaPlayer: a source plays (60 s long) when its URL is
 * served or its file exists; any other source fails in setDataSource.
 */
fun decodeServedMedia() = ShadowMediaPlayer.setMediaInfoProvider { source ->
    val path = ReflectionHelpers.getField<String>(source, "dataSource")
    val readable = if (path.startsWith("http")) runCatching { URL(path).readBytes() }.isSuccess else File(path).exists()
    if (readable) ShadowMediaPlayer.MediaInfo(60_000, 0) else null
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

/** A small HTTP server for media URLs: "/" answers (the player's reachability probe), [files] by path. */
class MediaServer {
    val files = ConcurrentHashMap<String, ByteArray>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val body = if (path == "/") ByteArray(0) else files[path]
            exchange.sendResponseHeaders(if (body == null) 404 else 200, if (body == null || body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { out -> body?.let { out.write(it) } }
        }
        start()
    }

    fun url(path: String = "") = "http://127.0.0.1:${server.address.port}$path"
    fun stop() = server.stop(0)
}
