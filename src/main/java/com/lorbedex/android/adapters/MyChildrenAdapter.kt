/*
 * Shows one list row per child document from a Firestore query, with name, age, avatar, a reward
 * badge and a progress bar chart. onBindViewHolder fills the text fields, starts a Glide avatar
 * load and hands the document to ChildModel.getAchievedSteps with a closure holding this adapter
 * and the row's holder. The asynchronous results come back through the internal methods:
 * calculateAward turns per-step counts into one ratio for the badge, and setupChart then
 * updateChart draw the child's percentages beside the statistics percentages. A null context skips
 * most of the drawing work.
 */
package com.lorbedex.android.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.lorbedex.android.R
import com.lorbedex.android.charts.ChartValueFormatter
import com.lorbedex.android.interfaces.ItemClickListener
import com.lorbedex.android.models.ChildModel
import com.lorbedex.android.models.GenericModel
import com.lorbedex.android.models.StepModel
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsImageView

/**
 * A null rows snapshot gives an empty list, and a null context leaves images, chart styling and
 * dialogs undone.
 */
class MyChildrenAdapter(
    private val rows: QuerySnapshot? = null,
    val context: Context?
) : RecyclerView.Adapter<MyChildrenAdapter.ViewHolder>() {
    /**
     * Called from each ViewHolder's click handler with the clicked view and its adapter position.
     */
    var itemClickListener: ItemClickListener? = null

    override fun getItemCount(): Int = rows?.size() ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyChildrenAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_element_children, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyChildrenAdapter.ViewHolder, position: Int) {
        // Positions index the snapshot's document list directly, in the same order used by
        // getItemAtPosition.
        val child = rows?.documents?.get(position)

        holder.firstname.text = child?.getString("firstname")
        holder.age.text = ChildModel.getFormatedAge(context, child?.getDate("birthday"))

        // Reset on every bind because holders are recycled; the placeholder is hidden only once an
        // avatar drawable is ready.
        holder.ic_camera.visibility = View.VISIBLE
        context?.apply {
            Glide.with(this)
                .load(child?.getString("avatar_url"))
                .listener(object: RequestListener<Drawable> {
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        holder.ic_camera.visibility = View.INVISIBLE

                        // Returning false lets Glide still put the drawable into the target
                        // ImageView.
                        return false
                    }

                    // On failure the camera placeholder stays visible, and false keeps Glide's
                    // normal error handling.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean { return false }

                })
                .centerCrop()
                .into(holder.icon)

            // Inside the context block, so step data is never requested when context is null.
            getChildData(child, holder)
        }
    }

    fun getItemAtPosition(position: Int): DocumentSnapshot? = rows?.documents?.get(position)

    private fun getChildData(child: DocumentSnapshot?, viewHolder: ViewHolder) {
        // The closure keeps the adapter, holder and document so the asynchronous result is applied
        // to this row.
        ChildModel.getAchievedSteps(child, MyChildrenAdapterGetChildDataClosure(this, viewHolder, child))
    }

    /**
     * Sums achieved and total counts over all steps before dividing, e.g. {a:(2,4), b:(3,6)} gives
     * 5/10 = 0.5. An empty map, or totals that are all zero, gives 0.0 instead of dividing by
     * zero.
     */
    internal fun calculateAward(achievedSteps: HashMap<String, Pair<Int, Int>>, viewHolder: ViewHolder) {
        var totalAchieved = 0
        var totalSteps = 0

        for ((_, entry) in achievedSteps) {
            val (achievedValue, totalValue) = entry

            totalSteps += totalValue
            totalAchieved += achievedValue
        }

        if (totalSteps == 0)
            updateAward(0.0, viewHolder)
        else
            updateAward(totalAchieved / totalSteps.toDouble(), viewHolder)
    }

    private fun updateAward(ratio: Double, viewHolder: ViewHolder) {
        icon(ratio, viewHolder.reward_icon)
        awardText(ratio, viewHolder.reward_title, viewHolder.reward_description)
    }

    /**
     * Thresholds are inclusive upper bounds, so 0.5 picks "faw-baby". With a null context the
     * drawable is set to null.
     */
    private fun icon(ratio: Double, reward_icon: IconicsImageView) {
        val iconStringValue = when {
            ratio <= 0.25 -> "faw-bed"
            ratio <= 0.50 -> "faw-baby"
            ratio <= 0.75 -> "faw-thumbs-up"
            else -> "faw-award"
        }

        reward_icon.setImageDrawable(context?.let { IconicsDrawable(it, iconStringValue).apply(MyChildrenAdapterRewardIconClosure(it)) })
    }

    /**
     * The overload updateAward reaches, because reward_icon is a TextView; it writes the icon name
     * as text, e.g. 0.6 gives "thumbs-up".
     */
    private fun icon(ratio: Double, reward_icon: TextView) {
        val iconStringValue = when {
            ratio <= 0.25 -> "chart-line"
            ratio <= 0.50 -> "baby"
            ratio <= 0.75 -> "thumbs-up"
            else -> "award"
        }

        reward_icon.text = iconStringValue
    }

    /**
     * Uses different bands from the icon: 0.5 picks reward_title_below_60 but the "baby" icon. The
     * percentage is truncated, so 0.666 shows 66.
     */
    private fun awardText(ratio: Double, reward_title: TextView, reward_description: TextView) {
        val text_id = when {
            ratio <= 0.40 -> R.string.reward_title_below_40
            ratio <= 0.60 -> R.string.reward_title_below_60
            ratio <= 0.80 -> R.string.reward_title_below_80
            else -> R.string.reward_title_below_100
        }

        context?.let {
            reward_title.text = it.getString(text_id)

            reward_description.text = String.format(it.getString(R.string.reward_description), (ratio * 100).toInt())
        }
    }

    /**
     * Styles the chart before data arrives. With touch disabled, the scale setting gives no
     * interactive zoom.
     */
    internal fun setupChart(chart: BarChart) {
        // general
        with(chart) {
            description.isEnabled = false

            setScaleEnabled(true)
            setDragEnabled(false)
            setTouchEnabled(false)
            setDoubleTapToZoomEnabled(false)
            setPinchZoom(false)

            legend.isEnabled = false
            axisRight.isEnabled = false

            // Shown until updateChart assigns data.
            setNoDataText(this@MyChildrenAdapter.context?.getString(R.string.chart_no_data))

            this@MyChildrenAdapter.context?.apply {
                setNoDataTextColor(ContextCompat.getColor(this, R.color.text_red))
                setNoDataTextTypeface(ResourcesCompat.getFont(this, R.font.poppins_bold))
            }

            setDrawBarShadow(false)
            setDrawValueAboveBar(false)
        }

        // x axis
        with(chart.xAxis) {
            position = XAxis.XAxisPosition.BOTTOM

            context?.apply {
                textColor = ContextCompat.getColor(this, R.color.text_medium)
                textSize = 11f

                axisLineColor = ContextCompat.getColor(this, R.color.text_medium)
                // X labels come from ChartValueFormatter and are drawn in an icon font.
                typeface = ResourcesCompat.getFont(this, R.font.font_awesome_5_pro_regular_400)
            }

            // One label per whole x unit across -0.5 to 7, which fits groups that are 1.0 wide
            // starting at 0.
            granularity = 1f
            labelCount = 7
            axisMinimum = -0.5f - 0.0f
            axisMaximum = 7f + 0.0f

            valueFormatter = ChartValueFormatter()

            setDrawGridLines(false)
            setCenterAxisLabels(true)
        }

        val percentFormatter = PercentFormatter()
        // Labels show whole numbers or at most one decimal, e.g. 42.5 stays 42.5 and 40.0 shows as
        // 40.
        percentFormatter.mFormat.minimumFractionDigits = 0
        percentFormatter.mFormat.maximumFractionDigits = 1

        with(chart.axisLeft) {
            context?.apply {
                textColor = ContextCompat.getColor(this, R.color.text_medium)
                gridColor = ContextCompat.getColor(this, R.color.text_medium)
                typeface = ResourcesCompat.getFont(this, R.font.poppins_medium)
            }

            labelCount = 5

            valueFormatter = percentFormatter
            position = YAxis.YAxisLabelPosition.INSIDE_CHART

            spaceTop = 0.15f
            yOffset = -5f

            // A fixed 0–100 range matches the percentages built in updateChart.
            axisMinimum = 0.0f
            axisMaximum = 100.0f

            setDrawAxisLine(false)
        }
    }

    /**
     * Each step's bar is achieved*100/total as a float, e.g. (3,4) gives 75. Keys missing from
     * BarGraphPositions fall back to x = 0.
     */
    internal fun updateChart(achievedSteps: HashMap<String, Pair<Int, Int>>, statistics: GenericModel, chart: BarChart) {
        val barValues = ArrayList<BarEntry>()

        for ((key, valuePair) in achievedSteps) {
            val (achievedValue, totalValue) = valuePair
            val barPos = StepModel.BarGraphPositions[key] ?: 0f

            val value = achievedValue.toFloat() * 100 / totalValue

            barValues.add(BarEntry(barPos, value))
        }

        if (barValues.size > 1)
            barValues.sortWith(MyChildrenAdapterBarEntryComparator())

        val achievedSet = BarDataSet(barValues, "childDataSet")
        context?.apply {
            val colors = ArrayList<Int>(7)
            // One colour per BarGraphColors entry in its iteration order. The data set applies
            // them to bars by index.
            for ((_, colIdx) in StepModel.BarGraphColors)
                colors.add(ContextCompat.getColor(this, colIdx))

            achievedSet.colors = colors
        }
        achievedSet.setDrawValues(false)

        val barValues2 = ArrayList<BarEntry>()
        statistics.getKeySet().forEach { key ->
            val barPos = StepModel.BarGraphPositions[key] ?: 0f
            // Statistics are stored as fractions and scaled here, e.g. 0.42 becomes 42.
            val value = statistics.getContentValue(key).toFloat() * 100

            barValues2.add(BarEntry(barPos, value))
        }

        if (barValues2.size > 1)
            barValues2.sortWith(MyChildrenAdapterBarEntryComparator())

        val statisticsSet = BarDataSet(barValues2, "statisticsDataSet")
        context?.apply {
            statisticsSet.colors = MutableList(1) { ContextCompat.getColor(this, R.color.text_light)}
        }
        statisticsSet.setDrawValues(false)

        // The child's set comes first, so within each group its bar sits before the statistics
        // bar.
        val data = BarData(achievedSet, statisticsSet)
        // With two sets, the group width is 2 × (0.2 bar + 0.05 space) + 0.5 group space = 1.0,
        // matching the x granularity.
        data.barWidth = 0.2f

        // set data
        chart.data = data

        // place the child's bar and the statistics bar side by side per step
        chart.groupBars(0.0f, 0.5f, 0.05f)
        // Forces a redraw with the new data.
        chart.invalidate()
    }

    /**
     * No dialog is shown when context is null. The null positive-button listener just closes it,
     * and the dialog is also cancelable.
     */
    fun info() {
        context?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle(context?.getString(R.string.dialog_reward_info_title))
            builder.setMessage(context?.getString(R.string.dialog_reward_info_message))
            builder.setPositiveButton(R.string.text_ok, null)

            builder.setCancelable(true)

            val dialog = builder.create()
            dialog.show()
        }
    }

    /**
     * An inner class so its click handlers can reach itemClickListener and info().
     */
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var firstname: TextView = itemView.findViewById(R.id.firstname)
        var age: TextView = itemView.findViewById(R.id.age)
        var icon: ImageView = itemView.findViewById(R.id.icon)
        var ic_camera: ImageView = itemView.findViewById(R.id.ic_camera)
        var reward_icon: TextView = itemView.findViewById(R.id.reward_icon)
        var reward_title: TextView = itemView.findViewById(R.id.reward_title)
        var reward_description: TextView = itemView.findViewById(R.id.reward_description)
        var chart: BarChart = itemView.findViewById(R.id.chart)

        init {
            // adapterPosition can be NO_POSITION (-1) while the layout changes, and it is passed
            // on unchanged.
            itemView.setOnClickListener { view ->
                itemClickListener?.onItemClick(view, adapterPosition)
            }

            // The info icon is looked up only here to attach the dialog handler; it is not kept as
            // a field.
            itemView.findViewById<IconicsImageView>(R.id.reward_info).setOnClickListener {
                info()
            }
        }
    }
}
