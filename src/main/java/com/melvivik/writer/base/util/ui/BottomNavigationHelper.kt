package com.melvivik.writer.base.util.ui

import android.util.Log

import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode

/*
 * Helper class used to manage Bottom navigation.
 */
class BottomNavigationHelper private constructor() {
    companion object {
        private val TAG = BottomNavigationHelper::class.java.simpleName

        /*
         * Disables animation of the BottomNavigationView, because to avoid the
         * shifting animation which can leads to incorrect icons.
         */
        fun disableBottomNavigationViewAnimation(bottomNavigationView: BottomNavigationView) {
            try {

                // This assumes the first child is the menu view. Any other type throws, which is
                // logged below, and the view is left unchanged.
                val menuView = bottomNavigationView.getChildAt(0) as BottomNavigationMenuView

                /* Disable it. */
                menuView.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED

                /* Redraw it. */
                menuView.buildMenuView()

            } catch (e: NoSuchFieldException) {
                Log.e(TAG, "Unable to get shift mode field", e)
            } catch (e: IllegalAccessException) {
                Log.e(TAG, "Unable to change value of shift mode", e)
            } catch (e: Exception) {
                Log.e(TAG, "Unknown exception occurred", e)
            }

        }
    }
}
