/*
 * Bound service that checks the user's subscription and whether the app needs an update, and
 * reports each result as a status broadcast through ServiceBase. A client binds, gets the service
 * from BinderAuthentication and calls one of the validate methods. If the user is not
 * authenticated or there is no network, the method broadcasts a status at once. Otherwise it
 * stores the caller's analytics values, sets a pending status without broadcasting it, and starts
 * a request. The request's callback broadcasts the outcome and logs an analytics event with the
 * stored values.
 */
package com.melvivik.writer.base.tool.services.authentication

import android.app.Activity
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log

import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.model.service.ServiceConst.ServiceStatus
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.tool.services.ServiceBase
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.lib.authentication.model.PWApplicationStatus
import com.melvivik.writer.lib.authentication.model.PWApplicationStatusResponse
import com.melvivik.writer.lib.authentication.model.PWUserProfile
import com.melvivik.writer.lib.authentication.net.PWAuthenticationService
import com.melvivik.writer.lib.authentication.tool.callback.PWApplicationStatusCallback
import com.melvivik.writer.lib.authentication.tool.callback.PWRequestUserProfileCallback
import com.melvivik.writer.lib.core.net.PWErrorEvent

class ServiceAuthentication : ServiceBase(), PWApplicationStatusCallback, PWRequestUserProfileCallback {

	// region Member Variables

	// used to log analytics event
	private var activity: Activity? = null
	private var tag = ""
	private var eventKey = ""
	private var screenName = ""

	// endregion

	// region Life Cycle Methods

	override fun onBind(intent: Intent): IBinder? {
		// Bind and unbind are reported under whatever broadcast action the current mode selected.
		broadcastStatus(ServiceStatus(2134))
		return BinderAuthentication(this)
	}

	override fun onUnbind(intent: Intent?): Boolean {
		broadcastStatus(ServiceStatus(2135))
		return super.onUnbind(intent)
	}

	// endregion

	// region Authentication Methods

	private fun initializeAuthenticationService() {
		// Both validate methods call this before each request.
		WriterApplication.getInstance().initializeAuthenticationService()
	}

	fun validateSubscription(activity: Activity, tag: String, eventKey: String, screenName: String) {

		if (UiCommon.isAuthenticated()) {
			// Analytics values are stored only on the authenticated path. processAnalyticsEvent,
			// which every callback reaches, needs the activity stored here.
			setAnalyticsValues(activity, tag, eventKey, screenName)

			if (UiCommon.isNetworkConnected(this)) {
				initializeAuthenticationService()
				// The pending status is only recorded, not sent. A receiver sees it only if
				// getServiceStatus is called before the response arrives.
				setServiceStatus(ServiceStatus(2140))
				PWAuthenticationService.requestUserProfile(this)
			}
			else {
				broadcastStatus(ServiceStatus(2119))
			}

		}
		else {
			broadcastStatus(ServiceStatus(2136))
		}

	}

	override fun onRequestUserProfileError(errorEvent: PWErrorEvent) {
		processError(errorEvent)
	}

	override fun onRequestUserProfileSuccess(userProfile: PWUserProfile) {
		val application = WriterApplication.getInstance()
		// The profile is stored first, so the application already holds it when the subscription
		// status broadcast goes out.
		application.storeUserProfile(userProfile)

		val subscriptionStatusText = setSubscriptionStatus(userProfile)
		processAnalyticsEvent("success", subscriptionStatusText)
	}

	/**
	 * Broadcasts 2142 only for the exact, case-sensitive string Active; any other value broadcasts
	 * 2141. The returned text becomes the analytics content value.
	 */
	private fun setSubscriptionStatus(userProfile: PWUserProfile): String {
		val subscriptionStatus = userProfile.subscription

		return if (subscriptionStatus == "Active") {
			Log.d(TAG, "Subscription Status: SUBSCRIPTION_STATUS_ACTIVE")
			broadcastStatus(ServiceStatus(2142))
			"success"
		}
		else {
			Log.d(TAG, "Subscription Status: SUBSCRIPTION_STATUS_EXPIRED")
			broadcastStatus(ServiceStatus(2141))
			"subscription expired"
		}

	}

	fun validateApplicationUpdates(activity: Activity, tag: String, eventKey: String, screenName: String) {

		if (UiCommon.isAuthenticated()) {
			setAnalyticsValues(activity, tag, eventKey, screenName)

			if (UiCommon.isNetworkConnected(this)) {
				initializeAuthenticationService()
				// As with the subscription check, this status is only recorded until the response
				// arrives or getServiceStatus replays it.
				setServiceStatus(ServiceStatus(2137))
				PWAuthenticationService.isApplicationUpdated(this)
			}
			else {
				broadcastStatus(ServiceStatus(2119))
			}

		}
		else {
			broadcastStatus(ServiceStatus(2136))
		}

	}

	override fun onApplicationStatusSuccess(applicationStatusResponse: PWApplicationStatusResponse) {
		val responseStatus = applicationStatusResponse.getUpdateStatus()
		val responseStatusText: String

		// Only the update-required state gives 2139. Every other state is treated as up to date
		// and gives 2138.
		if (responseStatus == PWApplicationStatus.APP_STATE_UPDATE_REQUIRED) {
			Log.d(TAG, "Application Status: APP_STATE_UPDATE_REQUIRED")
			broadcastStatus(ServiceStatus(2139))
			responseStatusText = "force update"
		}
		else {
			Log.d(TAG, "Application Status: APP_STATE_UPDATED")
			broadcastStatus(ServiceStatus(2138))
			responseStatusText = "success"
		}

		processAnalyticsEvent("success", responseStatusText)
	}

	override fun onApplicationStatusError(errorEvent: PWErrorEvent) {
		processError(errorEvent)
	}

	/**
	 * Both requests share this handler, so an error of type -11 from the profile request also
	 * broadcasts 2138.
	 */
	private fun processError(errorEvent: PWErrorEvent) {
		// The default error text from resources is put before the library's message, and the
		// result is used only for the debug log.
		val userFriendlyError = "${getString(R.string.dialogCustom_ErrorMessageDefaultText)} ${errorEvent.errorMessage}"
		Log.d(TAG, userFriendlyError)

		// error type -11 gets the same status as an up-to-date application
		if (errorEvent.errorType == -11) {
			broadcastStatus(ServiceStatus(2138))
		}
		else {
			broadcastStatus(ServiceStatus(2120))
		}

		val debugMessageFormat = getString(R.string.analytics_debugMessageError)
		// The error code, message and description fill the format's placeholders in that order.
		val message = String.format(debugMessageFormat, errorEvent.errorCode, errorEvent.errorMessage, errorEvent.errorDescription)
		processAnalyticsEvent("failure", null, message)

	}

	// endregion

	// region Analytics Methods

	private fun setAnalyticsValues(activity: Activity, tag: String, eventKey: String, screenName: String) {
		this.activity = activity
		this.tag = tag
		this.eventKey = eventKey
		this.screenName = screenName
	}

	private fun processAnalyticsEvent(responseStatus: String, contentValue: String?, debugMessage: String? = null) {
		val manager = EventLogger.getInstance(this)
		// Needs activity to have been stored by a validate method. Every caller is a request
		// callback, so one of those methods has run first.
		manager.pushAppOpenEvent(activity!!, tag, eventKey, screenName, responseStatus, contentValue, debugMessage)
	}

	// endregion

	// region Other Methods

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		// START_STICKY asks the system to recreate the service if it is killed. The start intent
		// is not used, because work arrives through the binder.
		return START_STICKY
	}

	// endregion

	// region BinderAuthentication

	class BinderAuthentication(private var serviceAuthentication: ServiceAuthentication) : Binder() {

		/**
		 * Returns the service instance itself, so the client calls the validate methods on it
		 * directly. This only works in the same process as the service.
		 */
		fun getAuthenticationService(): ServiceAuthentication {
			return serviceAuthentication
		}
	}

	// endregion

	companion object {
		private val TAG = ServiceAuthentication::class.java.simpleName
	}

}
