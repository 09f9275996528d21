package com.ellavel.user

import android.app.Application
import android.app.IntentService
import android.app.Service
import android.content.pm.Signature
import androidx.lifecycle.ViewModelProvider
import android.os.Looper
import com.ellavel.backend.Backend
import com.ellavel.user.session.SessionManager
import com.ellavel.user.xmpp.MyXMPP
import com.urbanairship.UAirship
import org.greenrobot.eventbus.EventBus
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests: the backend stand-in runs in-process on loopback and the app's setting
 * points at it; helpers let the main looper and the services the app starts run, as a phone would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val backend: Backend by lazy {
            Backend(0).start().also { System.setProperty("ellavel.backend.url", it.url()) }
        }
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend
        UAirship.takeOff(app)
        // A phone's package is always signed; SplashPage logs the signature's hash.
        @Suppress("DEPRECATION")
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("00"))
        // A process has one application; each test has a new one, which the view-model factory, the
        // default event bus (with the screens registered on it), the message bar queue (holding an
        // earlier test's bar) and the XMPP connection must not outlive.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        MyXMPP.instance = null
    }

    /** A user the backend knows, signed in on this phone as the code screen leaves it. */
    fun signIn(phone: String = "5550100"): com.google.gson.JsonObject {
        val user = backend.newUser(phone, "+1", "Ann", "Lee", "ann@example.com")
        val session = SessionManager(app)
        fun field(name: String) = user.get(name).asString
        session.createLoginSession(field("email"), field("user_id"), field("user_name"), field("user_image"),
            field("country_code"), field("phone_number"), field("referal_code"), field("category"), field("key"))
        session.setWalletDetails("$", field("wallet_amount"))
        session.setXmppCredentials(field("user_id"), field("sec_key"))
        return user
    }

    /**
     * Lets the main looper run until the condition holds (answers arrive from other threads). It returns
     * as soon as it holds, so the ceiling is generous: a slow machine must not fail a test.
     */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 60000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Runs every service the app has started since the last call, as the system would. */
    fun runStartedServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            val cls = Class.forName(intent.component!!.className)
            @Suppress("UNCHECKED_CAST")
            if (IntentService::class.java.isAssignableFrom(cls))
                Robolectric.buildIntentService(cls as Class<IntentService>, intent).create().handleIntent()
            else
                Robolectric.buildService(cls as Class<Service>, intent).create().startCommand(0, 1)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
