package com.ellavel.user

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ellavel.user.splashandhome.SplashPage
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The start (README): with the backend stand-in running, launches the app's launcher activity under
 * Robolectric as a phone would, follows the screens it opens, runs the services it starts, and prints
 * the screen in front and its visible texts. Not a test: run it with -Dtest=StartApp.
 */
class StartApp : AppTest() {

    @Test
    fun start() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashPage::class.java)
        var front: Activity = Robolectric.buildActivity(SplashPage::class.java, launcher).setup().get()
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - quietSince < 3000) {
            runStartedServices()
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(app).nextStartedActivity
            if (next?.component != null) {
                @Suppress("UNCHECKED_CAST")
                val screen = Class.forName(next.component!!.className) as Class<Activity>
                front = Robolectric.buildActivity(screen, next).setup().get()
                quietSince = System.currentTimeMillis()
            } else Thread.sleep(50)
        }
        println("Screen in front: ${front.javaClass.simpleName}")
        texts(front.window.decorView).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
