/*
 * Displays a list of message parts in a RecyclerView, where each row shows either an image loaded
 * by Glide or selectable text with clickable links. setItems replaces the whole data set, and
 * until it is first called the adapter reports zero rows. onCreateViewHolder inflates one layout
 * holding both a TextView and an ImageView, and bind shows one of them and hides the other. The
 * four constructor values become the padding of whichever view is shown.
 */
package br.com.welronor.agendatellme.adapters

import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.welronor.agendatellme.R
import br.com.welronor.agendatellme.activities.MediaGalleryDetailActivity
import br.com.welronor.agendatellme.components.ProgressDrawable
import br.com.welronor.agendatellme.models.MessageHtml
import br.com.welronor.agendatellme.util.IconsHelper
import br.com.welronor.agendatellme.util.setupLinksClickable
import com.bumptech.glide.Glide

class MessageHtmlAdapter(
        private val start: Int,
        private val top: Int,
        private val end: Int,
        private val bottom: Int
) :
        RecyclerView.Adapter<MessageHtmlAdapter.ViewHolder>() {
    /**
     * This is only assigned in setItems, so every read of it checks isInitialized or runs after a
     * row exists.
     */
    private lateinit var dataSet: Array<MessageHtml>

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder).
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val textView: TextView = view.findViewById(R.id.textView)
        private val imageView: ImageView = view.findViewById(R.id.imageView)
        // The drawable is built once per holder and reused as the Glide error image on every bind.
        private val brokenImage: Drawable = IconsHelper.getIconBrokenImageRed(view.resources)

        // Recycled holders may have shown the other kind of part before, so each branch sets the
        // visibility of both views.
        fun bind(data: MessageHtml) {
            if (data.isImage) {
                Glide.with(imageView.context)
                        .load(data.content)
                        .placeholder(ProgressDrawable(imageView.context).circular)
                        .override(1024, 1024)
                        .fitCenter()
                        .error(brokenImage)
                        .into(imageView)

                // A tap opens MediaGalleryDetailActivity with the same content under the
                // "extra_url" key.
                imageView.setOnClickListener { view ->
                    val intent = Intent(view.context, MediaGalleryDetailActivity::class.java)
                    intent.putExtra("extra_url", data.content)
                    view.context.startActivity(intent)
                }

                imageView.setPadding(start, top, end, bottom)
                imageView.visibility = View.VISIBLE
                textView.visibility = View.GONE
            } else {
                textView.text = data.content
                textView.setTextIsSelectable(true)
                textView.setupLinksClickable()
                textView.setPadding(start, top, end, bottom)
                textView.visibility = View.VISIBLE
                imageView.visibility = View.GONE
            }
        }
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.message_text_image_row_item, viewGroup, false)
        return ViewHolder(view)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(dataSet[position])
    }

    // Return the size of dataSet (invoked by the layout manager)
    override fun getItemCount() = if (::dataSet.isInitialized) dataSet.size else 0

    fun setItems(messageHtmls: List<MessageHtml>) {
        // The old rows are reported as removed and the new ones as inserted. For example, going
        // from 3 parts to 2 gives a removal of 0..3 followed by an insertion of 0..2.
        if (::dataSet.isInitialized) notifyItemRangeRemoved(0, dataSet.size)
        dataSet = messageHtmls.toTypedArray()
        notifyItemRangeInserted(0, messageHtmls.size)
    }
}
