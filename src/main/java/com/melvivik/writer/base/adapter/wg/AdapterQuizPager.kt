/*
 * Pages through quiz questions with one FragmentQuiz per question and forwards each answered
 * question to an optional listener. The adapter is the FragmentQuizListener of every page, whether
 * getItem creates the page or instantiateItem returns it. It also re-measures the hosting
 * CustomViewPager when a different page becomes primary.
 */
package com.melvivik.writer.base.adapter.wg

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.melvivik.writer.base.model.guide.WGQuiz
import com.melvivik.writer.base.util.ui.guide.CustomViewPager
import com.melvivik.writer.base.view.fragment.guide.FragmentQuiz

class AdapterQuizPager(private val quizMode: Int, private val questions: ArrayList<WGQuiz.Question>, fragmentManager: FragmentManager, private var listener: AdapterQuizPagerListener? = null) : FragmentStatePagerAdapter(fragmentManager), FragmentQuiz.FragmentQuizListener {

    /**
     * Position that was last measured. It starts at -1 so that the first primary page is always
     * measured.
     */
    private var currentPosition: Int = -1

    override fun getItem(position: Int): Fragment {
        return FragmentQuiz.newInstance(quizMode = quizMode, question = questions[position], listener = this)
    }

    override fun getCount(): Int {
        return questions.size
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, anyObject: Any) {

        super.setPrimaryItem(container, position, anyObject)

        // setPrimaryItem can be called again for the same page, and this check measures each newly
        // primary page only once.
        if (position != currentPosition) {
            val fragment = anyObject as Fragment
            // This cast requires the adapter to be attached to a CustomViewPager.
            val pager = container as CustomViewPager

            // currentPosition is updated only once the page has a view, so a page whose view does
            // not exist yet is measured on a later call.
            if (fragment.view != null) {
                currentPosition = position
                pager.measureCurrentView(fragment.view!!)
            }
        }
    }

    override fun onQuestionAnswered(question: WGQuiz.Question?) {
        listener?.onQuestionAnswered(question = question)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // FragmentStatePagerAdapter can return a fragment restored from saved state without
        // calling getItem, so the listener is set again here for those pages.
        val fragment = super.instantiateItem(container, position)

        if (fragment is FragmentQuiz)
            fragment.setFragmentQuizListener(this)

        return fragment
    }

    interface AdapterQuizPagerListener {
        fun onQuestionAnswered(question: WGQuiz.Question?)
    }
}
