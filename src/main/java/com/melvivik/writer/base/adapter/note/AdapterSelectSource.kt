/*
 * Lists citation sources, rendering each citation string as HTML, and passes the tapped source to
 * the listener. Rows are inflated in onCreateViewHolder and filled by the holder's bind.
 * clearSourcesList swaps in an empty list, after which getItemCount returns zero and the view
 * shows no rows.
 */
package com.melvivik.writer.base.adapter.note

import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melvivik.writer.base.R
import com.melvivik.writer.lib.projects.model.citation.PWCitationBase

class AdapterSelectSource(private var sources: List<PWCitationBase>, private val listener: (PWCitationBase) -> Unit) :
    RecyclerView.Adapter<AdapterSelectSource.SourceViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SourceViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.dialog_select_source_recycler_view_item, parent, false)
        return SourceViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SourceViewHolder, position: Int) {
        val source = sources[position]
        holder.bind(source, listener)
    }

    fun clearSourcesList() {
        // The field is pointed at a new empty list, so the list object the caller passed in is not
        // modified.
        sources = ArrayList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = sources.size

    class SourceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(source: PWCitationBase, listener: (PWCitationBase) -> Unit) = with(itemView) {

            val textViewDetails = findViewById<TextView>(R.id.dialogSelectSource_TextView)
            val citation = source.citation

            // The Html.fromHtml overload that takes flags exists only from API 24 (N); older
            // devices fall back to the one-argument form, whose behaviour FROM_HTML_MODE_LEGACY
            // matches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textViewDetails.text = Html.fromHtml(citation, Html.FROM_HTML_MODE_LEGACY)
            } else {
                textViewDetails.text = Html.fromHtml(citation)
            }

            // The click listener is replaced on every bind, so a recycled row always reports its
            // current source.
            setOnClickListener { listener(source) }
        }
    }
}
