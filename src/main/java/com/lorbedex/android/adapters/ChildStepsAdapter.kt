/*
 * Shows a child's steps grouped under section headers, with a switch on each step that records
 * whether the child has achieved it. setItems flattens the section map into rows, putting each
 * header row right before its steps, and keeps the child snapshot that the rows are drawn from.
 * Binding ticks a step's switch when its id is in the child's achieved_steps array. Flipping a
 * switch adds or removes that id in Firestore and posts OnStepCompleted on KBus. The isBinding
 * flag keeps switch changes made during binding from being taken as user ticks.
 */
package com.lorbedex.android.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cafe.adriel.kbus.KBus

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.lorbedex.android.R
import com.lorbedex.android.events.OnStepCompleted
import com.lorbedex.android.interfaces.ItemClickListener
import com.lorbedex.android.models.GenericModel
import com.lorbedex.android.models.StepModel
import com.lorbedex.android.models.StepSectionContainer

class ChildStepsAdapter(private val context: Context?) : RecyclerView.Adapter<ChildStepsAdapter.ViewHolder>() {
    private val VIEW_TYPE_CONTENT = 1
    private var VIEW_TYPE_SECTION = 0
    /**
     * Added to the item count and subtracted from each adapter position to index rows; setItems
     * resets it to 0.
     */
    private var offset = 0
    var itemClickListener: ItemClickListener? = null
    /**
     * Flat list: a section row, then that section's step rows, then the next section.
     */
    private val rows = ArrayList<LineItem>(0)

    private var dataType = ""

    /**
     * Source of achieved_steps and target of the updates; while null, every switch shows unchecked
     * and no Firestore write is issued.
     */
    private var child: DocumentSnapshot? = null

    override fun getItemCount(): Int {
        return rows.size + offset
    }

    override fun getItemViewType(position: Int): Int {
        // Header rows get VIEW_TYPE_SECTION, so onCreateViewHolder inflates the section layout for
        // them and the content layout for every other row.
        val row = rows[position - offset]
        return if (row.isSection) VIEW_TYPE_SECTION else VIEW_TYPE_CONTENT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == VIEW_TYPE_SECTION) {
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.list_element_child_steps_section, parent, false)
            return SectionViewHolder(view)
        } else {

            val view = LayoutInflater.from(context)
                    .inflate(R.layout.list_element_child_steps_content, parent, false)

            return ContentViewHolderTab1(view)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = rows[position - offset]

        holder.data = item.item

        if (item.isSection) {
            (holder as SectionViewHolder).text.text = item.section?.sectionName
            // Rounds to a whole number, so 66.6 is shown as "67%".
            holder.percentage.text = "${String.format("%.0f", item.section?.percentage)}%"
            // The header colour is looked up by the section's type and falls back to text_black
            // when BarGraphColors has no entry.
            context?.let { holder.text.setTextColor(ContextCompat.getColor(it, StepModel.BarGraphColors[item.section?.sectionType] ?: R.color.text_black)) }
            context?.let { holder.percentage.setTextColor(ContextCompat.getColor(it, StepModel.BarGraphColors[item.section?.sectionType] ?: R.color.text_black)) }
        } else {
            // Handle content
            if (holder is ContentViewHolderTab1) {
                holder.text.text = item.item?.getContentValue("title")
                holder.description.text = item.item?.getContentValue("comment")

                // If the field is missing or is not an ArrayList, this is null and the switch is
                // left unchecked.
                val childAchievedSteps = child?.get("achieved_steps") as? ArrayList<*>

                // showing the step's state is no tick of the user
                holder.isBinding = true
                if (childAchievedSteps != null && childAchievedSteps.contains(holder.data?.getContentValue("id"))) {
                    holder.checked.isChecked = true
                } else {
                    holder.checked.isChecked = false
                }
                holder.isBinding = false

                // Switch thumb and track tinting only runs on API 24 and up; older devices keep
                // the default colours.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    context?.let {
                        // ColorStateList uses the first matching state, so disabled wins over
                        // checked. The last, empty set catches every other state.
                        val states = arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf(android.R.attr.state_checked), intArrayOf())
                        val colors = intArrayOf(ContextCompat.getColor(it, R.color.text_light), ContextCompat.getColor(it, StepModel.BarGraphColors[item.sectionType]
                                ?: R.color.main_red), ContextCompat.getColor(it, R.color.text_light))
                        val myList = ColorStateList(states, colors)

                        holder.checked.thumbDrawable.setTintList(myList)
                        holder.checked.trackDrawable.setTintList(myList)
                    }
                }
            }
        }

        // Applies to header and step rows alike; the icon shows only when the row's model has a
        // non-empty link.
        holder.icon?.visibility = if (item.item?.getContentValue("link").isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Returns null for header rows, since a section LineItem has no item.
     */
    fun getItemAtPosition(position: Int): GenericModel? {
        val item = rows[position - offset]
        return item.item
    }

    fun setItems(sections: HashMap<String, StepSectionContainer>, dataType: String, notifyDataSetChanged: Boolean, child: DocumentSnapshot?) {
        this.child = child
        this.rows.clear()
        this.dataType = dataType
        this.offset = 0

        // Sections come out in HashMap iteration order, which is unspecified, so the order of
        // headers is not guaranteed.
        for ((sectionTitle, sectionItem) in sections) {
            this.rows.add(LineItem(sectionItem))
            for (item in sectionItem.children) {
                this.rows.add(LineItem(item, sectionItem.sectionType))
            }
        }

        // When false, the caller must notify the adapter itself before the new rows are shown.
        if (notifyDataSetChanged) {
            this.notifyDataSetChanged()
        }
    }

    /**
     * Leaves child and offset as they were; only the rows are dropped.
     */
    fun clear() {
        this.rows.clear()
        this.notifyDataSetChanged()
    }

    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var data: GenericModel? = null
        var icon: ImageView? = null
        init {
            this.icon = itemView.findViewById(R.id.icon)
            // Passes the holder's current adapter position to the listener, which can map it back
            // with getItemAtPosition.
            this.icon?.setOnClickListener { view ->
                itemClickListener?.onItemClick(view, adapterPosition)
            }
        }
    }

    inner class SectionViewHolder(itemView: View) : ViewHolder(itemView) {
        var text: TextView = itemView.findViewById(R.id.text)
        var percentage: TextView = itemView.findViewById(R.id.text_percentage)
    }

    inner class ContentViewHolderTab1(itemView: View) : ViewHolder(itemView) {
        var text: TextView = itemView.findViewById(R.id.text)
        var description: TextView = itemView.findViewById(R.id.description)
        var checked: Switch = itemView.findViewById(R.id.switch_compat)
        /**
         * True only while onBindViewHolder sets the switch, so the listener ignores that change.
         */
        var isBinding = false

        init {
            this.checked.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isBinding) return@setOnCheckedChangeListener
                // add or remove the step from the child's achieved steps
                if (isChecked) {
                    // arrayUnion adds the id only if it is not already present; arrayRemove below
                    // removes every copy of it.
                    child?.reference?.update("achieved_steps", FieldValue.arrayUnion((data as GenericModel).getContentValue("id")))
                }
                else {
                    child?.reference?.update("achieved_steps", FieldValue.arrayRemove((data as GenericModel).getContentValue("id")))
                }

                // Posted right after the update is issued, without waiting for the write to
                // finish; the child id is null when no snapshot was set.
                KBus.post(OnStepCompleted(child?.id, (data as GenericModel).getContentValue("id"), isChecked))
            }
        }
    }

    /**
     * One row of the flat list: either a section header holding a StepSectionContainer, or a step
     * holding its model and the section type used for tinting.
     */
    inner class LineItem {
        var text: String? = null
        var isSection = false
        var item: GenericModel? = null
        var sectionType: String? = null
        var section: StepSectionContainer? = null

        constructor(data: GenericModel?, subType: String?) {
            this.isSection = false
            this.item = data
            this.sectionType = subType
        }

        constructor(data: StepSectionContainer?) {
            this.isSection = true
            this.section = data
        }
    }
}
