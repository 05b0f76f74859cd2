/*
 * Flattens an ordered map of sections into one list of header rows and content rows for a child's
 * Firestore document. setItems must run first: it stores the child snapshot and the data type
 * string, then rebuilds the rows with each section followed by its children. The data type decides
 * which content layout and holder are inflated. For "development" and "vaccin" rows, a switch adds
 * or removes the row's id in the child's "achieved_steps" array and posts an OnStepCompleted event
 * on KBus. Binding reads that same array to set the switch, and getPositionOfChildAge picks a row
 * index from the child's age.
 */
package com.lorbedex.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cafe.adriel.kbus.KBus

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.lorbedex.android.R
import com.lorbedex.android.events.OnStepCompleted
import com.lorbedex.android.interfaces.ItemClickListener
import com.lorbedex.android.models.ChildModel
import com.lorbedex.android.models.GenericModel
import com.lorbedex.android.models.SectionObjectContainer

class ChildDetailsAdapter(private val context: Context) :
    RecyclerView.Adapter<ChildDetailsAdapter.ViewHolder>() {
    /**
     * setItems sets this to 0. Every index lookup subtracts it from the adapter position and
     * getItemCount adds it, so with 0 each position maps straight to the same index in rows.
     */
    private var offset = 0
    var itemClickListener: ItemClickListener? = null
    private val rows = ArrayList<LineItem>(0)
    /**
     * getItemViewType returns either this value (0) or VIEW_TYPE_CONTENT (1), and
     * onCreateViewHolder branches on it.
     */
    private var VIEW_TYPE_SECTION = 0
    private val VIEW_TYPE_CONTENT = 1
    private var dataType = ""
    /**
     * Snapshot passed to setItems. Binding reads "achieved_steps" from it and the switches write
     * through its reference; while it is null, no writes happen and switches bind as off.
     */
    private var child:DocumentSnapshot? = null

    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var data: GenericModel? = null
        var icon: ImageView? = null

        init {
            icon = itemView.findViewById(R.id.icon)
            // Passes the holder's current adapter position, which callers can resolve with
            // getItemAtPosition.
            icon?.setOnClickListener { v: View ->
                if (itemClickListener != null) itemClickListener!!.onItemClick(v, adapterPosition)
            }
        }
    }

    inner class SectionViewHolder(itemView: View) : ViewHolder(itemView) {
        var text : TextView = itemView.findViewById(R.id.text)
    }

    inner class ContentViewHolderTab1(itemView: View) : ViewHolder(itemView) {
        var text: TextView
        var description: TextView
        var checked: Switch

        init {
            text = itemView.findViewById<TextView>(R.id.text)
            description = itemView.findViewById<TextView>(R.id.description)
            checked = itemView.findViewById<Switch>(R.id.switch_compat)
            // data must already be set by onBindViewHolder, since the cast below fails on a holder
            // that has not been bound.
            checked.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                    if(isChecked){
                        // Firestore's arrayUnion adds the id only if it is not already present, so
                        // checking twice stores it once; arrayRemove removes every matching entry.
                        this@ChildDetailsAdapter.child?.reference?.update("achieved_steps", FieldValue.arrayUnion((data as GenericModel).getContentValue("id")))
                    }else{
                        this@ChildDetailsAdapter.child?.reference?.update("achieved_steps", FieldValue.arrayRemove((data as GenericModel).getContentValue("id")))
                    }
                    // Posted right after the update is started, without waiting for it to succeed.
                    KBus.post(OnStepCompleted(this@ChildDetailsAdapter.child?.id, (data as GenericModel).getContentValue("id"), isChecked))
                }
            })
        }
    }

    /**
     * Same switch behaviour as ContentViewHolderTab1, used with the content_2 layout for the
     * "vaccin" data type.
     */
    inner class ContentViewHolderTab2(itemView: View) : ViewHolder(itemView) {
        var text: TextView
        var description: TextView
        var checked: Switch

        init {
            text = itemView.findViewById<TextView>(R.id.text)
            description = itemView.findViewById<TextView>(R.id.description)
            checked = itemView.findViewById<Switch>(R.id.switch_compat)
            checked.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                    if(isChecked){
                        this@ChildDetailsAdapter.child?.reference?.update("achieved_steps", FieldValue.arrayUnion((data as GenericModel).getContentValue("id")))
                    }else{
                        this@ChildDetailsAdapter.child?.reference?.update("achieved_steps", FieldValue.arrayRemove((data as GenericModel).getContentValue("id")))
                    }
                    KBus.post(OnStepCompleted(this@ChildDetailsAdapter.child?.id, (data as GenericModel).getContentValue("id"), isChecked))
                }
            })
        }
    }

    /**
     * Holder for any data type other than "vaccin" or "development"; it has no switch and writes
     * nothing.
     */
    inner class ContentViewHolderTab3(itemView: View) : ViewHolder(itemView) {
        var text: TextView
        var description: TextView

        init {
            text = itemView.findViewById<TextView>(R.id.text)
            description = itemView.findViewById<TextView>(R.id.description)
        }
    }

    override fun getItemCount(): Int {
        return rows.size + offset
    }

    override fun getItemViewType(position: Int): Int {
        // For example, with rows [section A, item a1, item a2] and offset 0, position 1 gives
        // VIEW_TYPE_CONTENT and position 0 gives VIEW_TYPE_SECTION.
        return if (rows[position - offset].isSection) VIEW_TYPE_SECTION else VIEW_TYPE_CONTENT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == VIEW_TYPE_SECTION) {
            val view = LayoutInflater.from(context).inflate(
                R.layout.list_element_child_details_section,
                parent, false
            )
            SectionViewHolder(view)
        } else {
            // The holder class is chosen from the dataType current when the view is created, not
            // when it is bound.
            when (dataType) {
                "vaccin" -> {
                    val view = LayoutInflater.from(context).inflate(
                        R.layout.list_element_child_details_content_2,
                        parent, false
                    )
                    ContentViewHolderTab2(view)
                }
                "development" -> {
                    val view = LayoutInflater.from(context).inflate(
                        R.layout.list_element_child_details_content_1,
                        parent, false
                    )
                    ContentViewHolderTab1(view)
                }
                else -> {
                    val view = LayoutInflater.from(context).inflate(
                        R.layout.list_element_child_details_content_3,
                        parent, false
                    )
                    ContentViewHolderTab3(view)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = rows[position - offset]
        // Section rows have no item, so their holder's data becomes null.
        holder.data = item.item
        if (item.isSection) {
            (holder as SectionViewHolder).let {
                it.text.text = item.section?.sectionName
            }
        } else {
            if (holder is ContentViewHolderTab1){
                holder.let {
                    it.text.text = item.item?.getContentValue("title")
                    it.description.text = item.item?.getContentValue("comment")

                    // This is the snapshot given to setItems, so toggles made since then show only
                    // after a newer snapshot is passed in.
                    val steps = child?.get("achieved_steps")
                    // A missing field, a null child, or any value that is not an ArrayList leaves
                    // the switch off.
                    if(steps is ArrayList<*>){
                        if( steps.contains(holder.data?.getContentValue("id"))){
                            it.checked.isChecked = true
                        }else{
                           it.checked.isChecked = false
                        }
                    }else{
                        it.checked.isChecked = false
                    }

                }
            } else if (holder is ContentViewHolderTab2){
                holder.let {
                    it.text.text = item.item?.getContentValue("title")
                    it.description.text = item.item?.getContentValue("comment")

                    val steps = child?.get("achieved_steps")
                    if(steps is ArrayList<*>){
                        if( steps.contains(holder.data?.getContentValue("id"))){
                            it.checked.isChecked = true
                        }else{
                            it.checked.isChecked = false
                        }
                    }else{
                        it.checked.isChecked = false
                    }

                }
            } else if(holder is ContentViewHolderTab3){
                holder.let {
                    it.text.text = item.item?.getContentValue("title")
                    it.description.text = item.item?.getContentValue("comment")
                }
            }

            // The link icon is shown only when the item has a non-null, non-empty "link" value;
            // this applies to every content holder type.
            val isLink = !item.item?.getContentValue("link").isNullOrEmpty()
            if(isLink) {
                holder.icon?.visibility = View.VISIBLE
            }else{
                holder.icon?.visibility = View.GONE
            }
        }
    }

    fun getItemAtPosition(position: Int): GenericModel? {
        // Returns null for a section row, since only content rows carry an item.
        return rows[position - offset].item
    }

    /**
     * Example: sections A{a1, a2} and B{b1} give rows [A, a1, a2, B, b1], in the LinkedHashMap's
     * insertion order. Passing false for notifyDataSetChanged leaves refreshing the list to the
     * caller.
     */
    fun setItems(
        sections: LinkedHashMap<String, SectionObjectContainer>,
        dataType: String,
        notifyDataSetChanged: Boolean,
        child: DocumentSnapshot?
    ) {
        this.child = child
        rows.clear()
        this.dataType = dataType
        offset = 0
        for ((key, value) in sections) {
            rows.add(LineItem(value))
            for ((key1, value1) in value.children) {
                rows.add(LineItem(value1))
            }
        }
        if (notifyDataSetChanged) this.notifyDataSetChanged()
    }

    fun clear() {
        // Keeps child and dataType, so a later bind still uses the last snapshot.
        rows.clear()
        notifyDataSetChanged()
    }

    // Row index of the section covering the child's age, or of the last section before it
    fun getPositionOfChildAge(): Int {
        val age = ChildModel.getAge(context, child?.getDate("birthday"))
        var counter = 0
        var oldChunk = 0
        for (l in rows) {
            if (l.isSection) {
                // A null section or ageMin counts as 0. The first section that starts after the
                // age returns the previous section's row (oldChunk), which is 0 if it is the very
                // first section.
                if(l.section?.ageMin ?: 0 > age){
                    return oldChunk
                }
                // Both bounds are strict. For example, with sections at row 0 (min 0, max 6) and
                // row 3 (min 6, max 12), age 6 matches neither: row 0 fails because 6 < 6 is
                // false, and row 3 fails because 6 > 6 is false. The loop ends and returns 3.
                if(age > (l.section?.ageMin ?: 0) && age < (l.section?.ageMax ?: 0))  return counter
                oldChunk = counter
            }
            // With offset 0 this adds 1 per row, so counter equals the row index of l.
            counter += 1 - offset
        }
        return oldChunk
    }

    /**
     * A row is either a section header (isSection true, section set) or a content row (item set),
     * depending on which constructor built it.
     */
    inner class LineItem {
        var isSection = false
        var section: SectionObjectContainer? = null
        var item: GenericModel? = null
        var text: String? = null

        constructor(data: SectionObjectContainer) {
            isSection = true
            section = data
        }

        constructor(data: GenericModel) {
            isSection = false
            item = data
        }
    }
}
