/*
 * Shows the documents of a Firestore query as a RecyclerView list of advice categories, each row
 * with a localized title and an icon tinted in the category's color. Item count, binding and
 * getItemAtPosition all index the same snapshot document list by position. Each ViewHolder passes
 * row clicks to the adapter's itemClickListener along with its adapter position.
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
import com.google.firebase.firestore.QuerySnapshot
import com.lorbedex.android.R
import com.lorbedex.android.interfaces.ItemClickListener
import com.lorbedex.android.models.AdviceCategoryModel
import com.mikepenz.iconics.IconicsDrawable

class AdviceCategoriesAdapter(private val rows: QuerySnapshot? = null, private val context: Context?) :
    RecyclerView.Adapter<AdviceCategoriesAdapter.ViewHolder>() {
    var itemClickListener: ItemClickListener? = null

    override fun getItemCount(): Int {
        // A null snapshot gives zero rows, so nothing is ever bound.
        return rows?.size() ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_element_advice_category, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // get column info
        val item = rows?.documents?.get(position)
        val group_color = AdviceCategoryModel.getColor(context, item?.getString("color"))
        val group_title = item?.get("title") as? HashMap<String,String>
        // A missing icon becomes an empty name, and every "fa-" becomes "faw-", so "fa-heart"
        // turns into "faw-heart".
        val group_icon = (item?.getString("icon") ?: "").replace("fa-", "faw-")

        holder.title.setText(AdviceCategoryModel.getLocalizedTitle(context, group_title))
        holder.title.setTextColor(group_color)
        holder.icon.setColorFilter(group_color)
        // With a null context the icon's drawable is cleared, not built.
        holder.icon.setImageDrawable(context?.let { IconicsDrawable(it, group_icon) })
    }

    fun getItemAtPosition(pos: Int):DocumentSnapshot? {
        return rows?.documents?.get(pos)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title:TextView = itemView.findViewById(R.id.title)
        var icon:ImageView = itemView.findViewById(R.id.icon)

        init {
            // The listener is read at click time, so it can be set after holders exist, and clicks
            // do nothing while it is null.
            itemView.setOnClickListener{ v -> itemClickListener?.onItemClick(v, adapterPosition) }
        }
    }

}
