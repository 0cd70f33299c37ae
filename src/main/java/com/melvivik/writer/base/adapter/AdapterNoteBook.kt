/*
 * Lists notebook notes in a RecyclerView, one row per note: a plain note or a group that holds
 * child notes. The adapter owns the note list and creates one NotesViewHolder per row. On each
 * bind it passes the note and the click callback to bind(). bind() first hides and clears every
 * optional view, because holders are reused across positions. It then fills the row by note type
 * and builds the row's accessibility text as it goes. clearAdapter() swaps in an empty list and
 * redraws, so the list shows no rows.
 */
package com.melvivik.writer.base.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.HtmlViewer
import com.melvivik.writer.lib.projects.model.notes.PWNote

/** AdapterNoteBook
 * This is a recycler view adapter class for creating notes list in notebook.
 *
 * @param notes -> list of notes
 * @param listener -> click listener for note clicking
 *
 * */
class AdapterNoteBook(
    private var notes: List<PWNote>,
    private val listener: (PWNote) -> Unit
) :
    RecyclerView.Adapter<AdapterNoteBook.NotesViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotesViewHolder {
        // attachToRoot is false because RecyclerView attaches each item view itself; attaching
        // here as well would add the view to the parent twice.
        val root = LayoutInflater.from(parent.context).inflate(R.layout.notebook_item, parent, false)

        return NotesViewHolder(root, parent.context)
    }

    /**
     * Called for every position scrolled into view, including recycled holders. bind() must
     * therefore overwrite or reset all state that an earlier note may have left on the row.
     */
    override fun onBindViewHolder(holder: NotesViewHolder, position: Int) {
        holder.bind(notes[position], listener)
    }

    /**
     * Counts only the current list, so after clearAdapter() this returns 0.
     */
    override fun getItemCount() = notes.size


    /**
     * Removes List from Adapter
     */
    fun clearAdapter() {
        // A new empty list replaces the reference and the old list is left untouched. With zero
        // items, getItemCount() makes the RecyclerView drop every row on the next layout.
        this.notes = ArrayList()
        // A full refresh is needed because the adapter does not track which positions were
        // removed.
        notifyDataSetChanged()
    }

    class NotesViewHolder(itemView: View, private var context: Context?) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Fills one row from noteItem. The order of steps matters: the resets first, then the type
         * branch, and the accessibility text and click listener last. Both of the last two use
         * values gathered along the way. For a group, notes must be non-null and non-empty,
         * because the first child's colour is read without a check.
         */
        fun bind(noteItem: PWNote, listener: (PWNote) -> Unit) {

            // Collects the spoken description piece by piece. For a plain note the title part
            // replaces it, and asset or description parts are added after it with a leading space.
            var contentDescription = ""     // accessibility description
            // These resets undo what a previously bound note may have shown on this recycled row.
            // Without them a stale count, thumbnail, media row or description would appear on the
            // wrong note.
            itemView.findViewById<TextView>(R.id.fragmentNotebookItem_count).visibility =
                View.GONE
            itemView.findViewById<ImageView>(R.id.fragmentNotebookItem_attachmentImageView).visibility =
                View.GONE
            itemView.findViewById<ImageView>(R.id.fragmentNotebookItem_assetImageView).visibility =
                View.GONE
            itemView.findViewById<LinearLayout>(R.id.fragmentNoteViewItem_assetLinearLayout).visibility =
                View.GONE
            itemView.findViewById<TextView>(R.id.fragmentNotebookItem_description).visibility =
                View.GONE

            // Clearing the description matters for groups, where a child's text is written only
            // while this view is still empty.
            itemView.findViewById<TextView>(R.id.fragmentNotebookItem_description).text = ""
            itemView.findViewById<TextView>(R.id.fragmentNotebookItem_title).text = ""
            // Any other type keeps only the resets above, so the row shows no title and no
            // content. Its accessibility text is empty.
            when (noteItem.getNoteType()) {
                PWNote.NoteType.NOTE_TYPE_NOTE -> {

                    // title
                    if (noteItem.noteTitle.isNotEmpty()) {
                        itemView.findViewById<TextView>(R.id.fragmentNotebookItem_title).text =
                            noteItem.noteTitle
                        // The resource string is used as a format pattern with the title
                        // substituted. This assignment overwrites, not appends, so it must come
                        // before any asset or description parts.
                        contentDescription = String.format(
                            itemView.context.getString(R.string.fragmentNotes_ContentDescriptionTitleText),
                            noteItem.noteTitle
                        )
                    }

                    //color
                    itemView.findViewById<View>(R.id.fragmentNotebookItem_noteColor).setBackgroundColor(
                        noteItem.getNoteColorInt()
                    )
                    //assets
                    if (noteItem.hasAssets) {
                        // The attachment icon follows the hasAssets flag alone, whether or not the
                        // assets list holds an entry of a known type.
                        itemView.findViewById<ImageView>(R.id.fragmentNotebookItem_attachmentImageView).visibility =
                            View.VISIBLE
                    }
                    // Once the assets list is non-empty, the description branch is skipped, even
                    // when no asset turns out to match a known type or hasAssets is false.
                    if (noteItem.assets != null && noteItem.assets!!.isNotEmpty()) {
                        if (noteItem.hasAssets && noteItem.assets!!.isNotEmpty()) {
                            for (asset in noteItem.assets!!) {
                                // The asset's stored type is mapped to a type value. The code
                                // treats 41 as image, 42 as video and 43 as audio. Any other value
                                // falls through, and the loop moves on to the next asset.
                                val assetType = BlCommon.getNoteAssetType(asset.assetType)
                                if (assetType.type == 41) {            // image
                                    itemView.findViewById<ImageView>(R.id.fragmentNotebookItem_assetImageView).visibility =
                                        View.VISIBLE
                                    // Glide loads the image from the asset URL into the thumbnail
                                    // view, tied to the item view's context.
                                    Glide.with(itemView.context)
                                        .load(Uri.parse(asset.assetUrl))                // image url
                                        .into(itemView.findViewById(R.id.fragmentNotebookItem_assetImageView))
                                    contentDescription += " ${itemView.context.getString(R.string.fragmentNotes_ContentDescriptionImageThumbnailDescriptionText)}"
                                    // Only the first asset of a known type is shown. For example,
                                    // with assets of types 99, 43 and 41, the audio row is shown
                                    // and the image is never reached.
                                    break
                                } else if (assetType.type == 42) {     // video
                                    itemView.findViewById<LinearLayout>(R.id.fragmentNoteViewItem_assetLinearLayout).visibility =
                                        View.VISIBLE
                                    itemView.findViewById<ImageView>(R.id.fragmentNotebookItem_assetAVImageView)
                                        .setImageResource(R.drawable.icon_video_notes)
                                    itemView.findViewById<TextView>(R.id.fragmentNoteViewItem_assetAVTextView).text =
                                        itemView.context.getText(R.string.fragmentGroupNotes_VideoDefaultText)
                                    itemView.findViewById<ImageView>(R.id.fragmentNotebookItem_assetAVImageView).scaleType =
                                        ImageView.ScaleType.CENTER_INSIDE
                                    contentDescription += " ${itemView.context.getString(R.string.fragmentNotes_ContentDescriptionVideoAttachmentText)}"

                                    break
                                } else if (assetType.type == 43) {     // audio
                                    itemView.findViewById<LinearLayout>(R.id.fragmentNoteViewItem_assetLinearLayout).visibility =
                                        View.VISIBLE
                                    itemView.findViewById<ImageView>(R.id.fragmentNotebookItem_assetAVImageView)
                                        .setImageResource(R.drawable.icon_audio_notes)
                                    itemView.findViewById<TextView>(R.id.fragmentNoteViewItem_assetAVTextView).text =
                                        itemView.context.getText(R.string.fragmentGroupNotes_AudioDefaultText)
                                    itemView.findViewById<ImageView>(R.id.fragmentNotebookItem_assetAVImageView).scaleType =
                                        ImageView.ScaleType.CENTER_INSIDE
                                    contentDescription += " ${itemView.context.getString(R.string.fragmentNotes_ContentDescriptionAudioAttachmentText)}"
                                    break
                                }
                            }
                        }
                    } else if (!noteItem.noteDescription.isNullOrEmpty()) {
                        // description
                        itemView.findViewById<TextView>(R.id.fragmentNotebookItem_description).visibility =
                            View.VISIBLE
                        // HtmlViewer fills the description view from the note's description, which
                        // may hold markup.
                        HtmlViewer.setTextOfATextView(
                            itemView.findViewById(R.id.fragmentNotebookItem_description),
                            noteItem.noteDescription
                        )
                        // This adds a note to the accessibility text that only a description is
                        // present, after any title part.
                        contentDescription += " ${itemView.context.getString(R.string.fragmentNotes_ContentDescriptionOnlyDescriptionAvailableText)}"
                    }
                }

                // A group shows its own title, a count of its children, and the colour and content
                // drawn from its children.
                PWNote.NoteType.NOTE_TYPE_GROUP -> {
                    //title
                    val contentDescriptionTitle =
                        if (noteItem.noteTitle.isNotEmpty()) {
                            // The title part starts with a space so it joins cleanly with the
                            // count that follows. An empty title leaves an empty part.
                            itemView.findViewById<TextView>(R.id.fragmentNotebookItem_title).text =
                                noteItem.noteTitle
                            " ${
                                String.format(
                                    itemView.context.getString(R.string.fragmentGroupNotes_ContentDescriptionTitleText),
                                    noteItem.noteTitle
                                )
                            }"
                        } else {
                            ""
                        }
                    //color
                    itemView.findViewById<View>(R.id.fragmentNotebookItem_noteColor).setBackgroundColor(
                        noteItem.notes!![0].getNoteColorInt()
                    )
                    //count
                    itemView.findViewById<TextView>(R.id.fragmentNotebookItem_count).visibility =
                        View.VISIBLE
                    val count = noteItem.notes!!.size
                    // For example, a group titled "Trip" with 7 children gives the formatted
                    // title, then 7, then the count text. Without a title the string starts with a
                    // space before the 7.
                    contentDescription = "${contentDescriptionTitle} $count ${
                        itemView.context.getText(
                            R.string.fragmentGroupNotes_noteCountMoreText
                        )
                    }"
                    // For example, 7 shows "7" and 150 shows the resource text instead of a
                    // number, which keeps the badge short.
                    if (count < 100) {
                        itemView.findViewById<TextView>(R.id.fragmentNotebookItem_count).text =
                            count.toString()
                    } else {
                        itemView.findViewById<TextView>(R.id.fragmentNotebookItem_count).text =
                            itemView.context.getText(R.string.fragmentNotes_noteCountMoreText)
                    }
                    // The badge uses the first child's colour, the same as the colour strip.
                    itemView.findViewById<TextView>(R.id.fragmentNotebookItem_count)
                        .setBackgroundColor(noteItem.notes!![0].getNoteColorInt())
                    // assets image and text
                    for (note in noteItem.notes!!){
                        // The attachment icon appears if any child has the hasAssets flag set. The
                        // loop stops at the first such child.
                        if(note.hasAssets){
                            itemView.findViewById<ImageView>(R.id.fragmentNotebookItem_attachmentImageView).visibility =
                                View.VISIBLE
                            break
                        }
                    }
                    // a note whose assets have no known type is skipped and the next note is checked
                    notesLoop@ for (note in noteItem.notes!!) {
                        // Children are checked in list order. The first child with an asset of a
                        // known type supplies the preview and ends both loops.
                        if (note.hasAssets && !note.assets.isNullOrEmpty()) {
                            // Any child with assets hides the description, even one shown by an
                            // earlier child. For example, if child 1 has only text and child 2 has
                            // an image, the image shows and the text view is hidden.
                            itemView.findViewById<TextView>(R.id.fragmentNotebookItem_description).visibility =
                                View.GONE
                            for (asset in note.assets!!) {
                                val assetType = BlCommon.getNoteAssetType(asset.assetType)
                                // This part is added once per asset inspected, before the type
                                // check. Several unknown-type assets therefore add several copies
                                // of it.
                                contentDescription += " ${itemView.context.getString(R.string.fragmentGroupNotes_ContentDescriptionAttachmentAvailableText)}"
                                if (assetType.type == 41) {            // image
                                    itemView.findViewById<ImageView>(R.id.fragmentNotebookItem_assetImageView).visibility =
                                        View.VISIBLE
                                    Glide.with(itemView.context)
                                        .load(Uri.parse(asset.assetUrl))
                                        .into(itemView.findViewById(R.id.fragmentNotebookItem_assetImageView))

                                    // The labelled break leaves the outer notes loop too, so later
                                    // children cannot replace this preview.
                                    break@notesLoop
                                } else if (assetType.type == 42) {     // video
                                    itemView.findViewById<LinearLayout>(R.id.fragmentNoteViewItem_assetLinearLayout).visibility =
                                        View.VISIBLE
                                    itemView.findViewById<ImageView>(R.id.fragmentNotebookItem_assetAVImageView)
                                        .setImageResource(R.drawable.icon_video_notes)
                                    itemView.findViewById<TextView>(R.id.fragmentNoteViewItem_assetAVTextView).text =
                                        itemView.context.getText(R.string.fragmentGroupNotes_VideoDefaultText)
                                    itemView.findViewById<ImageView>(R.id.fragmentNotebookItem_assetAVImageView).scaleType =
                                        ImageView.ScaleType.CENTER_INSIDE
                                    break@notesLoop
                                } else if (assetType.type == 43) {     // audio
                                    itemView.findViewById<LinearLayout>(R.id.fragmentNoteViewItem_assetLinearLayout).visibility =
                                        View.VISIBLE
                                    itemView.findViewById<ImageView>(R.id.fragmentNotebookItem_assetAVImageView)
                                        .setImageResource(R.drawable.icon_audio_notes)
                                    itemView.findViewById<TextView>(R.id.fragmentNoteViewItem_assetAVTextView).text =
                                        itemView.context.getText(R.string.fragmentGroupNotes_AudioDefaultText)
                                    itemView.findViewById<ImageView>(R.id.fragmentNotebookItem_assetAVImageView).scaleType =
                                        ImageView.ScaleType.CENTER_INSIDE
                                    break@notesLoop

                                }
                            }
                        } else {
                            // description
                            if (!(note.noteDescription.isNullOrEmpty())) {
                                // Each described child adds its own accessibility part, but only
                                // one text is displayed.
                                itemView.findViewById<TextView>(R.id.fragmentNotebookItem_description).visibility =
                                    View.VISIBLE
                                contentDescription += " ${itemView.context.getString(R.string.fragmentGroupNotes_ContentDescriptionOnlyDescriptionAvailableText)}"
                                // Only the first described child's text is written, because later
                                // children find the view non-empty. This depends on the clear
                                // performed at the start of bind().
                                if (itemView.findViewById<TextView>(R.id.fragmentNotebookItem_description).text.isNullOrEmpty()) {
                                    HtmlViewer.setTextOfATextView(
                                        itemView.findViewById(R.id.fragmentNotebookItem_description),
                                        note.noteDescription
                                    )
                                }

                            }
                        }
                    }
                }
                else -> {

                }
            }

            // This is set after both branches so the row is read as one item with the full
            // collected text.
            itemView.contentDescription = contentDescription
            // The listener is set on every bind and captures this noteItem. A recycled row
            // therefore reports the note it currently shows, not an earlier one.
            itemView.setOnClickListener { listener(noteItem) }
        }


    }

}
