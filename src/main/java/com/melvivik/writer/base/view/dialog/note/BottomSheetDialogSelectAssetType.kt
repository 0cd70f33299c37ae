/*
 * Shows a bottom sheet with three text rows and reports the tapped row to a listener as a
 * NoteAsset.Type, or reports that the sheet was left without a choice. The companion helper
 * creates the fragment, stores the listener, then shows it. When the view is created, each row
 * gets a typeface and this class as its click handler. A tap maps the row to a type, notifies the
 * listener and dismisses. Cancelling the dialog or dragging the sheet to hidden both go through
 * proceedToExit, which sends the cancel callback instead.
 */
package com.melvivik.writer.base.view.dialog.note

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.melvivik.writer.base.R
import com.melvivik.writer.base.model.note.NoteAsset
import com.melvivik.writer.base.util.ui.UiCommon

class BottomSheetDialogSelectAssetType: BottomSheetDialogFragment(), View.OnClickListener {

    companion object {
        /**
         * Serves both as the fragment manager tag in show and as the log tag.
         */
        val TAG: String = BottomSheetDialogSelectAssetType::class.java.simpleName

        /**
         * The listener is set before show, so it is already in place when any callback can fire.
         * It is held only in a field of this instance and is not saved in arguments or state.
         */
        fun showBottomSheetDialogSelectAssetType(supportFragmentManager: FragmentManager,
                                                 listener: DialogSelectAssetTypeListener) {
            val bottomSheetDialogSelectAssetType = BottomSheetDialogSelectAssetType()
            bottomSheetDialogSelectAssetType.setDialogSelectAssetTypeListener(listener)
            bottomSheetDialogSelectAssetType.show(supportFragmentManager, TAG)
        }
    }

    /**
     * Only STATE_HIDDEN acts; every other state and every slide is only logged.
     */
    private val mBottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback =
        object: BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]onStateChanged:".plus(newState))
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_DRAGGING:".plus(newState))
                    }
                    BottomSheetBehavior.STATE_SETTLING -> {
                        Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_SETTLING:".plus(newState))
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_EXPANDED:".plus(newState))
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_COLLAPSED:".plus(newState))
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_HIDDEN:".plus(newState))
                        // Reports the cancel before dismissing, because dismiss() does not go
                        // through onCancel and the listener would otherwise hear nothing.
                        proceedToExit()
                        dismiss()
                    }
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]STATE_HALF_EXPANDED:".plus(newState))
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                Log.d(TAG, "[BottomSheetBehavior.BottomSheetCallback]onSlide:".plus(slideOffset))
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = inflater.inflate(R.layout.bottom_sheet_dialog_select_attachment_type, container, false)
        // Once laid out, open the sheet fully expanded with no peek height
        view?.viewTreeObserver?.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // dialog is the BottomSheetDialog that BottomSheetDialogFragment creates, so the
                // cast holds once the view is laid out.
                val bottomSheetDialog: BottomSheetDialog = dialog as BottomSheetDialog
                val nullableBottomSheet: FrameLayout? = bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                // Throws if the dialog has no Material bottom sheet container with that id.
                val bottomSheet: FrameLayout = nullableBottomSheet!!
                val bottomSheetBehavior: BottomSheetBehavior<FrameLayout> = BottomSheetBehavior.from<FrameLayout>(bottomSheet)
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                bottomSheetBehavior.peekHeight = 0
            }
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // BottomSheetBehavior.from throws IllegalArgumentException unless this layout's params
        // carry a BottomSheetBehavior, so the layout file must declare one on it.
        val linearLayout: LinearLayout = requireView().findViewById<LinearLayout>(R.id.bottomSheetDialogSelectAssetType_mainLinearLayout) as LinearLayout

        val bottomSheetBehavior: BottomSheetBehavior<LinearLayout> = BottomSheetBehavior.from<LinearLayout>(linearLayout)
        bottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback)

        val imageTextView: TextView = requireView().findViewById<TextView>(R.id.bottomSheetDialogSelectAssetType_imageTextView)
        // onViewCreated runs while the fragment is attached, so context is non-null here.
        imageTextView.typeface = UiCommon.getTypefaceNormal(context!!)

        val videoTextView: TextView = requireView().findViewById<TextView>(R.id.bottomSheetDialogSelectAssetType_videoTextView)
        videoTextView.typeface = UiCommon.getTypefaceNormal(context!!)

        val audioTextView: TextView = requireView().findViewById<TextView>(R.id.bottomSheetDialogSelectAssetType_audioTextView)
        audioTextView.typeface = UiCommon.getTypefaceNormal(context!!)

        // All three rows share one handler, and onClick tells them apart by comparing the clicked
        // view with each row.
        requireView().findViewById<TextView>(R.id.bottomSheetDialogSelectAssetType_imageTextView).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.bottomSheetDialogSelectAssetType_videoTextView).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.bottomSheetDialogSelectAssetType_audioTextView).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Starts as the image row's value, so a click from any other view also yields Type(41).
        var assetType: NoteAsset.Type = NoteAsset.Type(41)
        if (view == requireView().findViewById<TextView>(R.id.bottomSheetDialogSelectAssetType_imageTextView)) {
            assetType = NoteAsset.Type(41)
        } else if (view == requireView().findViewById<TextView>(R.id.bottomSheetDialogSelectAssetType_videoTextView)) {
            assetType = NoteAsset.Type(42)
        } else if (view == requireView().findViewById<TextView>(R.id.bottomSheetDialogSelectAssetType_audioTextView)) {
            assetType = NoteAsset.Type(43)
        }

        // With no listener the choice is dropped, but the sheet is still dismissed.
        if (mListener != null) {
            mListener?.onAssetTypeSelected(assetType)
        }
        dismiss()
    }

    // DialogSelectAssetTypeListener
    interface DialogSelectAssetTypeListener {
        fun onAssetTypeSelected(type: NoteAsset.Type)
        fun onSelectAssetTypeDialogCanceled()
    }

    /**
     * Null until setDialogSelectAssetTypeListener is called; both callbacks are skipped while it
     * is null.
     */
    private var mListener: DialogSelectAssetTypeListener? = null

    /**
     * Shared by onCancel and the hidden-state callback, so both exits send the same cancel
     * callback.
     */
    private fun proceedToExit() {
        if (mListener != null) {
            mListener?.onSelectAssetTypeDialogCanceled()
        }
    }

    /**
     * Runs when the dialog is cancelled, for example by back press or a touch outside, but not on
     * a plain dismiss() after a selection, so a selection never also reports a cancel.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        proceedToExit()
    }

    fun setDialogSelectAssetTypeListener(listener: DialogSelectAssetTypeListener) {
        mListener = listener
    }
}
