/*
 * Each hand-off between screens is read from Robolectric's record of started intents, and the next
 * activity is rebuilt from that intent. awaitMain waits for starts that happen asynchronously, and
 * texts walks the final window's view tree.
 */
package com.telredor.novosibirsk

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telredor.novosibirsk.ui.SplashScreenActivity
import com.telredor.novosibirsk.ui.auth.AuthenticationActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start with Robolectric as its host (not a test; the README's start command runs it):
 * the stand-in backend, the launcher screen, its sign-in form filled in with the seeded individual
 * customer's login and password, then the screen the launcher hands on to, whose name and visible
 * texts are printed and whose picture is saved to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : BackendTest() {

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        awaitMain { shadowOf(splash).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent it returns, so the later wait sees only starts
        // made after sign-in.
        val form = Robolectric.buildActivity(AuthenticationActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        form.findViewById<TextView>(R.id.edit_login).text = backend.individual.login
        form.findViewById<TextView>(R.id.edit_password).text = backend.individual.password
        form.findViewById<View>(R.id.button_sign_in).performClick()
        println("Signed in on ${form.javaClass.name} as ${backend.individual.login}")
        awaitMain { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity
        // The class is read from the intent's component, so any started screen can be built.
        // asSubclass throws if it is not an Activity.
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()

        val root = screen.window.decorView
        println("Showing: ${screen.javaClass.name}")
        texts(root).forEach { println("  text: $it") }
        // Bitmap.createBitmap throws on zero width or height, so setup must already have laid the
        // window out.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // The path is relative to the working directory, and the target directory must exist. For
        // PNG the quality argument is ignored.
        File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
    }

    private fun texts(view: View): List<String> = when {
        // isShown is false when the view or any ancestor is not visible, so hidden branches are
        // skipped whole.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
