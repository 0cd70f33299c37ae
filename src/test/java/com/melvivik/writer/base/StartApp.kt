package com.melvivik.writer.base

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.melvivik.writer.base.view.activity.ActivitySplash
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): runs the program from its launcher intent in Robolectric, with the
 * backend stand-in running and `writer.server` pointing at it, and saves the screen it reaches as
 * target/start-screen.png. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        App.online()
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(ActivitySplash::class.java, launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get()
        val screen = App.follow(splash) { it !is ActivitySplash }
        val view = screen.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${screen.javaClass.simpleName} shown; saved ${file.absolutePath}")
    }
}
