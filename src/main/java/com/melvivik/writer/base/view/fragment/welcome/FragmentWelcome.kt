/*
 * Inflates one of three welcome layouts, picked by a step number that the caller stores in the
 * fragment's arguments through newInstance(welcomeStep). The step lives only in the arguments
 * bundle, and onCreateView reads it each time the view is built.
 */
package com.melvivik.writer.base.view.fragment.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.melvivik.writer.base.R

/**
 * Shows one of the welcome steps, chosen by the step passed in its arguments.
 */
class FragmentWelcome : Fragment() {

    companion object {

        val TAG: String = FragmentWelcome::class.java.simpleName

        //  ---------------------------------------
        //  --              KEYS                 --
        //  ---------------------------------------
        private const val KEY_WELCOME_STEP = "key_welcome_step"

        //  ---------------------------------------
        //  --          WELCOME STEPS            --
        //  ---------------------------------------
        const val FRG_WELCOME_STEP_ONE = 1
        const val FRG_WELCOME_STEP_TWO = 2
        const val FRG_WELCOME_STEP_THREE = 3


        fun newInstance() : FragmentWelcome {
            return FragmentWelcome()
        }

        /**
         * Stores the step in a new arguments bundle rather than in a field, so the framework keeps
         * it when it recreates the fragment. Values other than the three step constants are stored
         * as given.
         */
        fun newInstance(welcomeStep: Int) : FragmentWelcome {
            val fragWelcome = newInstance()
            val newArguments = Bundle()
            newArguments.putInt(KEY_WELCOME_STEP, welcomeStep)
            fragWelcome.arguments = newArguments
            return fragWelcome
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var mView: View? = null
        // With no arguments, as after newInstance(), or with no stored key, the step falls back to
        // step one.
        val welcomeStep = arguments?.getInt(KEY_WELCOME_STEP, FRG_WELCOME_STEP_ONE) ?: FRG_WELCOME_STEP_ONE

        // A step outside 1 to 3, such as 4, matches no branch, so mView stays null and the
        // fragment has no view.
        when(welcomeStep) {
                FRG_WELCOME_STEP_ONE    -> mView = inflater.inflate(R.layout.fragment_welcome_step_one, container, false)
                FRG_WELCOME_STEP_TWO    -> mView = inflater.inflate(R.layout.fragment_welcome_step_two, container, false)
                FRG_WELCOME_STEP_THREE  -> mView = inflater.inflate(R.layout.fragment_welcome_step_three, container, false)
        }

        return mView
    }
}
