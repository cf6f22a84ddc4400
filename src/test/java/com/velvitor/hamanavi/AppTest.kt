package com.velvitor.hamanavi

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.velvitor.hamanavi.Activity.LoginFormActivity
import com.velvitor.hamanavi.Dialog.ErrorDialogFragment
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stub.Backend
import java.time.Duration

/**
 * Runs the app under Robolectric against a fresh backend stand-in (stubs/backend) for each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: Backend

    @Before
    open fun startBackend() {
        backend = Backend.start(Backend.PORT)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @After
    open fun stopBackend() {
        backend.stop()
    }

    /** Runs the main looper, and lets the clock move, until [done] holds or ten seconds pass. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** Logs the seeded member (stubs/backend/data/members.json) in through the login screen. */
    fun logIn(password: String = "Sushi2024"): LoginFormActivity = launch(LoginFormActivity::class.java).get().apply {
        findViewById<EditText>(R.id.email_text).setText("taro@example.com")
        findViewById<EditText>(R.id.password_text).setText(password)
        loginSubmit(findViewById(R.id.email_text))
    }

    /** The screen's progress dialog has closed and the error dialog is what it shows, waited for. */
    fun FragmentActivity.showsError() = idleUntil { supportFragmentManager.fragments.map { it.javaClass } == listOf(ErrorDialogFragment::class.java) }

    /** The next screen that [from] started, waited for. */
    fun started(from: Activity): Intent {
        var intent: Intent? = null
        idleUntil { intent = shadowOf(from).nextStartedActivity; intent != null }
        return intent!!
    }

    /** Starts the activity that [intent] names, through its whole start. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent()): ActivityController<T> =
        Robolectric.buildActivity(cls, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup()
}
