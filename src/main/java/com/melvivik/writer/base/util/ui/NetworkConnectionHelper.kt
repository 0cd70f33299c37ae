/*
 * Registers and unregisters a single connectivity broadcast receiver held in a companion field.
 * The receiver only logs whether the network is connected, using UiCommon.isNetworkConnected.
 * Unregistering needs an earlier registration with the same context.
 */
package com.melvivik.writer.base.util.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

class NetworkConnectionHelper {

    companion object {

        val TAG = NetworkConnectionHelper::class.java.name

        /**
         * Shared by all callers. Registering again replaces the stored reference, and the earlier
         * receiver can then no longer be unregistered through this helper.
         */
        private var mNetworkChangeReceiver: NetworkChangeReceiver? = null

        fun registerNetworkConnectionReceiver(context: Context){

            mNetworkChangeReceiver = NetworkChangeReceiver()

            context.registerReceiver(mNetworkChangeReceiver,  IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
        }

        fun unRegisterNetworkConnectionReceiver(context: Context){

            context.unregisterReceiver(mNetworkChangeReceiver)
        }
    }

    class NetworkChangeReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            if (UiCommon.isNetworkConnected(context)){

                Log.d(TAG, "Network Available.")

            } else {

                Log.d(TAG, "Network Disconnected.")

            }
        }
    }
}
