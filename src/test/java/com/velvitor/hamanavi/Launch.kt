package com.velvitor.hamanavi

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.squareup.picasso.PicassoProvider
import com.velvitor.hamanavi.Activity.StartActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start command: launches StartActivity against the running backend stand-in,
 * follows each screen it opens to the one it reaches, prints that screen's activity and saves a
 * picture of it as target/start.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class Launch : AppTest() {
    override fun startBackend() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    override fun stopBackend() {}

    @Test
    fun start() {
        var activity: Activity = launch(StartActivity::class.java).get()
        while (true) {
            val next = following(activity) ?: break
            activity = launch(Class.forName(next.component!!.className) as Class<Activity>, next).get()
        }
        settle(2_000)
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("reached: " + activity.javaClass.name + " (picture: target/start.png)")
    }

    /** The app's next screen that [from] opens within five seconds, or null. */
    private fun following(from: Activity): Intent? {
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            settle(50)
            val intent = shadowOf(from).nextStartedActivity ?: continue
            if (intent.component?.packageName == from.packageName) return intent
        }
        return null
    }

    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }
}
