/*
 * A reusable bottom-sheet menu fragment that shows an optional title and one to five text options,
 * and reports either the tapped option's text or a cancel to a listener, tagged with the sheet id
 * given at construction. Subclasses fill the sheet through setTitleText and setOptions, which use
 * requireView(), so they only work after onCreateView has returned a view. onCreateView inflates
 * the shared layout and keeps the dialog's sheet fully expanded. onViewCreated sets typefaces,
 * wires the row clicks and sets icon visibility. With no listener set, selections and cancels are
 * dropped without effect.
 */
package com.melvivik.writer.base.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.ui.UiCommon

/**
 * bottomSheetId is passed back unchanged in every listener call, so one listener can tell several
 * sheets apart; showSelectedIcon picks whether the option icons keep their space (INVISIBLE) or
 * drop out of the layout (GONE).
 */
abstract class BottomSheetDialogBase constructor(
    private val bottomSheetId: Int,
    private val showSelectedIcon: Boolean = false
) : BottomSheetDialogFragment(), View.OnClickListener {

    companion object {
        val TAG: String = BottomSheetDialogBase::class.java.simpleName
    }

    interface BottomSheetDialogBaseListener {
        fun onOptionSelected(bottomSheetId: Int, selectedOption: String)
        fun onDialogCanceled(bottomSheetId: Int)
    }

    /**
     * Stays null until setBottomSheetDialogBaseListener is called; every use goes through a safe
     * call, so a missing listener never throws.
     */
    private var mListener: BottomSheetDialogBaseListener? = null

    /**
     * Every state is logged, but only STATE_HIDDEN acts, by reporting a cancel and closing the
     * fragment.
     */
    private val mBottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]onStateChanged:$newState")
            when(newState){
                BottomSheetBehavior.STATE_COLLAPSED ->{
                    Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_COLLAPSED:$newState")
                }
                BottomSheetBehavior.STATE_DRAGGING -> {
                    Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_DRAGGING:$newState")
                }
                BottomSheetBehavior.STATE_SETTLING -> {
                    Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_SETTLING:$newState")
                }
                BottomSheetBehavior.STATE_EXPANDED -> {
                    Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_EXPANDED:$newState")
                }
                BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                    Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_HALF_EXPANDED:$newState")
                }
                BottomSheetBehavior.STATE_HIDDEN -> {
                    Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_HIDDEN:$newState")
                    // Swiping the sheet away counts as a cancel
                    proceedToExit()
                    // The cancel is reported before dismiss() so the listener hears it while the
                    // fragment is still attached.
                    dismiss()
                }

            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]onSlide:$slideOffset")
        }
    }

    /**
     * A null title hides the view with GONE, so it takes no space. An empty string still shows a
     * visible, blank title.
     */
    protected fun setTitleText(titleText:String? = null) {
        if(titleText!=null){
            requireView().findViewById<TextView>(R.id.bottomSheetDialogBase_titleTextView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.bottomSheetDialogBase_titleTextView).text = titleText
        } else {
            requireView().findViewById<TextView>(R.id.bottomSheetDialogBase_titleTextView).visibility = View.GONE
        }
    }

    /**
     * Row one is always kept, and only its text is set. Each later row is shown when its argument
     * is non-null and hidden with GONE when it is null, so gaps are allowed: ("A", null, "C")
     * shows rows one and three. Every call resets all rows, so a second call with fewer options
     * hides the extras.
     */
    protected fun setOptions(optionOne: String, optionTwo:String? = null, optionThree:String? = null, optionFour:String? = null, optionFive:String? = null) {
        requireView().findViewById<TextView>(R.id.bottomSheetDialogBase_optionOneTextView).text = optionOne
        if(optionTwo!=null) {
            requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogBase_optionTwoLinearLayout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.bottomSheetDialogBase_optionTwoTextView).text = optionTwo
        } else {
            requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogBase_optionTwoLinearLayout).visibility = View.GONE
        }

        if(optionThree!=null) {
            requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogBase_optionThreeLinearLayout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.bottomSheetDialogBase_optionThreeTextView).text = optionThree
        } else {
            requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogBase_optionThreeLinearLayout).visibility = View.GONE
        }

        if(optionFour!=null) {
            requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogBase_optionFourLinearLayout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.bottomSheetDialogBase_optionFourTextView).text = optionFour
        } else {
            requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogBase_optionFourLinearLayout).visibility = View.GONE
        }

        if(optionFive!=null) {
            requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogBase_optionFiveLinearLayout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.bottomSheetDialogBase_optionFiveTextView).text = optionFive
        } else {
            requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogBase_optionFiveLinearLayout).visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view =  inflater.inflate(R.layout.bottom_sheet_dialog_base, container, false)
        // The listener is never removed, so it runs on every global layout pass and forces the
        // expanded state again each time.
        view?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Open the sheet fully expanded with no collapsed peek
                val dialog = dialog as BottomSheetDialog
                // design_bottom_sheet is the container that BottomSheetDialog wraps around this
                // view; the !! throws if the dialog has no such view.
                val bottomSheetInternal: FrameLayout? = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)
                val behavior: BottomSheetBehavior<FrameLayout> = BottomSheetBehavior.from(bottomSheetInternal!!)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                // A zero peek height means the collapsed state leaves nothing of the sheet on
                // screen.
                behavior.peekHeight = 0
            }
        })
        return view
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogBase_mainLinearLayout).run{
            // BottomSheetBehavior.from throws IllegalArgumentException unless this view's layout
            // params carry a BottomSheetBehavior, so the layout must attach one to this
            // LinearLayout.
            val behavior: BottomSheetBehavior<LinearLayout> = BottomSheetBehavior.from(this)
            // setBottomSheetCallback replaces any callback set earlier on this behavior, so this
            // class's callback is the only one that is called.
            behavior.setBottomSheetCallback(mBottomSheetBehaviorCallback)
        }

        requireView().findViewById<TextView>(R.id.bottomSheetDialogBase_titleTextView).run {
            // The title uses the medium typeface, while the five option texts below use the normal
            // one.
            typeface = UiCommon.getTypefaceMedium(requireContext())
        }
        requireView().findViewById<TextView>(R.id.bottomSheetDialogBase_optionOneTextView).typeface =
            UiCommon.getTypefaceNormal(requireContext())
        requireView().findViewById<TextView>(R.id.bottomSheetDialogBase_optionTwoTextView).typeface =
            UiCommon.getTypefaceNormal(requireContext())
        requireView().findViewById<TextView>(R.id.bottomSheetDialogBase_optionThreeTextView).typeface =
            UiCommon.getTypefaceNormal(requireContext())
        requireView().findViewById<TextView>(R.id.bottomSheetDialogBase_optionFourTextView).typeface =
            UiCommon.getTypefaceNormal(requireContext())
        requireView().findViewById<TextView>(R.id.bottomSheetDialogBase_optionFiveTextView).typeface =
            UiCommon.getTypefaceNormal(requireContext())

        // All five rows get this fragment as their click listener, including rows that setOptions
        // later hides. GONE rows can't be tapped, so only visible rows reach onClick.
        requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogBase_optionOneLinearLayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogBase_optionTwoLinearLayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogBase_optionThreeLinearLayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogBase_optionFourLinearLayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogBase_optionFiveLinearLayout).setOnClickListener(this)

        // Nothing in this class makes an icon visible. INVISIBLE keeps each icon's width so the
        // option texts stay aligned if a subclass shows one later, while GONE removes the icon
        // from the layout.
        if(showSelectedIcon) {
            requireView().findViewById<ImageView>(R.id.bottomSheetDialogBase_optionOneImageView).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.bottomSheetDialogBase_optionTwoImageView).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.bottomSheetDialogBase_optionThreeImageView).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.bottomSheetDialogBase_optionFourImageView).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.bottomSheetDialogBase_optionFiveImageView).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.bottomSheetDialogBase_optionOneImageView).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.bottomSheetDialogBase_optionTwoImageView).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.bottomSheetDialogBase_optionThreeImageView).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.bottomSheetDialogBase_optionFourImageView).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.bottomSheetDialogBase_optionFiveImageView).visibility = View.GONE
        }

    }

    /**
     * The tapped view is matched by comparing it with each row, and the text is read from that
     * row's TextView when the tap happens. For example, tapping row three labelled "Delete" sends
     * onOptionSelected(bottomSheetId, "Delete"). If no row matches, the listener still gets an
     * empty string.
     */
    override fun onClick(view: View?) {
        var optionText = ""
        if(view == requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogBase_optionOneLinearLayout)) {
            optionText = requireView().findViewById<TextView>(R.id.bottomSheetDialogBase_optionOneTextView).text.toString()
            Log.d(TAG, "Selected Option is: " + optionText)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogBase_optionTwoLinearLayout)) {
            optionText = requireView().findViewById<TextView>(R.id.bottomSheetDialogBase_optionTwoTextView).text.toString()
            Log.d(TAG, "Selected Option is: " + optionText)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogBase_optionThreeLinearLayout)) {
            optionText = requireView().findViewById<TextView>(R.id.bottomSheetDialogBase_optionThreeTextView).text.toString()
            Log.d(TAG, "Selected Option is: " + optionText)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogBase_optionFourLinearLayout)) {
            optionText = requireView().findViewById<TextView>(R.id.bottomSheetDialogBase_optionFourTextView).text.toString()
            Log.d(TAG, "Select Option is: " + optionText)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogBase_optionFiveLinearLayout)){
            optionText = requireView().findViewById<TextView>(R.id.bottomSheetDialogBase_optionFiveTextView).text.toString()
            Log.d(TAG, "Select Option is: " + optionText)
        }

        // The listener is told before dismiss(), so it gets the choice while the fragment is still
        // attached. A selection is not followed by onDialogCanceled.
        mListener?.onOptionSelected(bottomSheetId, optionText)
        dismiss()
    }

    /**
     * Runs when the dialog is cancelled, such as by the back button or a tap outside. The listener
     * is told first, then the base class handles the rest.
     */
    override fun onCancel(dialog: DialogInterface) {
        proceedToExit()
        super.onCancel(dialog)
    }


    /**
     * Shared by onCancel and the STATE_HIDDEN branch, so both ways of leaving send the same
     * onDialogCanceled report.
     */
    private fun proceedToExit() {
        mListener?.onDialogCanceled(bottomSheetId)
    }

    /**
     * Protected, so only subclasses can register a listener. Each call replaces the previous one,
     * and only one listener is kept.
     */
    protected fun setBottomSheetDialogBaseListener(listener: BottomSheetDialogBaseListener){
        mListener = listener
    }

}
