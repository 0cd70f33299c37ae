/*
 * Base for services that report progress through local broadcasts. setServiceMode picks the
 * broadcast action from the mode code. broadcastStatus records the status, keeps any non-null
 * bundle and sends the intent through LocalBroadcastManager, so only receivers in this process
 * that are registered for that action get it. getServiceStatus replays the last status and bundle.
 * Until setServiceMode is called, broadcasts use the unknown action, even though the default mode
 * code maps to the add action.
 */
package com.melvivik.writer.base.tool.services

import android.app.Service
import android.content.Intent
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.melvivik.writer.base.model.service.ServiceConst
import com.melvivik.writer.base.model.service.ServiceConst.ServiceMode
import com.melvivik.writer.base.model.service.ServiceConst.ServiceStatus

abstract class ServiceBase : Service() {

	// region Member Variables

	private var mBroadcastBundle: Bundle? = null
	private var mBroadcastAction = "com.melvivik.writer.unknown"

	private var mServiceMode = ServiceMode(1140)
	private var mServiceStatus = ServiceStatus(2118)

	// endregion

	// region Methods

	fun setServiceMode(serviceMode: ServiceMode) {
		mServiceMode = serviceMode
		// Clearing the bundle stops getServiceStatus from replaying a bundle left over from the
		// previous mode.
		mBroadcastBundle = null

		// the broadcast action depends on the mode code
		mBroadcastAction = when (mServiceMode.mode) {
			1140, 1143 -> "com.melvivik.writer.notebook.add"
			1141, 1142 -> "com.melvivik.writer.notebook.update"
			1144 -> "com.melvivik.writer.authentication.validate"
			1145, 1146, 1147, 1148, 1149, 1150, 1151 -> "com.melvivik.writer.projects.broadcast"
			else -> "com.melvivik.writer.unknown"
		}
	}

	protected fun setServiceStatus(serviceStatus: ServiceStatus) {
		mServiceStatus = serviceStatus
	}

	protected fun broadcastStatus(serviceStatus: ServiceStatus) {
		broadcastStatus(serviceStatus, null)
	}

	protected fun broadcastStatus(serviceStatus: ServiceStatus, broadcastBundle: Bundle?) {
		setServiceStatus(serviceStatus)

		val statusBroadcast = Intent(mBroadcastAction)
		statusBroadcast.putExtra(ServiceConst.EXTRA_SERVICE_STATUS, serviceStatus)

		// A null bundle leaves the stored one unchanged, so a later replay still carries the last
		// non-null bundle sent.
		if (broadcastBundle != null) {
			mBroadcastBundle = broadcastBundle
			statusBroadcast.putExtra("extra_service_bundle", broadcastBundle)
		}

		val broadcast = LocalBroadcastManager.getInstance(this)
		broadcast.sendBroadcast(statusBroadcast)
	}

	/**
	 * Returns nothing. Instead, it sends the stored status and bundle again as a new broadcast.
	 */
	fun getServiceStatus() {
		broadcastStatus(mServiceStatus, mBroadcastBundle)
	}

	protected fun processNoteSuccess() {
		// Modes 1141, 1142 and 1143 each get their own success code. Every other mode, including
		// the default 1140, gets 2125.
		val status = when (mServiceMode.mode) {
			1141 -> ServiceStatus(2128)
			1142 -> ServiceStatus(2130)
			1143 -> ServiceStatus(2133)
			else -> {
				ServiceStatus(2125)
			}
		}

		broadcastStatus(status)
	}

	// endregion

	companion object {
		private val TAG = ServiceBase::class.java.simpleName
	}

}
