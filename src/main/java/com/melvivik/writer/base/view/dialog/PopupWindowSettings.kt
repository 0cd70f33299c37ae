/*
 * Shows a settings menu as a popup window in which each of six rows reports a SettingsItem to an
 * optional listener and then closes the popup. All setup runs in init: inflating and wiring the
 * content, styling, and installing a touch interceptor that dismisses on outside touches. The
 * companion show, or the instance show, places the popup at the anchor's top-left screen position.
 * The counter and startMillis fields are shared across clicks, so that five quick taps on the
 * version text show a longer version string in a toast.
 */
package com.melvivik.writer.base.view.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.model.settings.SettingsItem
import com.melvivik.writer.base.util.bl.BlCommon
import java.util.Calendar

/**
 * With a null listener, row clicks still dismiss the popup but report nothing.
 */
class PopupWindowSettings(private val context: Context, private val listener: PopupWindowSettingsListener? = null) : PopupWindow(context), View.OnClickListener {

    companion object {

        fun show(context: Context, anchor: View, listener: PopupWindowSettingsListener? = null) {
            val popupWindowSettings = PopupWindowSettings(context, listener)
            popupWindowSettings.show(anchor)
        }

    }

    init {
        // Initialize PopupWindow
        contentView = initializeView()
        isOutsideTouchable = true
        // Elevation is set only on API 21 and later, where the setter exists.
        if (android.os.Build.VERSION.SDK_INT >= 21) { elevation = context.resources.getDimensionPixelSize(R.dimen.default_elevation).toFloat() }
        // A non-null background is set because, on older platform versions, PopupWindow only
        // reacts to outside touches when it has one.
        setBackgroundDrawable(ColorDrawable(Color.WHITE))

        // Touch event listener
        setTouchDismissListener()
    }

    private fun initializeView(): View {
        val inflater = LayoutInflater.from(context)
        // Inflating with a null parent means the layout root's XML layout params are not resolved
        // against any parent.
        val view = inflater.inflate(R.layout.popup_window_settings, null)

        view.findViewById<LinearLayout>(R.id.popupWindowSettings_suFLinearLayout).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.popupWindowSettings_toSLinearLayout).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.popupWindowSettings_privacyPolicyLinearLayout).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.popupWindowSettings_helpLinearLayout).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.popupWindowSettings_contactUsLinearLayout).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.popupWindowSettings_signOutLinearLayout).setOnClickListener(this)

        // Tapping the version statement five times quickly shows the full version string
        view.findViewById<TextView>(R.id.popupWindowSettings_versionStatementTextView).setOnClickListener(this)
        val applicationVersion = WriterApplication.instance.getApplicationVersionString()
        // The string resource is used as a format pattern and filled with the application version
        // string.
        var versionStatement = context.getString(R.string.fragmentSettings_versionStatementUpdatedText).toString()
        versionStatement = String.format(versionStatement, applicationVersion)
        view.findViewById<TextView>(R.id.popupWindowSettings_versionStatementTextView).text = versionStatement

        val year = Calendar.getInstance().get(Calendar.YEAR)
        var copyrightStatement = context.getString(R.string.fragmentSettings_copyrightStatementUpdatedText).toString()
        copyrightStatement = String.format(copyrightStatement, year)
        view.findViewById<TextView>(R.id.popupWindowSettings_copyrightStatementTextView).text = copyrightStatement

        return view
    }

    /**
     * Each of the six rows notifies and then dismisses, the version text never dismisses, and any
     * other id, including a null view, only dismisses.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.popupWindowSettings_suFLinearLayout -> {
                listener?.onItemClicked(SettingsItem.FEEDBACK)
                dismiss()
            }
            R.id.popupWindowSettings_toSLinearLayout -> {
                listener?.onItemClicked(SettingsItem.TOS)
                dismiss()
            }
            R.id.popupWindowSettings_privacyPolicyLinearLayout -> {
                listener?.onItemClicked(SettingsItem.PRIVACY_POLICY)
                dismiss()
            }
            R.id.popupWindowSettings_helpLinearLayout -> {
                listener?.onItemClicked(SettingsItem.HELP)
                dismiss()
            }
            R.id.popupWindowSettings_contactUsLinearLayout -> {
                listener?.onItemClicked(SettingsItem.CONTACT_US)
                dismiss()
            }
            R.id.popupWindowSettings_signOutLinearLayout -> {
                listener?.onItemClicked(SettingsItem.SIGN_OUT)
                dismiss()
            }
            R.id.popupWindowSettings_versionStatementTextView -> {

                // Taps are counted only when BlCommon.isAccessibilityEnabled returns false.
                if (!BlCommon.isAccessibilityEnabled(context)) {

                    val timeNow: Long = System.currentTimeMillis()

                    // The 3000 ms window is measured from the first tap of a run, not from the
                    // previous tap. For example, taps at 0, 1000, 2000, 2500 and 2900 ms reach a
                    // count of 5, but a tap at 3500 ms starts a new run at count 1.
                    if (startMillis == 0L || (timeNow - startMillis) > 3000) {
                        startMillis = timeNow
                        counter = 1
                    } else {
                        ++counter
                    }

                    if (counter == 5) {
                        // Resetting both fields makes the next tap start a fresh run.
                        startMillis = 0L
                        counter = 0

                        val versionString = WriterApplication.instance.getApplicationVersionString(true)

                        Toast.makeText(context, versionString, Toast.LENGTH_SHORT).show()
                    }

                }

            }
            else -> dismiss()
        }
    }

    /**
     * Only ACTION_OUTSIDE is consumed. Every other event returns false, so the content views still
     * receive their clicks.
     */
    private fun setTouchDismissListener() {
        // Implement a touch interceptor to dismiss the popup if touched outside
        setTouchInterceptor(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                event?.let { motionEvent ->
                    if (motionEvent.action == MotionEvent.ACTION_OUTSIDE) {
                        dismiss()
                        return true
                    }
                }
                return false
            }
        })
    }

    fun show(anchor: View) {
        val position: Rect? = locateView(anchor)

        animationStyle = android.R.style.Animation_Dialog
        // If the anchor cannot be located, the popup falls back to 0,0. With TOP|START gravity it
        // overlays the anchor's top-left corner rather than dropping below it.
        showAtLocation(anchor, Gravity.TOP or Gravity.START, position?.left ?: 0, position?.top ?: 0)
    }

    private fun locateView(view: View?): Rect? {
        val location = IntArray(2)

        if (view == null) { return null }
        // A NullPointerException here is treated like a missing view and yields null.
        try { view.getLocationOnScreen(location) } catch (npe: NullPointerException) { return null }

        return Rect(location[0],
                location[1],
                location[0] + view.width,
                location[1] + view.height)
    }

    private var counter = 0
    private var startMillis: Long = 0L

    interface PopupWindowSettingsListener {
        fun onItemClicked(item: SettingsItem)
    }

}
