/*
 * Base of the app's Robolectric tests: before each test it starts a fresh backend, points
 * ApiClient at it and sets Checkout so payments fail until a test says otherwise. Helpers start
 * activities, type, click and run the main looper; waitUntil polls because answers from the HTTP
 * threads are handled only when the looper runs.
 */
package com.solbetor.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.razorpay.Checkout
import com.solbetor.android.network.ApiClient
import com.solbetor.backend.Backend
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Runs the app under Robolectric against the backend replacement, as its users run it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected lateinit var backend: Backend
    protected val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend = Backend()
        ApiClient.baseUrl = backend.start()
        // False makes each Checkout payment fail, which the tests expecting "not completed" rely
        // on.
        Checkout.setPaidForTest(false)
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Runs the tasks due on the paused main looper within the next 100 milliseconds of its clock.
     */
    protected fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Runs the main looper until the condition holds, for five seconds at most. */
    protected fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return
            // The real sleep gives the server and HTTP threads time to answer between looper runs.
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /** Starts the activity that the intent names, as the system would. */
    protected fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() drives the activity through create, start and resume, then the looper runs once
        // so posted work settles.
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /** Starts the app from its launcher entry. */
    protected fun launch() = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    protected fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    protected fun View.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    protected fun Activity.click(id: Int) = window.decorView.click(id)

    protected fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    protected fun Activity.nextStarted(): Intent {
        var next: Intent? = null
        // Waits because the next activity starts only after the login answer arrives;
        // nextStartedActivity also removes the intent it returns.
        waitUntil { shadowOf(this).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /** Logs in from the launcher; gives the intent of the activity that the login opens. */
    protected fun logIn(mobile: String, password: String): Intent {
        val login = launch()
        login.type(R.id.et_mobile, mobile)
        login.type(R.id.et_password, password)
        login.click(R.id.loginButton)
        return login.nextStarted()
    }
}
