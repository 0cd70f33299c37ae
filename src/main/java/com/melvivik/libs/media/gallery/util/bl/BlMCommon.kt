package com.melvivik.libs.media.gallery.util.bl

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

import androidx.core.content.ContextCompat

/**
 * Common class containing various methods
 */

object BlMCommon {

    /**
     * This methods used to check permissions for Marshmallow version and higher
     * @param context Context
     * @param permission String Value of Permission
     *
     * @return grand/ungranted permission status
     */
    fun isPermissionGranted(context: Context, permission: String) : Boolean{

        // Below API 23 permissions are granted at install time, so this always returns true there;
        // the runtime check is consulted only from M onward.
        return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED))
    }

    /**
     * This methods used to check screen reader is enabled or not
     * @param context Context
     *
     * @return Boolean isAccessibilityEnabled
     */
    fun isAccessibilityEnabled(context: Context): Boolean {
        val am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        return am.isEnabled
    }

    /**
     * This methods used to announce the title of view to the user
     * @param context Context
     * @param message String text which will speak to you
     */
    fun announceForAccessibility(context: Context, message: String) {
        val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

        // Sending an event while accessibility is off throws IllegalStateException, so nothing is
        // announced when no service is enabled.
        if (accessibilityManager.isEnabled) {
            val e = AccessibilityEvent.obtain()
            e.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
            // Inside this object javaClass is BlMCommon's class, so every announcement reports
            // that class name.
            e.className = javaClass.name
            e.packageName = context.packageName
            e.text.add(message)
            accessibilityManager.sendAccessibilityEvent(e)
        }
    }
}
