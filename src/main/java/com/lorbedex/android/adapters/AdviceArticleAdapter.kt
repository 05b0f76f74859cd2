/*
 * Shows the articles of one query result in a list, with each row's localized title tinted in the
 * category's color when a category is given. allRows keeps the full result and setFilter replaces
 * currentRows with the titles that match. Counting, binding, clicks and getItemAtPosition all
 * index currentRows, so after a filter a position refers to the filtered list, not to the query.
 */
package com.lorbedex.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.lorbedex.android.R
import com.lorbedex.android.interfaces.ItemClickListener
import com.lorbedex.android.models.AdviceCategoryModel
import com.lorbedex.android.models.GenericModel

class AdviceArticleAdapter(private val category: DocumentSnapshot?, rows: QuerySnapshot, private val context: Context?) :
    RecyclerView.Adapter<AdviceArticleAdapter.ViewHolder>() {
    var itemClickListener: ItemClickListener? = null
    private val allRows: List<DocumentSnapshot> = rows.documents
    private var currentRows: List<DocumentSnapshot> = allRows

    override fun getItemCount(): Int {
        return currentRows.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_element_advice_article, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = getTitle(currentRows[position])
        // The color is read again from the category's color field for each bound row, so every row
        // gets the same tint.
        category?.let { holder.title.setTextColor(AdviceCategoryModel.getColor(context, it.getString("color"))) }
    }

    fun getItemAtPosition(pos: Int): DocumentSnapshot? {
        return currentRows[pos]
    }

    /**
     * Keeps the articles whose title contains the text
     */
    fun setFilter(text: CharSequence) {
        // Filters from allRows rather than currentRows, so shortening the text brings back rows
        // that a longer text removed.
        currentRows = allRows.filter { getTitle(it).contains(text, ignoreCase = true) }
        notifyDataSetChanged()
    }

    private fun getTitle(article: DocumentSnapshot): String {
        return GenericModel.getLocalizedContent(context, article.get("title") as? HashMap<String, String>)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)

        init {
            // Passes the holder's current adapter position, which is an index into currentRows
            // while a filter is active.
            itemView.setOnClickListener { v -> itemClickListener?.onItemClick(v, adapterPosition) }
        }
    }
}
