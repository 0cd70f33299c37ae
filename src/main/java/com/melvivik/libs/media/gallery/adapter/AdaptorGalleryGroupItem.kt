/*
 * Shows gallery items in a RecyclerView, filling each row with the item's name, readable size and
 * date taken, a background colour chosen by whether the item is enabled, and a preview image.
 * onCreateViewHolder inflates the row layout, and onBindViewHolder hands the item at that position
 * and the shared click callback to the holder's bind. The preview depends on the item's type code:
 * a fixed icon, a cached or background-loaded video thumbnail, or a Glide load of the file itself.
 * Thumbnails from LoadItemThumbnails are written back onto the GalleryItem, so later binds of the
 * same item reuse them instead of loading again.
 */
package com.melvivik.libs.media.gallery.adapter

import android.content.res.Resources
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.os.AsyncTask
import android.os.Build
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.melvivik.libs.media.gallery.R
import com.melvivik.libs.media.gallery.model.GalleryItem
import com.melvivik.libs.media.gallery.util.ui.UiMCommon

import kotlinx.android.synthetic.main.fragment_gallery_group_item.view.*

import java.io.File

class AdaptorGalleryGroupItem(private var galleryItems: List<GalleryItem>, private val listener:(GalleryItem) -> Unit)
    : RecyclerView.Adapter<AdaptorGalleryGroupItem.GalleryGroupViewHolder>(){
    
    override fun onBindViewHolder(holder: GalleryGroupViewHolder, position: Int) {
        // The position indexes galleryItems directly, and getItemCount reports the same list's
        // size, so the two stay in step.
        holder.bind(galleryItems[position], listener)
    }
    
    override fun getItemCount(): Int {
        return galleryItems.count()
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryGroupViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // still applies its layout params.
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.fragment_gallery_group_item, parent, false)
        return GalleryGroupViewHolder(inflatedView)
    }
    
    class GalleryGroupViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
    
        fun bind(galleryItem: GalleryItem, listener: (GalleryItem) -> Unit){
            itemView.fragmentGalleryGroupItem_itemNameTextView.text = galleryItem.itemName
            itemView.fragmentGalleryGroupItem_fileSizeTextView.text = UiMCommon.readableFileSize(galleryItem.itemSize.toLong())
    
            // Both branches set a colour, so a recycled row never keeps the previous item's
            // background.
            if(galleryItem.isEnabled)
                setItemBackgroundColor(itemView.fragmentGalleryGroupItem_linearLayout, itemView.resources, R.color.colorWhite)
            else
                setItemBackgroundColor(itemView.fragmentGalleryGroupItem_linearLayout, itemView.resources, R.color.colorItemDisabled)
            
            itemView.fragmentGalleryGroupItem_dateTakenTextView.text = UiMCommon.getDate(galleryItem.dateTaken)
            
            // gallery type codes: 41 photo, 42 video, 43 audio
            itemView.fragmentGalleryGroupItem_imageView.tag = null
            // Clearing the tag and any pending Glide request first stops a recycled view from
            // accepting a late image meant for the item it showed before.
            Glide.with(itemView.context).clear(itemView.fragmentGalleryGroupItem_imageView)
            when{
                galleryItem.galleryType.type == 43 -> {
                    itemView.fragmentGalleryGroupItem_imageView.setImageResource(R.drawable.icon_audio)
                    // CENTER_INSIDE keeps the whole icon visible rather than cropping it like the
                    // thumbnails.
                    itemView.fragmentGalleryGroupItem_imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                }
                galleryItem.galleryType.type == 42 -> {
                    // thumbnailImage acts as a cache on the item, so once it is set a rebind shows
                    // it without starting another task.
                    if(galleryItem.thumbnailImage != null){
                        itemView.fragmentGalleryGroupItem_imageView.setImageBitmap(galleryItem.thumbnailImage)
                        itemView.fragmentGalleryGroupItem_imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    } else {
                        // tag the view so a recycled holder ignores a thumbnail meant for another item
                        itemView.fragmentGalleryGroupItem_imageView.tag = galleryItem.itemId
                        // The callback runs on the main thread and gets back the itemId. If this
                        // holder has since been bound to another item, the tag holds that item's
                        // id instead. The bitmap is then dropped and is not cached either, because
                        // the cache write sits inside the check.
                        LoadItemThumbnails(galleryItem){ thumbnail, itemId ->
                            if(itemView.fragmentGalleryGroupItem_imageView.tag == itemId){
                                galleryItem.thumbnailImage = thumbnail
                                itemView.fragmentGalleryGroupItem_imageView.setImageBitmap(thumbnail)
                                itemView.fragmentGalleryGroupItem_imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                            }
                        }.execute()
                    }
                }
                else -> {
                    itemView.fragmentGalleryGroupItem_imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    // Every other type code loads the file at itemPath through Glide, which sizes
                    // and crops it into the view.
                    Glide.with(itemView.context).load(File(galleryItem.itemPath)).into(itemView.fragmentGalleryGroupItem_imageView)
                }
            }
            
            // The listener is replaced on each bind, so a click reports the item the row shows
            // now.
            itemView.setOnClickListener { listener(galleryItem) }
        }
        
        private fun setItemBackgroundColor(linearLayout: LinearLayout, resources: Resources, colorResId: Int){
            when{
                // getColor with a Theme argument exists from API 23, so older devices use the
                // one-argument form.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> linearLayout.setBackgroundColor(resources.getColor(colorResId, null))
                else -> linearLayout.setBackgroundColor(resources.getColor(colorResId))
            }
        }
    }
    
    /**
     * doInBackground runs off the main thread and onPostExecute runs on it, so the listener may
     * touch views.
     */
    class LoadItemThumbnails(private var galleryItem: GalleryItem, private val listener: (Bitmap, String) -> Unit): AsyncTask<Void, Void, Bitmap?>(){
        override fun doInBackground(vararg args: Void?): Bitmap? {
            return when {
                galleryItem.galleryType.type == 41 -> UiMCommon.getScaledImage(galleryItem.itemPath)
                // MINI_KIND asks for a small video thumbnail. Any type besides 41 and 42 yields
                // null.
                galleryItem.galleryType.type == 42 -> ThumbnailUtils.createVideoThumbnail(galleryItem.itemPath, MediaStore.Video.Thumbnails.MINI_KIND)
                else -> null
            }
        }
    
        override fun onPostExecute(itemThumbnail: Bitmap?) {
            super.onPostExecute(itemThumbnail)
            // A null result, from an unhandled type or a failed decode, skips the listener, so the
            // view keeps whatever it showed.
            itemThumbnail?.let { listener.invoke(it, galleryItem.itemId) }
        }
    }
}
