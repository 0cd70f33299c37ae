package com.melvivik.writer.base

import android.accounts.AccountManagerFuture
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dratetia.auth.AuthenticationActivity
import com.dratetia.auth.network.ServiceBuilder
import com.dratetia.etext.R as AuthR
import com.melvivik.writer.base.tool.services.authentication.ServiceAuthentication
import com.melvivik.writer.base.tool.services.note.ServiceNoteAdd
import com.melvivik.writer.base.tool.services.note.ServiceNoteUpdate
import com.melvivik.writer.base.tool.services.project.ServiceProject
import com.melvivik.writer.base.util.bl.SharedPreferenceHelper
import com.melvivik.writer.base.view.activity.ActivityPreLogin
import com.melvivik.writer.base.view.activity.ActivitySplash
import com.melvivik.writer.lib.StandIn
import com.melvivik.writer.lib.core.net.ApiEndpoints
import com.melvivik.writer.stub.server.StubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * The app as a person starts it: the one stand-in server of this test sandbox (the SDK's
 * controllers keep the base URL they were built with, so it is never stopped), the device online.
 */
object App {

    /** Retrofit takes the VM's name to know it is on Android, where it calls back on the main thread; for a sandbox of its own (NATIVE graphics). */
    fun retrofitOnAndroid() {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform", true, App::class.java.classLoader)
        System.setProperty("java.vm.name", vm)
    }

    val server: StubServer get() = StandIn.server

    /** Points the code at the stand-in and puts the device online, with no bus subscribers or local receivers left by an earlier test. Call before each test. */
    fun online() {
        val app = RuntimeEnvironment.getApplication()
        System.setProperty(ApiEndpoints.SERVER_SETTING, server.url())
        server.setSubscriptionActive("student", false)
        StandIn.resetBus()
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        ServiceBuilder.getInstance(app).updateBaseUrl()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // The system hands a bound service's binder over; here the test does.
        listOf(ServiceAuthentication::class.java, ServiceProject::class.java, ServiceNoteAdd::class.java, ServiceNoteUpdate::class.java).forEach {
            val service = Robolectric.buildService(it).create().get()
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, it), ComponentName(app, it), service.onBind(Intent(app, it)))
        }
    }

    /** Signs in through the sign-in library's own screen, as AccountManager opens it; that screen, finished. */
    fun signIn(user: String = "student", password: String = "Writer#2024"): AuthenticationActivity {
        val auth = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        awaitMain { auth.findViewById<EditText>(AuthR.id.et_username) != null }
        auth.findViewById<EditText>(AuthR.id.et_username).setText(user)
        auth.findViewById<EditText>(AuthR.id.et_password).setText(password)
        auth.findViewById<android.view.View>(AuthR.id.sign_in_enable).performClick()
        awaitMain { auth.isFinishing }
        return auth
    }

    /** Hands the finished sign-in screen's result to [preLogin] as AccountManager's future does. */
    fun handBack(preLogin: ActivityPreLogin, auth: Activity) {
        val result = shadowOf(auth).resultIntent.extras!!
        preLogin.run(object : AccountManagerFuture<Bundle> {
            override fun getResult() = result
            override fun getResult(timeout: Long, unit: TimeUnit?) = result
            override fun cancel(interrupt: Boolean) = false
            override fun isCancelled() = false
            override fun isDone() = true
        })
    }

    /** Signed in with an active subscription (set by test code only), the start chain up to home. */
    fun launchHome(user: String = "student"): Activity {
        online()
        server.setSubscriptionActive(user, true)
        signIn(user)
        SharedPreferenceHelper.setWelcomeScreensShown(RuntimeEnvironment.getApplication())
        return follow(launchSplash()) { it !is ActivitySplash }
    }

    fun launchSplash(intent: Intent = Intent(Intent.ACTION_MAIN)): ActivitySplash =
        Robolectric.buildActivity(ActivitySplash::class.java, intent).setup().get()

    /** Starts the activities [from] opens, one after another, until [until] holds for one. */
    fun follow(from: Activity, until: (Activity) -> Boolean): Activity {
        var current = from
        awaitMain {
            val next = shadowOf(current).peekNextStartedActivity()
            if (next != null) {
                shadowOf(current).nextStartedActivity
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(next.component!!.className) as Class<Activity>
                current = Robolectric.buildActivity(type, next).setup().get()
            }
            until(current)
        }
        return current
    }

    /** Starts an SDK call with a callback of type [T]; the first argument the callback is given. */
    inline fun <reified T : Any> answer(noinline start: (T) -> Unit): Any {
        var result: Any? = null
        start(Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
            when (method.name) {
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args[0]
                else -> { check(!method.name.endsWith("Error")) { "${method.name}(${args?.firstOrNull()})" }; result = args?.firstOrNull() ?: method.name; null }
            }
        } as T)
        awaitMain { result != null }
        return result!!
    }

    /** The dialog of type [T] once [activity] shows it, its show listeners run. */
    inline fun <reified T : DialogFragment> shown(activity: FragmentActivity): T {
        awaitMain { activity.supportFragmentManager.fragments.any { it is T && it.dialog?.isShowing == true } }
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().last()
    }

    /** The activity [from] started, and its intent. */
    inline fun <reified A : Activity> started(from: Activity): Pair<Intent, A> {
        awaitMain { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        return intent to Robolectric.buildActivity(A::class.java, intent).setup().get()
    }

    /** Hands [done]'s result back to [to], once [done] finishes. */
    fun result(to: Activity, request: Intent, done: Activity) {
        awaitMain { done.isFinishing }
        shadowOf(to).receiveResult(request, shadowOf(done).resultCode, shadowOf(done).resultIntent)
    }

    /** Runs the main looper (and its delayed posts) until [done] holds; at most [millis], then fails unless told to [settle]. */
    fun awaitMain(millis: Long = 20_000, settle: Boolean = false, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done()) {
            if (System.currentTimeMillis() >= end && settle) return
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }
}
