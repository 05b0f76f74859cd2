/*
 * Shows a list of places, each held as a JSON object, in a RecyclerView, and shows or hides each
 * field and its action icon depending on whether the value is non-empty. setItems stores the rows
 * to display, plus a separate copy made by reparsing their JSON text. filter builds the displayed
 * rows from that copy by matching the type, and unsetFilter restores a fresh copy of it. A click
 * on a row reports its adapter position to itemClickListener, while the phone, direction and info
 * icons pass the row's JSON object to actionClickListener.
 */
package com.lorbedex.android.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorbedex.android.App
import com.lorbedex.android.R
import com.lorbedex.android.extensions.getDrawableByName
import com.lorbedex.android.interfaces.ItemClickListener
import com.lorbedex.android.models.GenericModel

import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Arrays passed here are used as given. Only setItems makes mRowsBeforeFilter an independent copy
 * of the displayed rows.
 */
class WhereToGoAdapter(var mCurrentRows: JSONArray = JSONArray(), private var mRowsBeforeFilter: JSONArray = JSONArray(), private val context: Context?) :
    RecyclerView.Adapter<WhereToGoAdapter.ViewHolder>() {
    var itemClickListener: ItemClickListener? = null
    var actionClickListener: ActionClickListener? = null

    interface ActionClickListener {
        fun onPhoneClick(item: JSONObject?)
        fun onDirectionClick(item: JSONObject?)
        fun onInfoClick(item: JSONObject?)
    }

    override fun getItemCount(): Int {
        return this.mCurrentRows.length()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_element_where_to_go, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: JSONObject = this.mCurrentRows.optJSONObject(position)
        holder.data = item

        if(item?.optString("name")?.isNotEmpty() == true) {
            holder.name.text = item.optString("name")
            holder.name.visibility = View.VISIBLE
        } else {
            holder.name.visibility = View.GONE
        }

        if(item?.optString("type")?.isNotEmpty() == true) {
            val type = item.optString("type")
            // Looks up the type in the app-wide POIS map. If the entry is missing or is not a
            // HashMap, the safe cast yields null, and that null is passed to getLocalizedContent.
            val pois = App.instance.POIS?.get(type) as? HashMap<*, *>
            val typeStr = GenericModel.getLocalizedContent(context,pois)
            holder.type.text = typeStr
            holder.type.visibility = View.VISIBLE
        } else {
            holder.type.visibility = View.GONE
        }

        var icon: Int? = null
        if (context != null) {
            // The drawable name is built from the type, so type "museum" looks up "picto_museum",
            // and an empty type looks up "picto_".
            icon = context.getDrawableByName(context, "picto_${item?.optString("type")}")
            // A zero resource id means no matching drawable, so the default one is used
            if(icon == 0)
                icon = null
        }
        holder.icon.setImageResource(icon ?: R.drawable.picto_default)

        // Each action icon is shown only when its field is non-empty, so onDirectionClick,
        // onPhoneClick and onInfoClick can only be triggered for rows that have an address, phone
        // or link.
        if(item?.optString("address")?.isNotEmpty() == true) {
            holder.address.text = item.optString("address")
            holder.address.visibility = View.VISIBLE
            (holder.itemView.findViewById<View>(R.id.action_direction) as? ImageView)?.visibility = View.VISIBLE
        } else {
            holder.address.visibility = View.GONE
            (holder.itemView.findViewById<View>(R.id.action_direction) as? ImageView)?.visibility = View.GONE
        }

        if(item?.optString("phone")?.isNotEmpty() == true) {
            holder.phone.text = item.optString("phone")
            holder.phone.visibility = View.VISIBLE
            (holder.itemView.findViewById<View>(R.id.action_phone) as? ImageView)?.visibility = View.VISIBLE
        } else {
            holder.phone.visibility = View.GONE
            (holder.itemView.findViewById<View>(R.id.action_phone) as? ImageView)?.visibility = View.GONE
        }

        if(item?.optString("link")?.isNotEmpty() == true) {
            holder.info.text = item.optString("link")
            holder.info.visibility = View.VISIBLE
            (holder.itemView.findViewById<View>(R.id.action_info) as? ImageView)?.visibility = View.VISIBLE
        } else {
            holder.info.visibility = View.GONE
            (holder.itemView.findViewById<View>(R.id.action_info) as? ImageView)?.visibility = View.GONE
        }
    }

    fun getItemAtPosition(position: Int) : JSONObject? {
        return this.mCurrentRows.optJSONObject(position)
    }

    fun setItems(items: JSONArray) {
        this.mCurrentRows = items
        try {
            // Reparsing the serialized text gives a separate array, so later changes to the array
            // passed in do not alter the unfiltered rows. If parsing fails, the previous copy
            // stays while mCurrentRows already holds the new items.
            this.mRowsBeforeFilter = JSONArray(this.mCurrentRows.toString())
        } catch (e: JSONException) {
            Log.d("WhereToGoAdapter", e.localizedMessage)
        }

        this.notifyDataSetChanged()
    }

    fun filter(type: String) {
        val filteredRows = JSONArray()
        // Entries that are not JSON objects are skipped, and an empty source gives an empty list.
        for(i in 0 until this.mRowsBeforeFilter.length()) {
            val e = this.mRowsBeforeFilter.optJSONObject(i)
            e?.let {
                // Only the element's type is lowercased, using the default locale, while the
                // argument is compared as given. An element typed "Museum" matches
                // filter("museum"), but filter("Museum") matches nothing.
                val elementType = e.optString("type", "").lowercase(Locale.getDefault())
                if(type == elementType) {
                    filteredRows.put(e)
                }
            }
        }

        this.mCurrentRows = filteredRows
        this.notifyDataSetChanged()
    }

    fun unsetFilter() {
        try {
            // A fresh copy is built each time, so edits to the displayed rows never reach
            // mRowsBeforeFilter.
            this.mCurrentRows = JSONArray(this.mRowsBeforeFilter.toString())
        } catch (e: JSONException) {
            Log.d("WhereToGoAdapter", e.localizedMessage)
        }

        this.notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the row bound last, so the icon listeners, which are attached once in init, report
         * the current row after the holder is recycled.
         */
        var data: JSONObject? = null
        var name: TextView = itemView.findViewById(R.id.name)
        var type: TextView = itemView.findViewById(R.id.type)
        var address: TextView = itemView.findViewById(R.id.address)
        var phone: TextView = itemView.findViewById(R.id.phone)
        var info: TextView = itemView.findViewById(R.id.info)
        var icon: ImageView = itemView.findViewById(R.id.icon)

        init {
            itemView.setOnClickListener { v ->
                itemClickListener?.onItemClick(v, adapterPosition)
            }

            itemView.findViewById<ImageView>(R.id.action_phone).setOnClickListener {
                actionClickListener?.onPhoneClick(this.data)
            }

            itemView.findViewById<ImageView>(R.id.action_direction).setOnClickListener {
                actionClickListener?.onDirectionClick(this.data)
            }

            itemView.findViewById<ImageView>(R.id.action_info).setOnClickListener {
                actionClickListener?.onInfoClick(this.data)
            }
        }

        fun bind(data:JSONObject) {
            this.data = data
        }
    }
}
