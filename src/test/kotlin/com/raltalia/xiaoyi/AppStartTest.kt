/*
 * Follows the chain of screens from the launcher intent. Each started intent's class is built with
 * Robolectric, and the loop waits up to eight seconds per screen for the next started activity.
 * The loop stops when nothing more starts. On MainActivity it waits for the login flag and a fixed
 * pause, then prints the visible texts. It then renders the decor view into
 * target/screenshots/main.png. The fixed qualifiers give the image a set size and density, and
 * native graphics mode makes draw produce real pixels.
 */
package com.raltalia.xiaoyi

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.raltalia.backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app as a user would (README: the start command): the manifest's launcher activity, against the
 * backend stand-in on 127.0.0.1, following each activity it opens; prints the texts on each screen and writes a
 * PNG of the last one.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {

    /**
     * Walks the views depth-first. A view that is not VISIBLE hides its whole subtree, so only
     * text a user could see is collected.
     */
    private fun texts(view: View, out: MutableList<String>): List<String> {
        if (view.visibility == View.VISIBLE) {
            if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        }
        return out
    }

    @Test
    fun launcherReachesTheMainScreen() {
        Userinfo.islogin = "false"
        val server = BackendServer().start()
        System.setProperty("xiaoyi.api_url", server.url)
        try {
            val app = RuntimeEnvironment.getApplication()
            // The package manager's launch intent for the app gives the first screen, as the
            // manifest declares it.
            var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            var activity: Activity? = null
            while (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val screen = Class.forName(intent.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(screen, intent).setup().get()
                println("reached: ${screen.simpleName}")
                // Wait for the backend's reply (the login or registration) to open the next screen.
                var next: Intent? = null
                val end = System.currentTimeMillis() + 8000
                // The deadline is reset for each screen. MainActivity skips this wait because it
                // is treated as the last screen.
                while (next == null && System.currentTimeMillis() < end && !(activity is MainActivity)) {
                    shadowOf(Looper.getMainLooper()).idle()
                    next = shadowOf(activity).nextStartedActivity
                    if (next == null) Thread.sleep(50)
                }
                if (activity is MainActivity) {
                    // The main screen shows the account once the login watch (Delay3Task) sees the login done.
                    while (Userinfo.islogin != "true" && System.currentTimeMillis() < end) Thread.sleep(50)
                    // The login wait above shares this screen's deadline, so the test goes on even
                    // if the flag never turns true.
                    Thread.sleep(1800)
                    shadowOf(Looper.getMainLooper()).idle()
                }
                println("  texts: " + texts(activity.window.decorView, ArrayList()))
                // A null next ends the loop, and the last activity built must then be
                // MainActivity.
                intent = next
            }
            assertEquals(MainActivity::class.java, activity!!.javaClass)
            shadowOf(Looper.getMainLooper()).idle()
            val root = activity.window.decorView
            // The bitmap takes the size of the laid-out decor view, which the qualifiers fix.
            val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            val out = File("target/screenshots/main.png")
            out.parentFile!!.mkdirs()
            FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${out.absolutePath}")
        } finally {
            // Cleanup runs in finally, so a failed assertion still clears the property and stops
            // the server.
            System.clearProperty("xiaoyi.api_url")
            server.stop()
        }
    }
}
