package com.telredor.novosibirsk

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telredor.novosibirsk.ui.SplashScreenActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start with Robolectric as its host (not a test; the README's start command runs it):
 * the stand-in backend, the seeded individual customer signed in as the tests do it (the sign-in
 * screen comes later), the launcher screen until it hands on to the next screen, whose name and
 * visible texts are printed and whose picture is saved to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : BackendTest() {

    @Test
    fun start() {
        signIn(backend.individual)
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        awaitMain { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity
        val screen = try {
            Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
        } catch (e: ClassNotFoundException) {
            println("Next screen ${next.component!!.className} is not built yet; the splash screen is shown")
            splash
        }
        awaitMain { true }

        val root = screen.window.decorView
        println("Showing: ${screen.javaClass.name}")
        texts(root).forEach { println("  text: $it") }
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
