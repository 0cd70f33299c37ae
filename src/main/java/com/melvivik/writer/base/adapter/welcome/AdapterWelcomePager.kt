/*
 * Supplies a fixed number of welcome pages to a pager, building each page as a FragmentWelcome
 * whose step is the pager position plus one.
 */
package com.melvivik.writer.base.adapter.welcome

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.melvivik.writer.base.view.fragment.welcome.FragmentWelcome

class AdapterWelcomePager (private val context: Context, fragmentManager: FragmentManager)
    : FragmentStatePagerAdapter(fragmentManager) {

    companion object {
        const val WELCOME_STEPS = 3
    }

    override fun getItem(position: Int): Fragment {
        // Steps count from 1, so position 0 shows step 1 and position 2 shows step 3.
        return FragmentWelcome.newInstance(position + 1)
    }

    override fun getCount(): Int {
        return WELCOME_STEPS
    }
}
