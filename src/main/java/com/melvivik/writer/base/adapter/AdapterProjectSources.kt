/*
 * Wraps each citation in a ProjectSource carrying a selection flag and shows them as rows of
 * rendered HTML. Tapping a row flips its flag, records its position in a shared index, tells the
 * listener and rebinds every row. While rebinding, updateSourceSelection shows the selected or
 * default icon layout, and only the row matching the recorded index plays a flip animation, after
 * which the index goes back to -1. Each bind also sends the listener the current selected count
 * and list.
 */
package com.melvivik.writer.base.adapter

import android.content.Context
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.ui.FlipAnimator
import com.melvivik.writer.lib.projects.model.citation.PWCitationBase

class AdapterProjectSources(citationList: List<PWCitationBase>, listener: AdapterProjectSourcesListener) : RecyclerView.Adapter<AdapterProjectSources.SourceListViewHolder>()
{
    companion object {

         /**
          * A value of -1 means no flip is waiting. A click sets it, and the next bind of that
          * position uses it up. It lives in the companion, so every adapter instance and the
          * nested holder share it.
          */
         private var currentSelectedIndex = -1

    }

    private var mContext: Context? = null
    private var mListener: AdapterProjectSourcesListener? = listener
    /**
     * Built once from the constructor list, and every wrapper starts unselected.
     */
    private var mSourcesList: MutableList<ProjectSource> = getProjectSourcesList(citationList)

    private fun getProjectSourcesList(citationList: List<PWCitationBase>): MutableList<ProjectSource>
    {
        return citationList.map { ProjectSource(it) }.toMutableList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SourceListViewHolder
    {
        // The flip animation reads this context with !!, so icon updates depend on at least one
        // holder having been created.
        this.mContext = parent.getContext()

        val view = LayoutInflater.from(mContext)
                .inflate(R.layout.sources_recycleview_item, parent, false)

        return SourceListViewHolder(view)
    }

    override fun onBindViewHolder(holder: SourceListViewHolder, position: Int)
    {
        holder.bind(mSourcesList[position])
        {
            mListener?.onItemClicked(it.source, it.isSelected)
            // Rebinding every row refreshes both the tapped row's icon and the selection report.
            notifyDataSetChanged()
        }

        // Runs after bind, which leaves the icons alone. Recycled views may hold another row's
        // icon state, so both layouts are set again here.
        updateSourceSelection(holder, position)

        val selectedSources = getSelectedSources()
        // Runs once per bound row, so five visible rows give five identical calls on each refresh.
        mListener?.onSelectedItems(selectedSources.size, selectedSources)
    }

    fun clearSourcesList()
    {
        // Swaps in a fresh empty list, so getSelectedSources then returns an empty list.
        mSourcesList = mutableListOf()
        notifyDataSetChanged()
    }

    fun resetSelectedSources()
    {
        mSourcesList.filter { it.isSelected }.forEach { it.isSelected = false }
        notifyDataSetChanged()
    }

    fun getSelectedSources(): MutableList<PWCitationBase>
    {
        return mSourcesList.filter { it.isSelected }.map { it.source }.toMutableList()
    }

    fun setSelectedSources(selectedCitationList: ArrayList<PWCitationBase>?)
    {
        // Matching is by id, so one citation selects every wrapper with that id. Rows that are
        // already selected stay selected. A null list changes nothing but still triggers a
        // refresh.
        selectedCitationList?.forEach { source ->
            mSourcesList.filter { it.source.id == source.id }.forEach { it.isSelected = true }
        }

        notifyDataSetChanged()
    }

    private fun updateSourceSelection(holder: SourceListViewHolder, position: Int)
    {
        // Example: row 2 is tapped while unselected, so it becomes selected and the index becomes
        // 2. Its bind shows the selected layout and then flips it with true.
        if (mSourcesList[position].isSelected)
        {
            holder.itemView.findViewById<RelativeLayout>(R.id.fragmentSources_ItemIconDefaultLayout).visibility = View.GONE
            resetIconYAxis(holder.itemView.findViewById<RelativeLayout>(R.id.fragmentSources_ItemIconSelectedLayout))
            holder.itemView.findViewById<RelativeLayout>(R.id.fragmentSources_ItemIconSelectedLayout).visibility = View.VISIBLE
            holder.itemView.findViewById<RelativeLayout>(R.id.fragmentSources_ItemIconSelectedLayout).alpha = 1.0f

            // Only the row that was just tapped animates. Other selected rows appear without a
            // flip.
            if (currentSelectedIndex == position)
            {
                FlipAnimator.flipView(this.mContext!!, holder.itemView.findViewById<RelativeLayout>(R.id.fragmentSources_ItemIconSelectedLayout),
                        holder.itemView.findViewById<RelativeLayout>(R.id.fragmentSources_ItemIconDefaultLayout), true)

                resetCurrentIndex()
            }
        }
        else
        {
            holder.itemView.findViewById<RelativeLayout>(R.id.fragmentSources_ItemIconSelectedLayout).visibility = View.GONE
            resetIconYAxis(holder.itemView.findViewById<RelativeLayout>(R.id.fragmentSources_ItemIconDefaultLayout))
            holder.itemView.findViewById<RelativeLayout>(R.id.fragmentSources_ItemIconDefaultLayout).visibility = View.VISIBLE
            holder.itemView.findViewById<RelativeLayout>(R.id.fragmentSources_ItemIconDefaultLayout).alpha = 1.0f

            if (currentSelectedIndex == position)
            {
                FlipAnimator.flipView(this.mContext!!, holder.itemView.findViewById<RelativeLayout>(R.id.fragmentSources_ItemIconSelectedLayout),
                        holder.itemView.findViewById<RelativeLayout>(R.id.fragmentSources_ItemIconDefaultLayout), false)

                resetCurrentIndex()
            }
        }
    }

    private fun resetIconYAxis(view: View)
    {
        // A finished flip can leave rotationY non-zero on a recycled view. Setting it back to 0
        // keeps the static icon facing forward.
        if (view.rotationY != 0f)
            view.rotationY = 0f
    }

    private fun resetCurrentIndex()
    {
        currentSelectedIndex = -1
    }

    override fun getItemCount() = mSourcesList.size

    class SourceListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        fun bind(projectSource: ProjectSource, listener: (ProjectSource) -> Unit) = with(itemView)
        {
            val textViewDetails = findViewById<TextView>(R.id.fragmentSourceDetailsTextView)
            val citation = projectSource.source.citation

            // The two-argument fromHtml exists only from API 24, so older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= 24)
                textViewDetails.text = Html.fromHtml(citation, 0)
            else
                textViewDetails.text = Html.fromHtml(citation)

            setOnClickListener {
                // The position is read when the click happens, not when the row is bound, so it
                // matches the row's current place.
                currentSelectedIndex = adapterPosition
                projectSource.isSelected = !projectSource.isSelected
                listener(projectSource)
            }
        }
    }

    interface AdapterProjectSourcesListener {
        fun onItemClicked(source: PWCitationBase, isSelected: Boolean)
        fun onSelectedItems(itemCount: Int, selectedSourceList: MutableList<PWCitationBase>)
    }

    /**
     * Only source is a constructor property, so the generated equals, hashCode and copy ignore
     * isSelected.
     */
    data class ProjectSource(var source: PWCitationBase) : Parcelable
    {
        var isSelected: Boolean = false

        constructor(parcel: Parcel) : this(
                parcel.readParcelable<PWCitationBase>(PWCitationBase::class.java.classLoader) as PWCitationBase
        ) {
            // Must read in the same order writeToParcel writes: the source first, then the flag
            // byte.
            isSelected = parcel.readByte() != 0.toByte()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(source, flags)
            parcel.writeByte(if (isSelected) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ProjectSource> {
            override fun createFromParcel(parcel: Parcel): ProjectSource {
                return ProjectSource(parcel)
            }

            override fun newArray(size: Int): Array<ProjectSource?> {
                return arrayOfNulls(size)
            }
        }
    }
}
