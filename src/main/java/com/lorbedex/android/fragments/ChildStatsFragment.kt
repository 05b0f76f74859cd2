/*
 * Shows a child's progress as two charts: a grouped bar chart that sets the child's per-category
 * completion against statistics, and a scatter chart of step evolution over time. initUi sets up
 * the toolbar, then getChildData starts async loads through ChildModel and Proxy. Each callback
 * checks that the view still exists, then styles its chart with a setup method and fills it with
 * the matching update method. A Firestore snapshot listener keeps replacing the child field, but
 * the charts are filled only from the snapshot passed in at initUi. The listener is removed in
 * onDestroy.
 */
package com.lorbedex.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import cafe.adriel.kbus.KBus

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.formatter.PercentFormatter
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.ListenerRegistration
import com.lorbedex.android.R
import com.lorbedex.android.charts.ChartDateValueFormatter
import com.lorbedex.android.charts.ChartMarkerView
import com.lorbedex.android.charts.ChartValueFormatter
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.libs.CustomFragment
import com.lorbedex.android.managers.Proxy
import com.lorbedex.android.models.ChildModel
import com.lorbedex.android.models.GenericModel
import com.lorbedex.android.models.StepEvolutionModel
import com.lorbedex.android.models.StepModel

/**
 * Also acts as its own click listener, for the toolbar's left icon.
 */
class ChildStatsFragment: CustomFragment(), View.OnClickListener {

    // VARS
    var child: DocumentSnapshot? = null
    /**
     * Stays null when there is no child or no document reference to listen to.
     */
    var snapshotListener: ListenerRegistration? = null

    companion object {
        /**
         * Sets the child field directly before the fragment is attached, so initUi finds it
         * already in place.
         */
        fun newInstance(child: DocumentSnapshot?): ChildStatsFragment {
            val fragment = ChildStatsFragment()
            fragment.child = child
            return fragment
        }
    }

    //  METHODS
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_child_stats, container, false)
    }

    /**
     * Looks up toolbar views through requireView(), so it must only run once the view from
     * onCreateView exists.
     */
    override fun initUi(fragmentView: View) {
        requireView().findViewById<ImageView>(R.id.toolbar_ic_right).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.toolbar_title)?.apply { text = getString(R.string.stats_text) }
        requireView().findViewById<TextView>(R.id.toolbar_title)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.toolbar_ic_left).setOnClickListener(this)
        // Firestore
        getChildData(child)
        // Each snapshot replaces the child field but does not reload the charts.
        snapshotListener = if (child != null && child!!.reference != null) {
            child!!.reference.addSnapshotListener { snapshot, _ ->
                child = snapshot }
        } else { null }
    }

    /**
     * Runs two independent chains. The category chart needs both the achieved steps and the
     * statistics, so loadStatistics is nested inside the getAchievedSteps callback, while the
     * evolution load starts at the same time. The view == null checks drop results that arrive
     * after the view is gone.
     */
    private fun getChildData(child: DocumentSnapshot?) {
        ChildModel.getAchievedSteps(child) { stepsAchieved ->
            if (context != null) {
                Proxy.getInstance(context!!).loadStatistics(child) { stats ->
                    if (view == null) return@loadStatistics
                    // Setup runs again on every callback before the data is applied, so styling is
                    // always in place before data is drawn.
                    setupChartCategory(requireView().findViewById(R.id.chart_category))
                    updateChartCategory(stepsAchieved, stats, requireView().findViewById(R.id.chart_category))
                }
            }
        }
        if (context != null) {
            Proxy.getInstance(context!!).loadStepsEvolution(child) { array ->
                if (view == null) return@loadStepsEvolution
                setupChartEvolution(requireView().findViewById(R.id.chart_evolution))
                updateChartEvolution(array, requireView().findViewById(R.id.chart_evolution))
            }
        }
    }


    /** CHART 1 CATEGORY **/

    internal fun setupChartCategory(chart: BarChart) {
        // Only styling and axis ranges are set here; the data comes from updateChartCategory.
        chart.description.isEnabled = false
        // enable scaling and dragging
        chart.isScaleEnabled = true
        chart.isDragEnabled = true
        chart.setTouchEnabled(true)
        chart.setDoubleTapToZoomEnabled(false)
        chart.setPinchZoom(false)
        // legend
        chart.legend.isEnabled = false
        chart.axisRight.isEnabled = false
        chart.setNoDataText(getString(R.string.chart_no_data))
        if (context != null) {
            chart.setNoDataTextColor(ContextCompat.getColor(context!!, R.color.text_red))
            chart.setNoDataTextTypeface(ResourcesCompat.getFont(context!!, R.font.poppins_bold))
        }
        chart.setDrawBarShadow(false)
        chart.setDrawValueAboveBar(false)
        // x-axis
        val xAxis = chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        if (context != null) {
            xAxis.textColor = ContextCompat.getColor(context!!, R.color.text_medium)
            xAxis.textSize = 11f
            xAxis.axisLineColor = ContextCompat.getColor(context!!, R.color.text_medium)
            xAxis.typeface = ResourcesCompat.getFont(context!!, R.font.font_awesome_5_pro_regular_400)
        }
        // With labels centred and an x range of -0.5 to 7, the seven one-unit groups that
        // groupBars creates each get one label under them.
        xAxis.granularity = 1f
        xAxis.labelCount = 7
        xAxis.axisMinimum = -0.5f
        xAxis.axisMaximum = 7f
        xAxis.valueFormatter = ChartValueFormatter()
        xAxis.setDrawGridLines(false)
        xAxis.setCenterAxisLabels(true)
        // custom percent formatter
        val percentFormatter = PercentFormatter()
        // Percentages show whole numbers without decimals and other values with at most one
        // decimal, e.g. 50 stays 50 and 12.34 becomes 12.3.
        percentFormatter.mFormat.minimumFractionDigits = 0
        percentFormatter.mFormat.maximumFractionDigits = 1
        // y-axis
        val yAxis = chart.axisLeft
        if (context != null) {
            yAxis.textColor = ContextCompat.getColor(context!!, R.color.text_medium)
            yAxis.gridColor = ContextCompat.getColor(context!!, R.color.text_medium)
            yAxis.typeface = ResourcesCompat.getFont(context!!, R.font.poppins_medium)
        }
        yAxis.labelCount = 5
        yAxis.valueFormatter = percentFormatter
        yAxis.position = YAxis.YAxisLabelPosition.INSIDE_CHART
        yAxis.spaceTop = 0.15f
        yAxis.yOffset = -5f
        // The axis is fixed at 0 to 100 because both data sets are scaled to percentages in
        // updateChartCategory.
        yAxis.axisMinimum = 0f
        yAxis.axisMaximum = 100f
        yAxis.setDrawAxisLine(false)
        // set custom marker
        if (context != null) {
            val markerV = ChartMarkerView(context!!, R.layout.chart_marker_view, "%")
            chart.marker = markerV
        }
    }

    /**
     * Builds one bar set for the child and one for the statistics, then groups them so each
     * category shows a pair of bars side by side.
     */
    internal fun updateChartCategory(stepsAchieved: HashMap<String, Pair<Int, Int>>, stats: GenericModel, chart: BarChart) {
        val entries = ArrayList<BarEntry>()
        for ((cat, intPair) in stepsAchieved) {
            // The pair's first value is divided by its second and scaled to a percentage, e.g. (3,
            // 4) gives 75. A second value of 0 gives Infinity, or NaN when the first is also 0. A
            // category missing from BarGraphPositions falls back to x 0.
            entries.add(BarEntry(StepModel.BarGraphPositions[cat]?:0f,
                intPair.first.toFloat() * 100 / intPair.second))
        }
        // Sorting by position fixes the order of the bars, and with it which colour and which
        // group each bar lands in.
        if (entries.size > 1) {
            entries.sortWith(Comparator { o1: BarEntry, o2: BarEntry -> compareValues(o1.x, o2.x) })
        }
        val chartDataSet = BarDataSet(entries, "childDataSet")
        // colors
        if (context != null) {
            val colors = ArrayList<Int>(7)
            // Colours follow the iteration order of BarGraphColors. The library reuses colours by
            // index, so bar i after sorting gets colour i.
            for ((key, value) in StepModel.BarGraphColors) {
                colors.add(ContextCompat.getColor(context!!, value))
            }
            chartDataSet.colors = colors
            chartDataSet.highLightAlpha = 0
        }
        chartDataSet.setDrawValues(false)
        // data set 1
        val entries2 = ArrayList<BarEntry>()
        for (cat in stats.getKeySet()) {
            // Statistic values are treated as fractions, e.g. 0.42 becomes 42 to match the child's
            // percentages.
            entries2.add(BarEntry(StepModel.BarGraphPositions[cat]?:0f, stats.getContentValue(cat).toFloat()*100))
        }
        if (entries2.size > 1) {
            entries2.sortWith(ChildStatsFragmentBarEntryComparator())
        }
        val chartDataSet2 = BarDataSet(entries2, "statisticsDataSet")
        // colors
        if (context != null) {
            val colors = ArrayList<Int>(1)
            colors.add(ContextCompat.getColor(context!!, R.color.text_light))
            chartDataSet2.colors = colors
            chartDataSet2.highLightAlpha = 0
        }
        chartDataSet2.setDrawValues(false)
        val chartData = BarData(chartDataSet, chartDataSet2)
        val groupSpace = 0.5f
        val barSpace = 0.05f
        val barWidth = 0.2f
        // Width must be set on the data before groupBars, because grouping uses it to lay the bars
        // out.
        chartData.barWidth = barWidth
        chart.data = chartData
        // (barWidth + barSpace) * 2 + groupSpace = 1
        chart.groupBars(0f, groupSpace, barSpace)
        chart.invalidate()
    }



    /** CHART 2 EVOLUTION **/

    private fun setupChartEvolution(chart: ScatterChart) {
        // Styled like the category chart, except it has a date formatter and no fixed x range;
        // updateChartEvolution sets the range from the data.
        chart.description.isEnabled = false
        // enable scaling and dragging
        chart.isScaleEnabled = true
        chart.isDragEnabled = true
        chart.setTouchEnabled(true)
        chart.setDoubleTapToZoomEnabled(false)
        chart.setPinchZoom(false)
        // legend
        chart.legend.isEnabled = false
        chart.axisRight.isEnabled = false
        chart.setNoDataText(getString(R.string.chart_no_data))
        if (context != null) {
            chart.setNoDataTextColor(ContextCompat.getColor(context!!, R.color.text_red))
            chart.setNoDataTextTypeface(ResourcesCompat.getFont(context!!, R.font.poppins_bold))
        }
        // x-axis
        val xAxis = chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        if (context != null) {
            xAxis.textColor = ContextCompat.getColor(context!!, R.color.text_medium)
            xAxis.textSize = 17f
            xAxis.axisLineColor = ContextCompat.getColor(context!!, R.color.text_medium)
            xAxis.typeface = ResourcesCompat.getFont(context!!, R.font.font_awesome_5_pro_regular_400)
        }
        xAxis.granularity = 1f
        xAxis.valueFormatter = ChartDateValueFormatter()
        xAxis.setDrawGridLines(false)
        xAxis.setCenterAxisLabels(true)
        // custom percent formatter
        val percentFormatter = PercentFormatter()
        percentFormatter.mFormat.minimumFractionDigits = 0
        percentFormatter.mFormat.maximumFractionDigits = 1
        // y-axis
        val yAxis = chart.axisLeft
        if (context != null) {
            yAxis.textColor = ContextCompat.getColor(context!!, R.color.text_medium)
            yAxis.gridColor = ContextCompat.getColor(context!!, R.color.text_medium)
            yAxis.typeface = ResourcesCompat.getFont(context!!, R.font.poppins_medium)
        }
        yAxis.labelCount = 5
        yAxis.valueFormatter = percentFormatter
        yAxis.position = YAxis.YAxisLabelPosition.INSIDE_CHART
        yAxis.spaceTop = 0.15f
        yAxis.yOffset = -5f
        yAxis.axisMinimum = 0f
        yAxis.axisMaximum = 100f
        yAxis.setDrawAxisLine(false)
        // set custom marker
        if (context != null) {
            val markerV = ChartMarkerView(context!!, R.layout.chart_marker_view, "%")
            chart.marker = markerV
        }
    }

    /**
     * Sorts the caller's array in place. The axis bounds then come from its first and last
     * elements, so they bracket the data only if the comparator orders by ascending key.
     */
    private fun updateChartEvolution(stepsEvolution: Array<StepEvolutionModel>, chart: ScatterChart) {
        val entries = ArrayList<Entry>()
        if (stepsEvolution.size > 1) {
            stepsEvolution.sortWith(ChildStatsFragmentStepEvolutionComparator())
        }
        for (stepEvolution in stepsEvolution) {
            // Entry coordinates are Float, so large keys such as millisecond timestamps lose
            // precision. Near 1e12 the spacing between representable values is 131072.
            entries.add(Entry(stepEvolution.key.toFloat(), stepEvolution.value.toFloat()))
        }
        val dataSet = ScatterDataSet(entries, "childDataSet")
        dataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE)
        if (context != null) {
            dataSet.scatterShapeHoleColor = ContextCompat.getColor(context!!, R.color.text_red)
            dataSet.color = ContextCompat.getColor(context!!, R.color.text_red_light)
        }
        dataSet.scatterShapeHoleRadius = 3.5f
        dataSet.scatterShapeSize = 12f

        dataSet.setDrawValues(false)
        // pad the x-axis by 30 days (in ms) on each side
        if (stepsEvolution.isNotEmpty()) {
            // For example, a first key of 1,000,000,000,000 gives a minimum of 997,408,000,000.
            chart.xAxis.axisMinimum = (stepsEvolution[0].key - 2592000000L).toFloat()
            chart.xAxis.axisMaximum = (stepsEvolution[stepsEvolution.size-1].key + 2592000000L).toFloat()
        }
        val chartData = ScatterData(dataSet)
        chart.data = chartData
        chart.invalidate()
    }


    //  UI EVENTS
    override fun onClick(v: View?) {
        if (v != null) {
            // Only the left toolbar icon is registered with this listener. Going back is left to
            // whoever handles OnBackPressed on the bus.
            if (v.id == R.id.toolbar_ic_left) {
                KBus.post(OnBackPressed())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The registration is removed in onDestroy, not onDestroyView, so the listener keeps
        // updating child while the fragment exists without a view.
        snapshotListener?.remove()
    }


}
