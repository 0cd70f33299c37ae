/*
 * Provides the shared full-screen dialog shell for picking one item from a vertical list.
 * Subclasses call super.onViewCreated first, which wires the back button to dismiss and sets up
 * mRecyclerView, then set the title and attach their adapter. The listener comes from the host:
 * onAttach requires the context to implement DialogSelectMenuItemListener and stores it, and
 * onDetach drops it.
 */
package com.melvivik.writer.base.view.dialog.project

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivik.writer.base.R
import com.melvivik.writer.lib.projects.model.project.PWProjectStyle
import com.melvivik.writer.lib.projects.model.project.PWProjectType

abstract class DialogSelectMenuItem : DialogFragment() {
    /**
     * Null before attach and after detach, so subclasses reach it with safe calls.
     */
    protected var mListener: DialogSelectMenuItemListener? = null
    protected var mRecyclerView: RecyclerView? = null

    fun setDialogSelectCitationStyleListener(listener: DialogSelectMenuItemListener) {
        mListener = listener
    }

    override fun onStart() {
        super.onStart()

        // dialog and its window may be null, so the full-screen size is applied only when both
        // exist.
        val window = dialog?.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run in onCreate, before the dialog is built, for the no-title style and the theme
        // to take effect.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_DefaultDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_select_menu_item, container)

        // Turns off cancelling by the back key and by outside touches, leaving the toolbar back
        // button or a subclass's selection to close the dialog.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<LinearLayout>(R.id.dialogSelectMenuItem_backButtonLinearLayout)?.setOnClickListener {
            dismiss()
        }

        mRecyclerView = view.findViewById(R.id.dialogSelectMenuItem_recyclerView)
        // A vertical, non-reversed list fills the recycler view from the top.
        mRecyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is DialogSelectMenuItemListener) {
            mListener = context
        } else {
            // Thrown while attaching, so a host that lacks the interface fails as soon as the
            // dialog is shown.
            throw RuntimeException(context.toString() + " must implement DialogSelectMenuItemListener")
        }
    }


    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    /**
     * Shared by the menus that extend this class; DialogSelectCitationStyle calls
     * onCitationStyleSelected.
     */
    interface DialogSelectMenuItemListener {
        fun onProjectTypeSelected(typeNameSelected: String, typeSelected: PWProjectType)
        fun onCitationStyleSelected(styleNameSelected: String, styleSelected: PWProjectStyle)
    }

    /*
        Protected
     */
    protected fun setTitle(title: String) {
        // view!! means this works only once onCreateView has returned a view, such as from
        // onViewCreated after the super call.
        view!!.findViewById<TextView>(R.id.dialogSelectMenuItem_toolBarTitleTextView).text = title
    }

    protected fun setContentDescriptionForBackButton(contentDescription: String) {
        view!!.findViewById<LinearLayout>(R.id.dialogSelectMenuItem_backButtonLinearLayout).contentDescription = contentDescription
    }
}
