/*
 * Shows a fixed four-page splash carousel in a RecyclerView. getItemViewType gives position 0 and
 * position 3 their own layouts and positions 1 and 2 a shared middle layout, and
 * onCreateViewHolder inflates the layout for that type. onBindViewHolder then fills each page by
 * position, looking up the background and progress icon by name from the 1-based page number and
 * setting titles only on the two middle pages.
 */
package com.lorbedex.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lorbedex.android.R
import com.lorbedex.android.extensions.getDrawableByName
import com.lorbedex.android.interfaces.ItemClickListener

class SplashScreenAdapter(private val context: Context?) :
    RecyclerView.Adapter<SplashScreenAdapter.ViewHolder>() {

    /**
     * These view-type codes link getItemViewType to onCreateViewHolder and must stay distinct, or
     * two kinds of page would share one layout.
     */
    private var VIEW_TYPE_ELEMENT_0: Int = 0
    private val VIEW_TYPE_ELEMENT_N = 1
    private val VIEW_TYPE_ELEMENT_LAST = 2

    var itemClickListener: ItemClickListener? = null

    /**
     * The hard-coded 3 is the last page only because getItemCount returns 4.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            VIEW_TYPE_ELEMENT_0
        } else if (position == 3) {
            VIEW_TYPE_ELEMENT_LAST
        } else {
            VIEW_TYPE_ELEMENT_N
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == VIEW_TYPE_ELEMENT_0) {
            val view = LayoutInflater.from(context).inflate(R.layout.splash_element_0, parent, false)
            ViewHolder(view)
        } else if (viewType == VIEW_TYPE_ELEMENT_LAST) {
            val view = LayoutInflater.from(context).inflate(R.layout.splash_element_last, parent, false)
            ViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.splash_element_n, parent, false)
            ViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val options: RequestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)

        // With a null context nothing is bound, so the page shows only what its layout inflates
        // with.
        context?.let { app_context ->
            holder.background?.let {
                // Names are 1-based: position 0 loads splash1 and position 3 loads splash4.
                Glide.with(app_context)
                    .load(app_context.getDrawableByName(app_context, "splash" + (position + 1)))
                    .apply(options)
                    .into(it)
            }

            holder.progress?.let {
                // The icon is set only when the lookup returns a non-null id, so a missing
                // drawable leaves the layout's own image.
                app_context.getDrawableByName(app_context, "ic_progress_" + (position + 1))?.let { progress ->
                    it.setImageResource(progress)
                }
            }

            // Pages 0 and 3 get no text here and keep whatever their layouts define.
            if (position == 1) {
                holder.title?.text = app_context.getString(R.string.splash2_title)

                holder.sub_title?.text = app_context.getString(R.string.splash2_sub_title)

            } else if (position == 2) {
                holder.title?.text = app_context.getString(R.string.splash3_title)

                holder.sub_title?.text = app_context.getString(R.string.splash3_sub_title)

            }
        }
    }

    override fun getItemCount() = 4

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is nullable because findViewById returns null when a layout lacks that id, so
         * one holder class can serve all three layouts.
         */
        var background: ImageView? = itemView.findViewById(R.id.background)
        var progress: ImageView? = itemView.findViewById(R.id.progress)
        var title: TextView? = itemView.findViewById(R.id.title)
        var sub_title: TextView? = itemView.findViewById(R.id.sub_title)
    }

}
