/*
 * Presents a full-screen list of citation styles and reports the tapped one to a listener. The
 * companion keeps two pieces of process-wide state: a list built once that pairs display names
 * from a string resource with PWProjectStyle values, and the current selection, which show stores
 * before creating the dialog. onViewCreated reads that selection and the cached list, hides three
 * styles, and hands both to the adapter. A tap calls the listener, clears the selection and
 * dismisses. getCitationName uses the same cached list to turn a style into its display name.
 */
package com.melvivik.writer.base.view.dialog.project

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivik.writer.base.R
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.lib.projects.model.project.PWProjectStyle

class DialogSelectCitationStyle : DialogSelectMenuItem() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(getString(R.string.dialogSelectCitationStyle_titleText))
        setContentDescriptionForBackButton(getString(R.string.dialogSelectCitationStyle_contentDescriptionBackButton))

        // activity!! requires the fragment to be attached; the list comes from the companion
        // cache, so the names come from the resources of whichever context built it first.
        val citationList = getCitationList(activity!!)
        val citationListFiltered =
            citationList.filter {
                // Names are compared, not enum values. APA, CHICAGO_TURABIAN and HARVARD stay in
                // the cached list so getCitationName can still name them, but they cannot be
                // picked here, leaving 7 of the 10 entries.
                it.citationStyle.name != PWProjectStyle.APA.name
                        && it.citationStyle.name != PWProjectStyle.CHICAGO_TURABIAN.name
                        && it.citationStyle.name != PWProjectStyle.HARVARD.name
            }

        // The adapter copies the selection's value now, so later changes to the companion field do
        // not move the check mark in this list.
        val adapter = AdapterCitationStyleList(selectedCitationStyle, citationListFiltered) {
            Log.d(
                TAG,
                "Selected Citation Name: ${it.citationName}, Style: ${it.citationStyle}"
            )
            // mListener is null once detached; then the choice is only logged.
            mListener?.onCitationStyleSelected(it.citationName, it.citationStyle)

            //Reset remaining state to clean up
            selectedCitationStyle = null

            dismiss()
        }

        mRecyclerView?.adapter = adapter
    }

    override fun onResume() {
        super.onResume()

        // Fires a screen view on every resume, so returning to the dialog counts again; context!!
        // and activity!! hold while the fragment is resumed.
        EventLogger
            .getInstance(context!!)
            .pushScreenViewEvent(
                activity!!,
                TAG,
                "Projects: Citation Style"
            )
    }

    /**
     * Clearing here also covers the toolbar back button, which calls dismiss in the base class,
     * not only a selection.
     */
    override fun dismiss() {

        //Reset remaining state to clean up
        selectedCitationStyle = null

        super.dismiss()
    }

    /**
     * Binds each CitationStyle to a row of the shared menu item layout; the selection passed in is
     * not changed afterwards, so the check mark stays where it was when the list was built.
     */
    private class AdapterCitationStyleList(
        private var selectedCitationStyle: PWProjectStyle?,
        private var citationStyleList: List<CitationStyle>,
        private val listener: (CitationStyle) -> Unit
    ) : RecyclerView.Adapter<AdapterCitationStyleList.CitationStyleListHolder>() {
        class CitationStyleListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bind(selectedCitationStyle: PWProjectStyle?, citationStyle: CitationStyle, listener: (CitationStyle) -> Unit) {
                itemView.findViewById<TextView>(R.id.dialogSelectMenuItem_textView).text = citationStyle.citationName

                // A null selection matches no row. INVISIBLE rather than GONE keeps the icon's
                // space, so every row's text lines up.
                if (selectedCitationStyle == citationStyle.citationStyle) {
                    itemView.findViewById<ImageView>(R.id.dialogSelectMenuItem_imageView).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.dialogSelectMenuItem_imageView).visibility = View.INVISIBLE
                }

                // A new click listener replaces the old one on each bind, so a recycled row
                // reports the style it now shows.
                itemView.setOnClickListener {
                    listener(citationStyle)
                }
            }
        }

        override fun onBindViewHolder(holder: CitationStyleListHolder, position: Int) {
            holder.bind(selectedCitationStyle, citationStyleList[position], listener)
        }

        override fun getItemCount(): Int {
            return citationStyleList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CitationStyleListHolder {
            // attachToRoot is false because RecyclerView adds the row to itself.
            val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.dialog_select_menu_recycler_view_item, parent, false)
            return CitationStyleListHolder(inflatedView)
        }
    }

    /**
     * Pairs a display name from the string array with the style it stands for.
     */
    private data class CitationStyle(val citationName: String, val citationStyle: PWProjectStyle)

    companion object {
        private val TAG = DialogSelectCitationStyle::class.java.simpleName

        /**
         * Built on first use by getCitationList, then kept for the life of the process.
         */
        private var citationStyleList: List<CitationStyle>? = null
        /**
         * Set by show before the dialog exists and read in onViewCreated, since the new fragment
         * receives no arguments carrying it; cleared on selection and on dismiss.
         */
        private var selectedCitationStyle: PWProjectStyle? = null

        /*
            Public
         */
        fun show(supportFragmentManager: FragmentManager, listener: DialogSelectMenuItem.DialogSelectMenuItemListener, selectedProjectStyle: PWProjectStyle? = null) {
            //Pass the current selection to the new dialog through static state
            selectedCitationStyle = selectedProjectStyle

            val dialog = DialogSelectCitationStyle()
            // The listener set here is replaced in onAttach by the host context, which must itself
            // implement the listener interface.
            dialog.setDialogSelectCitationStyleListener(listener)
            dialog.show(supportFragmentManager, TAG)
        }

        fun getCitationName(context: Context, citationStyle: PWProjectStyle): String {
            val citationName = getCitationList(context).find {
                it.citationStyle == citationStyle
            }

            // A style absent from the list falls back to the string resource
            // dialogSelectCitationStyle_mlaEightText instead of returning null.
            return if (citationName != null) {
                citationName.citationName
            } else {
                context.getString(R.string.dialogSelectCitationStyle_mlaEightText)
            }

        }

        /*
            Private
         */
        private fun getCitationList(context: Context): List<CitationStyle> {
            if (citationStyleList == null) {
                citationStyleList = generateCitationStyleList(context)
            }

            // The cast cannot fail, because the field was filled just above if it was null.
            return citationStyleList as List<CitationStyle>
        }

        private fun generateCitationStyleList(context: Context): List<CitationStyle> {
            val resultList = mutableListOf<CitationStyle>()

            val stringArray = context.resources.getStringArray(R.array.array_projectCitationStyle)
            // Order matters: entry i of the string array is paired with entry i here, so the
            // resource must list names in this same order, e.g. index 0 names MLA_8 and index 2
            // names APA_7.
            val projectStyleArray = arrayOf(PWProjectStyle.MLA_8,
                PWProjectStyle.APA,
                PWProjectStyle.APA_7,
                PWProjectStyle.CHICAGO_TURABIAN,
                PWProjectStyle.AMERICAN_SOCIOLOGICAL_ASSOCIATION,
                PWProjectStyle.HARVARD,
                PWProjectStyle.AMERICAN_CHEMICAL_SOCIETY,
                PWProjectStyle.CHICAGO_AUTHOR_DATE,
                PWProjectStyle.COUNCIL_OF_SCIENCE_EDITORS,
                PWProjectStyle.AMERICAN_MEDICAL_ASSOCIATION)

            // The loop runs over the string array's length, so the resource must hold no more than
            // these 10 items.
            for (i in stringArray.indices) {
                resultList.add(CitationStyle(stringArray[i], projectStyleArray[i]))
            }

            return resultList
        }
    }
}
