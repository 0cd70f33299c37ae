/*
 * Turns a service status broadcast into a callback on the listener given at construction.
 * onReceive reads the status and the optional bundle extras from the intent and passes both to the
 * listener.
 */
package com.melvivik.writer.base.tool.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.melvivik.writer.base.model.service.ServiceConst
import com.melvivik.writer.base.model.service.ServiceConst.ServiceStatus

class ServiceBroadCastReceiver(private val listener: ServiceBroadCastReceiverListener?) : BroadcastReceiver() {

	// region Interface

	interface ServiceBroadCastReceiverListener {
		fun onServiceStatusReceived(serviceStatus: ServiceStatus, bundle: Bundle?)
	}

	// endregion

	// region Methods

	override fun onReceive(context: Context?, intent: Intent?) {
		// The listener gets this fixed default status when the intent is null or has no status
		// extra.
		var serviceStatus = ServiceStatus(2121)
		var bundle: Bundle? = null

		if (intent != null) {
			if (intent.hasExtra(ServiceConst.EXTRA_SERVICE_STATUS)) {
				serviceStatus = intent.getParcelableExtra(ServiceConst.EXTRA_SERVICE_STATUS)
			}

			// This key must match the one ServiceBase uses when it attaches a bundle. If the extra
			// is absent, the bundle stays null.
			if (intent.hasExtra("extra_service_bundle")) {
				bundle = intent.getBundleExtra("extra_service_bundle")
			}
		}

		// With a null listener, the broadcast is read and then dropped.
		listener?.onServiceStatusReceived(serviceStatus, bundle)
	}

	// endregion

}
