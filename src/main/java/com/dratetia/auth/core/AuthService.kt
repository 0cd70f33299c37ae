/*
 * Exposes an Authenticator's binder to bound clients; onCreate runs before onBind, so the lateinit
 * field is set there.
 */
package com.dratetia.auth.core

import android.app.Service
import android.content.Intent
import android.os.IBinder

class AuthService : Service() {
    private lateinit var authenticator: Authenticator

    override fun onCreate() {
        super.onCreate()
        authenticator = Authenticator(this)
    }
    
    override fun onBind(intent: Intent?): IBinder? {
        return authenticator.iBinder
    }
}
