/*
 * Shows dated measurement values in a RecyclerView list, one row per entry with its value and
 * unit, formatted date and sequence number. setItems turns a date-sorted map into LineItem rows,
 * and onBindViewHolder copies a row's fields into the three text views. Taps on a row's edit icon
 * pass the adapter position to itemClickListener, and getItemAtPosition turns that position back
 * into the row.
 */
package com.lorbedex.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.firestore.DocumentSnapshot
import com.lorbedex.android.R
import com.lorbedex.android.interfaces.ItemClickListener
import com.lorbedex.android.libs.DateUtils

import java.util.Date
import java.util.SortedMap

class ChildCurvesAdapter(private val context : Context?) :
    RecyclerView.Adapter<ChildCurvesAdapter.ViewHolder>() {

    /**
     * Called with the tapped view and adapter position when an edit icon is clicked; while null,
     * taps do nothing.
     */
    var itemClickListener: ItemClickListener? = null
    private var child : DocumentSnapshot? = null
    /**
     * Subtracted from every adapter position to index rows; setItems always resets it to zero.
     */
    private var offset: Int = 0

    private val VIEW_TYPE_CONTENT = 1
    private val rows = mutableListOf<LineItem>()
    private var dataType: String = ""
    private var unit: String = ""

    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var value_text: TextView = itemView.findViewById(R.id.value_text)
        var date_text: TextView = itemView.findViewById(R.id.date_text)
        var id_text: TextView = itemView.findViewById(R.id.id_text)
        /**
         * Kept nullable so the safe call in init only attaches a listener when the layout has this
         * icon.
         */
        var ic_edit: ImageView? = itemView.findViewById(R.id.ic_edit)

        init {
            ic_edit?.setOnClickListener { view -> itemClickListener?.onItemClick(
                view, adapterPosition
            ) }
        }
    }

    override fun getItemCount() : Int {
        return rows.size + offset
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE_CONTENT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.list_element_child_curves_content,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position minus offset indexes the reversed rows, so position 0 holds the newest date.
        val item = rows[position-offset]

        holder.value_text.text = item.value + " " + item.unit
        holder.date_text.text = item.date
        holder.id_text.text = item.id
    }

    class LineItem(var dateDate: Date, var date: String?, var value: String?, var id: String?, var unit: String?)

    /**
     * Uses the same position mapping as binding, so a position from itemClickListener resolves to
     * the row that was shown.
     */
    fun getItemAtPosition(position: Int) : LineItem {
        return rows[position-offset]
    }

    fun setItems(data: SortedMap<Date, Float>, dataType: String, notifyDataSetChanged: Boolean, child: DocumentSnapshot?) {
        this.child = child
        this.rows.clear()
        this.dataType = dataType
        var unit : String = ""
        // Height and head use the centimetre string and weight the kilogram string.
        when (dataType) {
            "height" -> unit = context?.getString(R.string.unit_cm_text).toString()
            "weight" -> unit = context?.getString(R.string.unit_kg_text).toString()
            "head" -> unit = context?.getString(R.string.unit_cm_text).toString()
            else -> unit = "a"
        }

        offset = 0
        // Ids count from 1 in ascending date order, so for March, January and February entries the
        // list shows March 3, February 2, January 1.
        var i : Int = 1
        for ((key, value) in data) {
            val date = key
            val dateString = DateUtils.reformatDate(key, "d MMMM yyyy")
            val dataString = value.toString()
            val id = i.toString()
            rows.add(LineItem(date, dateString, dataString, id, unit))
            i++
        }
        // Newest entries first
        rows.reverse()

        // Passing false lets the caller refresh the list itself later.
        if (notifyDataSetChanged) {
            notifyDataSetChanged()
        }
    }

    fun clear() {
        // Unlike setItems, this always refreshes the list.
        rows.clear()
        notifyDataSetChanged()
    }
}
