/*
 * Shows advice documents from a Firestore query snapshot as list rows, each with a localized title
 * and text, an age tag, a category name and an optional link icon. The snapshot `rows` never
 * changes, while `currentRows` holds the subset on screen. `filter` rebuilds that subset and calls
 * `notifyDataSetChanged`. Each text is read from a language-keyed map, using the current language
 * when its key exists and the default language otherwise. Taps on a row's icon go to
 * `itemClickListener` with the row's adapter position.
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
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.lorbedex.android.App
import com.lorbedex.android.R
import com.lorbedex.android.interfaces.ItemClickListener
import com.lorbedex.android.models.AdviceModel

import org.json.JSONObject

class AdvicesAdapter(private val rows: QuerySnapshot, private val context: Context?) :
    RecyclerView.Adapter<AdvicesAdapter.ViewHolder>() {
    var itemClickListener: ItemClickListener? = null
    /**
     * The list that getItemCount, onBindViewHolder and getItemAtPosition read. The init block
     * fills it with every snapshot document, so all advices show until filter is called.
     */
    var currentRows: ArrayList<DocumentSnapshot> = arrayListOf<DocumentSnapshot>()

    init {
        for (row in rows.documents) currentRows.add(row)
    }

    override fun getItemCount(): Int {
        return currentRows.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_element_advices, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // get column info
        val item = currentRows[position]
        // The title is expected to be a map from language code to text. A missing field or a field
        // of another type makes this cast throw.
        val all_title = item?.get("title") as HashMap<String,String>
        if (all_title.containsKey(App.currentLanguage)) {
            holder.title.setText(all_title[App.currentLanguage])
        } else {
            holder.title.setText(all_title[App.defaultLanguage])
        }
        val all_text = item?.get("text") as HashMap<String,String>
        if (all_text.containsKey(App.currentLanguage)) {
            holder.text.setText(all_text[App.currentLanguage])
        } else {
            holder.text.setText(all_text[App.defaultLanguage])
        }
        // getDouble gives null when the field is absent, and toInt truncates, so 2.9 becomes 2.
        // Either bound may reach getAge as null.
        val minAge = item.getDouble("age_min")?.toInt()
        val maxAge = item.getDouble("age_max")?.toInt()
        holder.tag_age.setText(AdviceModel.getAge(context, minAge, maxAge))
        // Stores the document id on the view so the async category callback can tell whether this
        // recycled holder still shows the same advice.
        holder.tag_category.tag = item.id
        // The category document is fetched again on every bind. An advice without category_id
        // queries a document with an empty id.
        FirebaseFirestore.getInstance().collection("advice_categories").document(item.getString("category_id") ?: "").get().addOnSuccessListener { result ->
            // the row may show another advice by now
            if (holder.tag_category.tag != item.id) return@addOnSuccessListener
            val category_title = result?.get("title") as HashMap<String, String>
            var jsonObject = JSONObject()
            if (category_title.containsKey(App.currentLanguage)) {
                holder.tag_category.setText(category_title[App.currentLanguage])
            } else {
                holder.tag_category.setText(category_title[App.defaultLanguage])
            }
        }
        // The link is optional. The safe cast yields null when the field is absent or not a map,
        // and the icon is then hidden.
        val link = item?.get("link") as? HashMap<String,String>
        if (link != null) {
            var link_str = ""
            // If the current language key exists but its value is empty, the code does not fall
            // back to the default language, so the icon is hidden.
            if (link.containsKey(App.currentLanguage)) {
                val link_text = link[App.currentLanguage]
                if (!link_text.isNullOrEmpty()) link_str = link_text
            } else {
                val link_text = link[App.defaultLanguage]
                if (!link_text.isNullOrEmpty()) link_str = link_text
            }
            holder.icon?.visibility = if (link_str.isNotEmpty()) View.VISIBLE else View.GONE
        } else {
            holder.icon?.visibility = View.GONE
        }
    }

    /**
     * An out-of-range pos throws IndexOutOfBoundsException from the ArrayList rather than
     * returning null.
     */
    fun getItemAtPosition(pos: Int):DocumentSnapshot? {
        return currentRows[pos]
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tag_category:TextView = itemView.findViewById(R.id.tag_category)
        var tag_age:TextView = itemView.findViewById(R.id.tag_age)
        var title:TextView = itemView.findViewById(R.id.title)
        var text:TextView = itemView.findViewById(R.id.text)
        /**
         * Nullable because findViewById returns null when the layout has no such id, and every use
         * goes through ?.
         */
        var icon:ImageView? = itemView.findViewById(R.id.icon)

        init {
            // Reads adapterPosition at tap time, so the reported position matches the row's
            // current place in the list.
            icon?.setOnClickListener{ v -> itemClickListener?.onItemClick(v, adapterPosition) }
        }
    }

    /**
     * Rebuilds currentRows from the full snapshot. A missing age_min or age_max counts as 0. An
     * empty categories list means no category limit. For minAge 3 and maxAge 6, an advice aged
     * 5–10 passes the first loop because 6 ≥ 5 and 3 ≤ 10. An advice aged 7–9 fails both loops,
     * because 6 < 7.
     */
    fun filter(categories: ArrayList<String> = arrayListOf(), minAge: Int = 0, maxAge: Int = 1)
    {
        currentRows.clear()
        if (categories.size > 0) {
            for (docSnapshot in rows.documents) {
                val dsMinAge = docSnapshot.getDouble("age_min")?.toInt() ?: 0
                if (maxAge >= dsMinAge) {
                    val dsMaxAge = docSnapshot.getDouble("age_max")?.toInt() ?: 0
                    // The contains check keeps each document at most once across both loops. A
                    // missing category_id gives null, which no category matches.
                    if ((minAge <= dsMaxAge) && categories.contains(docSnapshot.getString("category_id")) && !currentRows.contains(docSnapshot)) {
                        currentRows.add(docSnapshot)
                    }
                }
            }
            // Adds advices whose age range contains maxAge, after the first loop's matches, so
            // list order follows the loop order.
            for (docSnapshot in rows.documents) {
                val dsMaxAge = docSnapshot.getDouble("age_max")?.toInt() ?: 0
                if (maxAge <= dsMaxAge) {
                    val dsMinAge = docSnapshot.getDouble("age_min")?.toInt() ?: 0
                    if ((maxAge >= dsMinAge) && categories.contains(docSnapshot.getString("category_id")) && !currentRows.contains(docSnapshot)) {
                        currentRows.add(docSnapshot)
                    }
                }
            }
        } else {
            for (docSnapshot in rows.documents) {
                val dsMinAge = docSnapshot.getDouble("age_min")?.toInt() ?: 0
                if (maxAge >= dsMinAge) {
                    val dsMaxAge = docSnapshot.getDouble("age_max")?.toInt() ?: 0
                    if ((minAge <= dsMaxAge) && !currentRows.contains(docSnapshot)) {
                        currentRows.add(docSnapshot)
                    }
                }
            }
            for (docSnapshot in rows.documents) {
                val dsMaxAge = docSnapshot.getDouble("age_max")?.toInt() ?: 0
                if (maxAge <= dsMaxAge) {
                    val dsMinAge = docSnapshot.getDouble("age_min")?.toInt() ?: 0
                    if ((maxAge >= dsMinAge) && !currentRows.contains(docSnapshot)) {
                        currentRows.add(docSnapshot)
                    }
                }
            }
        }
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged()
    }

}
