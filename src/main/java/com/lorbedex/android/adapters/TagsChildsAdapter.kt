/*
 * Lists tags from a JSONArray and stores each tag's selection in its own JSON object under the
 * "selected" key. Row 0 is treated as the main tag marked "is_main": selecting it clears every
 * other row, and selecting any other row clears row 0. Each click writes into rows, reports the
 * position to itemClickListener and redraws the whole list. getSelectedItems reads the same flags
 * back.
 */
package com.lorbedex.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorbedex.android.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TagsChildsAdapter(
    internal val rows: JSONArray = JSONArray(), private val context: Context?
) :
    RecyclerView.Adapter<TagsChildsAdapter.ViewHolder>() {

    var itemClickListener: ItemClickListener? = null

    override fun getItemCount(): Int {
        return rows.length()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_element_tags, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // optJSONObject yields null for a non-object entry, which leaves the text null. getString
        // throws JSONException if an object has no title.
        holder.data = rows.optJSONObject(position)

        holder.text.text = holder.data?.getString("title")

        // Selected tags get the filled background and white text, and others get the plain
        // background and black text. Colors change only when context is non-null.
        if (holder.data?.optBoolean("selected", false) == true) {

            holder.text.setBackgroundResource(R.drawable.tag_big_selected_bg)
            context?.let {
                holder.text.setTextColor(ContextCompat.getColor(it, R.color.text_white))
            }

        } else {
            holder.text.setBackgroundResource(R.drawable.tag_big_bg)
            context?.let {
                holder.text.setTextColor(ContextCompat.getColor(it, R.color.text_black))
            }
        }
    }

    // Row 0 is the main tag and is never part of the selection
    @Throws(JSONException::class)
    fun getSelectedItems(): JSONArray {
        // With fewer than two rows the range 1..length-1 is empty, so an empty array is returned.
        val result = JSONArray()
        (1..rows.length() - 1).forEach {
            val data = rows.getJSONObject(it)
            if (data.optBoolean("selected", false)) {
                result.put(data)
            }
        }
        return result
    }

    @Throws(JSONException::class)
    fun getItemAtPosition(position: Int): JSONObject? {
        // getJSONObject throws JSONException for an out-of-range position or a non-object entry
        // rather than returning null.
        return rows.getJSONObject(position)
    }

    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * This is set on every bind, so the click handler acts on the row now shown. Writes to it
         * change the object held in rows.
         */
        var data: JSONObject? = null

        var text: TextView = itemView.findViewById(R.id.text)

        init {
            itemView.setOnClickListener {

                // Read before any write so that the branches below act on the state the user
                // tapped.
                val isSelected = data?.optBoolean("selected", false) == true

                if (data?.optBoolean("is_main", false) == true) {

                    // Tapping an already selected main tag makes no change, callback or redraw.
                    // For example, [main, A(selected), B] becomes [main(selected), A, B].
                    if (!isSelected) {

                        data?.put("selected", true)

                        (1..rows.length() - 1).forEach { tag_id ->
                            rows.getJSONObject(tag_id)?.put("selected", false)
                        }

                        itemClickListener?.onChildTagClick(it, adapterPosition)
                        notifyDataSetChanged()
                    }

                } else {

                    // A child tag toggles. For example, with [main(selected), A, B], tapping A
                    // gives [main, A(selected), B], and tapping A again deselects it without
                    // reselecting main.
                    if (!isSelected) {
                        data?.put("selected", true)
                        rows.getJSONObject(0)?.put("selected", false)
                    } else {
                        data?.put("selected", false)
                    }

                    // The listener runs after the flags are written but before the list is
                    // redrawn.
                    itemClickListener?.onChildTagClick(it, adapterPosition)

                    notifyDataSetChanged()

                }

            }
        }
    }

    interface ItemClickListener {
        @Throws(JSONException::class)
        fun onChildTagClick(view: View, position: Int)
    }

}
