/*
 * Base class for Robolectric tests that drive the app through its activities. Before each test it
 * starts an ApiStub and writes its baseUrl under base_url in the "lotusapp" preferences, the file
 * and key that SharedPrefUtils.getBaseUrl reads, so every Retrofit call goes to the stub. Helpers
 * launch activities through kept ActivityControllers, follow started intents, click and type.
 * waitFor polls while running queued main-looper work, so Retrofit callbacks get delivered.
 */
package com.ixvavia.lotusapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvavia.lotusapp.Login.LoginActivity
import com.ixvavia.lotusapp.Utils.SharedPrefUtils
import com.ixvavia.lotusapp.stub.ApiStub
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs the app from its launcher against a fresh API stand-in, through its screens. */
@RunWith(RobolectricTestRunner::class)
abstract class AppRun {
    lateinit var stub: ApiStub

    @Before
    fun startStub() {
        stub = ApiStub().start()
        // commit writes synchronously, so the URL is stored before any activity in the test is
        // created.
        RuntimeEnvironment.getApplication().getSharedPreferences("lotusapp", Context.MODE_PRIVATE)
            .edit().putString("base_url", stub.baseUrl).commit()
    }

    @After
    fun stopStub() = stub.stop()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitFor(what: String, done: () -> Boolean) {
        // Up to 500 rounds with a 10 ms sleep each, so a condition gets at least about five
        // seconds before the test fails.
        repeat(500) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("Timed out waiting for $what")
    }

    private val controllers = HashMap<Activity, ActivityController<*>>()

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        // setup() takes the activity through create, start, postCreate and resume and makes it
        // visible. The controller is kept so comeBack can drive the activity's lifecycle later.
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers[controller.get()] = controller
        idle()
        return controller.get()
    }

    /** Comes back to [activity] from the screen it started, as Back does. */
    fun comeBack(activity: Activity) {
        // Replays the lifecycle of returning to a stopped activity. An activity not started
        // through launch throws from getValue.
        controllers.getValue(activity).pause().stop().restart().start().resume()
        idle()
    }

    /** The activity that [from] started, launched as the system would launch it. */
    fun next(from: Activity): Activity {
        waitFor("an activity to start") { shadowOf(from).peekNextStartedActivity() != null }
        // Reading nextStartedActivity removes the intent, so each started activity is followed
        // only once. An intent with no component throws at the !!.
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun error(activity: Activity, id: Int) = activity.findViewById<EditText>(id).error?.toString()

    /** The texts of the snackbars on screen, the newest last. */
    fun snackbars(activity: Activity): List<String> {
        val found = ArrayList<String>()
        fun walk(v: View) {
            if (v.id == com.google.android.material.R.id.snackbar_text) found.add((v as TextView).text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found
    }

    fun waitSnackbar(activity: Activity, text: String) = waitFor("snackbar \"$text\"") { text in snackbars(activity) }

    /** The row at [pos] of a list once its rows have arrived. */
    fun row(rv: RecyclerView, pos: Int): View {
        waitFor("list rows") { (rv.adapter?.itemCount ?: 0) > pos }
        // Measuring and laying out at 1080 by 4000 pixels gives the adapter's rows views. A row
        // placed beyond 4000 pixels gets no view, and the !! throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return rv.layoutManager!!.findViewByPosition(pos)!!
    }

    fun rowTexts(rv: RecyclerView, pos: Int): String {
        val texts = ArrayList<String>()
        fun walk(v: View) {
            // Hidden or gone views and their children are skipped, so the result holds only
            // visible text, joined like "500 Points (deposit) | success #TXN1".
            if (v.visibility != View.VISIBLE) return
            if (v is TextView) texts.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(row(rv, pos))
        return texts.joinToString(" | ")
    }

    fun openLogin(): LoginActivity {
        val login = launch(LoginActivity::class.java)
        // Waits until SharedPrefUtils holds a non-empty app key; getAppKey returns "" while none
        // is stored.
        waitFor("the app key") { SharedPrefUtils.getAppKey(login).isNotEmpty() }
        return login
    }

    /** Logs in from the launcher and returns the screen it lands on. */
    fun login(phone: String = "9876543210", password: String = "secret1"): Activity {
        val login = openLogin()
        type(login, R.id.userephone, phone)
        // Phone and password are entered in two steps, with btnNext clicked in between. next then
        // returns whatever activity the login screen starts.
        click(login, R.id.btnNext)
        type(login, R.id.userpassword, password)
        click(login, R.id.btn_login)
        return next(login)
    }
}
