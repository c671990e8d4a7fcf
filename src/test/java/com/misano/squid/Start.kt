package com.misano.squid

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start in its host (Robolectric), run by the README's start command: starts the backend
 * stand-in on loopback, stores its address as the app's entry points, launches the manifest's
 * launcher activity with MainApplication, follows the screens it opens, then saves the screen that
 * appears as target/start-screen.png and prints its visible texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {
    @Test
    fun start() {
        val backend = BackendServer().start()
        val app = RuntimeEnvironment.getApplication()
        MainApplication.saveEntryPoints(listOf(backend.baseUrl))

        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (intent != null) {
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(type, intent).setup().get()
            intent = if (activity.isFinishing) shadowOf(app).nextStartedActivity else null
        }
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

        val root = activity!!.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${activity.javaClass.simpleName} (${root.width}x${root.height}) saved to ${png.absolutePath}")
        printTexts(root)
        backend.stop()
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView) view.text.ifBlank { view.hint ?: "" }.let { if (it.isNotBlank()) println("  $it") }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
