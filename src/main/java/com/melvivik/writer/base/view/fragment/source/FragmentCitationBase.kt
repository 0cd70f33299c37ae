/*
 * Gives citation screens a shared host contract and event-bus lifecycle. On attach, the hosting
 * context must implement OnFragmentCitationBaseInteractionListener, which subclasses then call to
 * ask for navigation, searches or accessibility title changes. The fragment registers with
 * BusManager in onStart. It unregisters in onStop only when isFragmentGoingToExit is set, and
 * always in onDetach, which also drops the listener. isFragmentForeGround tracks whether the
 * fragment sits between onResume and onPause.
 */
package com.melvivik.writer.base.view.fragment.source

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.melvivik.writer.base.view.dialog.DialogCustomProgress
import com.melvivik.writer.base.view.fragment.FragmentBase
import com.melvivik.writer.lib.citation.model.PWCitationBase
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import java.util.ArrayList

open class FragmentCitationBase : FragmentBase() {

    companion object {
        val TAG = FragmentCitationBase::class.java.simpleName

        const val BUNDLE_KEY_PREDECESSOR_FRAGMENT_NAME = "bundle_key_parent_fragment_name"
    }

    interface OnFragmentCitationBaseInteractionListener {
        fun onFragmentCitationBaseInteraction(interaction: FragmentCitationBaseInteractions)

        fun onFragmentCitationSearchRequested(searchType: String, searchTerm: String, searchResults: ArrayList<PWCitationBase>? = null)

        fun onAccessibilityUpdateTitleRequest(title: String)
    }

    /**
     * Carries one of the ACTION_ codes from its companion, plus an optional Bundle of arguments,
     * to the host listener.
     */
    open class FragmentCitationBaseInteractions {

        val action: Int

        val bundle: Bundle?

        constructor(action: Int, bundle: Bundle? = null) {
            this.action = action
            this.bundle = bundle
        }

        companion object {
            const val ACTION_OPEN_CITATION_RESULTS = 8052
            const val ACTION_OPEN_CITATION_SAVE = 8053
            const val ACTION_OPEN_CITATION_RESULT_WITH_SUCCESS = 8054
            const val ACTION_OPEN_ADD_CITATION_RESULT = 8055
            const val ACTION_OPEN_PROJECT_SELECT_SAVE_SOURCES = 8056
        }

    }

    var fragmentCitationBaseInteractionListener: OnFragmentCitationBaseInteractionListener? = null

    /**
     * True only between onResume and onPause, so subclasses can tell whether the fragment is in
     * the foreground before acting.
     */
    protected var isFragmentForeGround: Boolean = false

    private var mProgressDialog: DialogCustomProgress? = null

    override fun onStart() {
        super.onStart()
        Log.d(Companion.TAG, "FragmentCitationBase:onStart()")
        BusManager.register(this)
    }

    override fun onResume() {
        super.onResume()
        Log.d(Companion.TAG, "FragmentCitationBase:onResume()")
        isFragmentForeGround = true
    }

    override fun onPause() {
        Log.d(Companion.TAG, "FragmentCitationBase:onPause()")
        isFragmentForeGround = false
        super.onPause()
    }

    override fun onStop() {
        Log.d(Companion.TAG, "FragmentCitationBase:onStop()")
        // When the fragment is not exiting it stays registered through the stop, and onStart calls
        // register again on the next start.
        if (isFragmentGoingToExit) {
            BusManager.unregister(this)
            Log.d(Companion.TAG, "FragmentCitationBase:onStop():Bus manager unregistered.")
        }
        super.onStop()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing here means every later listener call can rely on a host that implements the
        // interface. The field is still nullable because onDetach clears it.
        if (context is OnFragmentCitationBaseInteractionListener) {
            fragmentCitationBaseInteractionListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentCitationBaseInteractionListener")
        }

    }

    /**
     * Unregistering here as well covers stops where isFragmentGoingToExit was false, so the bus
     * holds no reference after detach.
     */
    override fun onDetach() {
        BusManager.unregister(this)
        fragmentCitationBaseInteractionListener = null
        super.onDetach()
    }

}
