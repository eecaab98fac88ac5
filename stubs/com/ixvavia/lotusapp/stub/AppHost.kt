/*
 * Stand-in for the phone that hosts the app: starts the API stand-in on a free port, points the
 * app's base URL at it, launches the launcher activity under Robolectric, prints the texts on the
 * screen and writes a picture of it to target/start.png. Run it with: mvn test -Dtest=AppHost
 */
package com.ixvavia.lotusapp.stub

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixvavia.lotusapp.Login.LoginActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    @Test
    fun start() {
        val stub = ApiStub().start()
        RuntimeEnvironment.getApplication().getSharedPreferences("lotusapp", Context.MODE_PRIVATE)
            .edit().putString("base_url", stub.baseUrl).commit()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        val screen = activity.window.decorView
        fun texts(v: View): List<String> = when {
            v.visibility != View.VISIBLE -> emptyList()
            v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            v is TextView -> listOf(v.text.toString().ifEmpty { "[" + v.hint + "]" })
            else -> emptyList()
        }
        println("Screen: " + activity.javaClass.simpleName + " (API stand-in at " + stub.baseUrl + ")")
        texts(screen).forEach { println("  " + it) }
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        screen.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/start.png")
        stub.stop()
    }
}
