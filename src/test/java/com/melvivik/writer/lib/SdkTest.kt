package com.melvivik.writer.lib

import android.os.Looper
import com.melvivik.writer.lib.authentication.model.PWUserProfile
import com.melvivik.writer.lib.authentication.net.PWAuthenticationService
import com.melvivik.writer.lib.authentication.tool.callback.PWRequestUserProfileCallback
import com.melvivik.writer.lib.citation.net.PWCitationGenerationService
import com.melvivik.writer.lib.citation.net.PWCitationSearchService
import com.melvivik.writer.lib.core.model.PWEnvironment
import com.melvivik.writer.lib.core.net.ApiEndpoints
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.core.tool.callback.PWAuthorizationCallBack
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.melvivik.writer.lib.projects.tool.callback.project.PWCreateProjectCallback
import com.melvivik.writer.lib.wg.net.PWWritersGuideService
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.stub.server.StubServer
import com.squareup.otto.Bus
import java.lang.reflect.Proxy
import java.util.Calendar
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The stand-in server, one per JVM: the SDK's controllers are singletons that read their base URL
 * once. The student is signed in and [token] is what the app's authorization callback hands out.
 */
object StandIn {
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty(ApiEndpoints.SERVER_SETTING, it.url()) }
    }
    val studentToken: String by lazy { server.signIn("student", "Writer#2024") }
    var token: String? = null

    /** Drops the bus subscribers earlier tests' screens left registered on the app-wide bus. */
    fun resetBus() {
        val bus = BusManager::class.java.getDeclaredField("mainBus").apply { isAccessible = true }.get(null)
        listOf("handlersByType", "producersByType").forEach {
            (Bus::class.java.getDeclaredField(it).apply { isAccessible = true }.get(bus) as MutableMap<*, *>).clear()
        }
    }
}

/** Base of the SDK tests: the services initialised as the app does, and calls awaited on the main looper. */
@RunWith(RobolectricTestRunner::class)
@Config(application = WriterLibApplication::class)
abstract class SdkTest {

    private val authorization = object : PWAuthorizationCallBack {
        override fun getToken() = StandIn.token
    }

    @Before
    fun initServices() {
        StandIn.token = StandIn.studentToken
        StandIn.resetBus()
        StandIn.server.setSubscriptionActive("student", false) // app tests in the same sandbox may have set it
        PWAuthenticationService.init(PWEnvironment.PRODUCTION, authorization)
        PWProjectService.init(PWEnvironment.PRODUCTION, authorization)
        PWCitationSearchService.init(PWEnvironment.PRODUCTION, authorization)
        PWCitationGenerationService.init(PWEnvironment.PRODUCTION, authorization)
        PWWritersGuideService.init(PWEnvironment.PRODUCTION, authorization)
    }

    /** Idles the main looper (where Retrofit delivers) until [value] gives a result, for at most 30 s. */
    fun <R : Any> await(value: () -> R?): R {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "no answer within 30 s" }
            Thread.sleep(10)
        }
    }

    /** Starts a call with a callback of type [T] and returns the name and first argument of the first callback method run. */
    inline fun <reified T : Any> reply(noinline start: (T) -> Unit): Pair<String, Any?> {
        var result: Pair<String, Any?>? = null
        val callback = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
            when (method.name) {
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args[0]
                "toString" -> T::class.java.simpleName
                else -> { if (result == null) result = method.name to args?.firstOrNull(); null }
            }
        }
        start(callback as T)
        return await { result }
    }

    /** The value of a call that has to succeed. */
    inline fun <reified T : Any> ok(noinline start: (T) -> Unit): Any? {
        val (method, value) = reply(start)
        assertTrue("$method($value)", method.endsWith("Success"))
        return value
    }

    /** The error event of a call that has to fail. */
    inline fun <reified T : Any> fail(noinline start: (T) -> Unit): PWErrorEvent {
        val (method, value) = reply(start)
        assertTrue("$method($value)", method.endsWith("Error"))
        return value as PWErrorEvent
    }

    fun profile() = ok<PWRequestUserProfileCallback> { PWAuthenticationService.requestUserProfile(it) } as PWUserProfile

    fun newProject(name: String) = ok<PWCreateProjectCallback> {
        PWProjectService.createProject(PWProject(name, Calendar.getInstance()), it)
    } as PWProject
}
