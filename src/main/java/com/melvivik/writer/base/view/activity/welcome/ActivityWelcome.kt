/*
 * Shows a paged welcome flow: a ViewPager filled by AdapterWelcomePager, with a circle indicator
 * bound to it. The Next button advances one page at a time, and Back steps back one page. When the
 * last page is selected, the page listener relabels the button and reveals an opt-in checkbox.
 * Pressing the button on that page stores the preference flags, opens the home screen and finishes
 * this activity.
 */
package com.melvivik.writer.base.view.activity.welcome

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.libs.viewpager.indicator.CirclePageIndicator
import com.libs.viewpager.indicator.PageIndicator
import com.melvivik.writer.base.R
import com.melvivik.writer.base.adapter.welcome.AdapterWelcomePager
import com.melvivik.writer.base.util.bl.SharedPreferenceHelper
import com.melvivik.writer.base.util.ui.UiCommon

class ActivityWelcome: AppCompatActivity() {

    /**
     * These are nullable because they are only assigned in onCreate.
     */
    private var mPagerAdapter: PagerAdapter? = null
    private var mViewPager: ViewPager? = null
    private var mPagerIndicator: PageIndicator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        mViewPager = findViewById(R.id.activityWelcome_viewPager)
        mPagerAdapter = AdapterWelcomePager(this, supportFragmentManager)

        mViewPager?.adapter = mPagerAdapter

        mPagerIndicator = findViewById<CirclePageIndicator>(R.id.activityWelcome_viewPagerIndicator)
        mPagerIndicator?.setViewPager(mViewPager)
        // The listener property is initialised during construction, so it is already non-null when
        // it is registered here.
        mViewPager?.addOnPageChangeListener(mOnPageChangeListener)

        val nextButton = findViewById<Button>(R.id.activityWelcome_nextButton)
        nextButton.setOnClickListener {
            // The last page is reached when currentItem + 1 >= count. With 3 pages, index 2 gives
            // 3 >= 3 and leaves the flow, while index 1 moves to page 2.
            if (mViewPager == null || (mViewPager!!.currentItem + 1) >= mPagerAdapter!!.count) {
                Log.d(TAG, "Loading Home screen.")

                // If the user has checked the checkbox, remember that the welcome screens were shown
                val checkedTextView = findViewById<CheckBox>(R.id.activityWelcome_checkedTextView)
                // Only a checked box records that the welcome screens were shown; the login and
                // flow-version flags below are saved either way.
                if (checkedTextView.isChecked) {
                    SharedPreferenceHelper.setWelcomeScreensShown(this@ActivityWelcome)
                }

                SharedPreferenceHelper.setUserLogIn(this@ActivityWelcome)
                SharedPreferenceHelper.setWelcomeFlowVersion(this@ActivityWelcome)

                UiCommon.openActivityHome(this@ActivityWelcome, null)
                finish()
            } else {
                mViewPager?.setCurrentItem(mViewPager!!.currentItem + 1, true)
            }
        }
    }

    /**
     * On the first page Back leaves the activity as usual; on any later page it moves one page
     * back instead.
     */
    override fun onBackPressed() {
        if (mViewPager != null && mViewPager?.currentItem == 0) {
            super.onBackPressed()
        } else {
            mViewPager?.currentItem = mViewPager!!.currentItem - 1
        }

    }

    private val mOnPageChangeListener = object: ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            Log.d(TAG, "[onPageScrollStateChanged]State:$state")
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            Log.d(TAG, "[onPageScrolled]Position:$position::positionOffset:$positionOffset::positionOffsetPixels$positionOffsetPixels" )
        }

        override fun onPageSelected(position: Int) {
            Log.d(TAG, "[onPageSelected]Position:$position")

            val nextButton = findViewById<Button>(R.id.activityWelcome_nextButton)

            // The last index is count - 1, or 0 when there is no adapter. With 3 pages, position 2
            // shows the get-started text.
            if (mViewPager != null && (position == if (mPagerAdapter != null) mPagerAdapter!!.count - 1 else 0)) {
                nextButton.text = getString(R.string.activityWelcome_getStartedButtonText)

                val checkedTextView = findViewById<CheckBox>(R.id.activityWelcome_checkedTextView)
                // The checkbox is only ever made visible here. Returning to an earlier page
                // restores the button text but leaves the checkbox as it is.
                checkedTextView.visibility = View.VISIBLE
            } else {
                nextButton.text = getString(R.string.activityWelcome_nextButtonText)
            }
        }
    }

    companion object {
        private val TAG = ActivityWelcome::class.java.simpleName
    }
}
