package com.dratetia.auth

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import com.dratetia.auth.environment.EnvironmentConfig
import com.dratetia.etext.R
import com.dratetia.auth.environment.EnvironmentType
import com.dratetia.auth.network.ServiceBuilder
import com.melvivik.writer.stub.server.StubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

const val ACCOUNT_TYPE = "com.melvivik.writer.prod"
/** WriterApplication uses the account type as the token type too. */
const val TOKEN_TYPE = ACCOUNT_TYPE

/** Initialises the library as the app's WriterApplication does, online unless told otherwise. */
fun initAuth(online: Boolean = true) {
    val app = RuntimeEnvironment.getApplication()
    val base = System.getProperty("writer.server") ?: "https://api.platform.example"
    val config = EnvironmentConfig("writer-android", "$base/v1/piapi/policies/privacy", "$base/v1/piapi/policies/terms")
    AuthenticationHelper.initializeAuthentication(app, ACCOUNT_TYPE, TOKEN_TYPE,
        HashMap(EnvironmentType.values().associateWith { config }), enableEnvironmentSelection = true)
    AuthenticationHelper.enableCreateAccount(true)
    AuthenticationHelper.enableSignInHelp(true)
    ServiceBuilder.getInstance(app).updateBaseUrl()
    if (online) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }
}

/** A fresh stand-in server with the library pointed at it. */
fun startStub(): StubServer = StubServer.start(0).also {
    System.setProperty("writer.server", it.url())
    initAuth()
}

/** Opens AuthenticationActivity with the intent the authenticator hands to AccountManager. */
fun openAuth(intent: Intent = Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity::class.java)): AuthenticationActivity =
    Robolectric.buildActivity(AuthenticationActivity::class.java, intent).setup().get().also { idle() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done] holds (network answers come back on other threads). */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        idle()
    }
}

fun <T : View> Activity.v(id: Int): T = findViewById(id)

fun Activity.screen() = (this as AuthenticationActivity).supportFragmentManager.findFragmentById(R.id.view_container)
