/*
 * Lists gallery groups in a RecyclerView, each row showing only the group's name. Tapping a row
 * passes that GalleryGroup to the listener given to the constructor. onCreateViewHolder inflates
 * the row layout, and onBindViewHolder hands the group at that position and the shared listener to
 * bind.
 */
package com.melvivik.libs.media.gallery.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvivik.libs.media.gallery.R
import com.melvivik.libs.media.gallery.model.GalleryGroup

import kotlinx.android.synthetic.main.fragment_gallery_home_item.view.*

class AdaptorGalleryHome(private var galleryGroups: List<GalleryGroup>, private val listener:(GalleryGroup) -> Unit)
    : RecyclerView.Adapter<AdaptorGalleryHome.GalleryHomeViewHolder>(){
    
    override fun onBindViewHolder(holder: GalleryHomeViewHolder, position: Int) {
        holder.bind(galleryGroups[position], listener)
    }
    
    override fun getItemCount(): Int {
        return galleryGroups.count()
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryHomeViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.fragment_gallery_home_item, parent, false)
        return GalleryHomeViewHolder(inflatedView)
    }
    
    class GalleryHomeViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun bind(galleryGroup: GalleryGroup, listener: (GalleryGroup) -> Unit){
            itemView.fragmentGalleryGroupItem_groupNameTextView.text = galleryGroup.groupName
            // The click listener is replaced on every bind, so a recycled row reports the group it
            // currently shows.
            itemView.setOnClickListener { listener(galleryGroup) }
        }
    }
}
