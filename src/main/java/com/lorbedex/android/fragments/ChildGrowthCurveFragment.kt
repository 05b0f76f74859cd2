/*
 * Shows a child's growth, meaning weight, height and head size, as the latest values with their
 * dates and as three line charts where the child's measurements sit over a set of model curves.
 * initUi fills the text, wires the clicks, configures each chart and then asks for curve data; the
 * users document fetched in loadCurvesData is handed to a closure that calls updateChart, which
 * builds the datasets and passes them to setData for styling and axis bounds. A Firestore listener
 * on the child document replaces `child` and reruns both loads while the fragment is visible, and
 * onDestroy removes it. Edit icons and the back arrow only post KBus events, while the measure
 * dialog reads its input through isFormValid.
 */
package com.lorbedex.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import cafe.adriel.kbus.KBus
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.lorbedex.android.R
import com.lorbedex.android.charts.AreaFillFormatter
import com.lorbedex.android.charts.ChartGenericFormatter
import com.lorbedex.android.charts.ChartMarkerView
import com.lorbedex.android.charts.ChildAgeValueFormatter
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.events.OnChildCurve
import com.lorbedex.android.extensions.getDatePicker
import com.lorbedex.android.libs.CustomFragment
import com.lorbedex.android.libs.DateUtils
import com.lorbedex.android.models.ChildModel
import com.lorbedex.android.ux.GDRButton
import com.lorbedex.android.ux.GDRInput
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.SortedMap

class ChildGrowthCurveFragment : CustomFragment(), View.OnClickListener, GDRInput.GDRInputClickListener {

    /**
     * Child document that every load and chart computation reads; newInstance sets it before the
     * fragment is attached, and the snapshot listener swaps in each new snapshot.
     */
    var child: DocumentSnapshot? = null

    /**
     * Kept so onDestroy can detach the Firestore listener; it stays null when `child` or its
     * reference is null.
     */
    var snapshotListener: ListenerRegistration? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_child_growth_curve, container, false)
    }

    override fun initUi(fragmentView: View) {
        // The right toolbar icon is made invisible rather than gone, so it keeps its space in the
        // toolbar.
        requireView().findViewById<ImageView>(R.id.toolbar_ic_right).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.toolbar_title)?.text = getString(R.string.growth_curve_text)
        requireView().findViewById<TextView>(R.id.toolbar_title)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.toolbar_ic_left).setOnClickListener(this)

        // Fills the summary text from the current `child` before any chart exists, because it
        // depends on nothing else.
        loadGlobalData()

        requireView().findViewById<GDRButton>(R.id.action_take_measure).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ic_edit_weight).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ic_edit_height).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ic_edit_head).setOnClickListener(this)

        // All three charts must be configured before loadCurvesData, because its result goes on to
        // replace their axis bounds and data.
        setupChart(requireView().findViewById(R.id.chart_weight), getString(R.string.unit_kg_text))
        setupChart(requireView().findViewById(R.id.chart_height), getString(R.string.unit_cm_text))
        setupChart(requireView().findViewById(R.id.chart_head), getString(R.string.unit_cm_text))

        loadCurvesData()

        // Updates are applied only while the fragment is visible, and a snapshot that arrives
        // while it is hidden is dropped rather than queued.
        this.snapshotListener = this.child?.reference?.addSnapshotListener { snapshot, _ ->
            if (this.isVisible) {
                this.child = snapshot

                this.loadGlobalData()
                this.loadCurvesData()
            }
        }
    }

    /**
     * Writes the last weight, height and head size with two decimals in the default locale, so
     * 3.456 shows as "3.46 kg", and shows 0.00 when the child has none; each date is written as "d
     * MMMM yyyy", or left empty when there is no entry.
     */
    fun loadGlobalData() {
        requireView().findViewById<TextView>(R.id.text_weight).text = String.format(
            "%.2f kg",
            ChildModel.getLastWeights(this.context, this.child)?.value ?: 0.0f
        )

        requireView().findViewById<TextView>(R.id.text_height).text = String.format(
            "%.2f cm",
            ChildModel.getLastHeights(this.context, this.child)?.value ?: 0.0f
        )

        requireView().findViewById<TextView>(R.id.text_headsize).text = String.format(
            "%.2f cm",
            ChildModel.getLastHeadSizes(this.context, this.child)?.value ?: 0.0f
        )

        // The `!!` requires reformatDate to return a value for every stored key; a null result
        // throws here.
        val weightDate = ChildModel.getLastWeights(this.context, this.child)?.key?.let {
            DateUtils.reformatDate(it, "d MMMM yyyy")!!
        } ?: ""

        requireView().findViewById<TextView>(R.id.text_weight_date).text = String.format("%s", weightDate)

        val heightDate = ChildModel.getLastHeights(this.context, this.child)?.key?.let {
            DateUtils.reformatDate(it, "d MMMM yyyy")!!
        } ?: ""

        requireView().findViewById<TextView>(R.id.text_height_date).text = String.format("%s", heightDate)

        val headSizeDate = ChildModel.getLastHeadSizes(this.context, this.child)?.key?.let {
            DateUtils.reformatDate(it, "d MMMM yyyy")!!
        } ?: ""

        requireView().findViewById<TextView>(R.id.text_headsize_date).text = String.format("%s", headSizeDate)
    }

    /**
     * Fetches the signed-in user's document under "users", falling back to an empty id when nobody
     * is signed in, and lets the closure use the result with this fragment.
     */
    fun loadCurvesData() {
        FirebaseFirestore.getInstance().collection("users").document(
            FirebaseAuth.getInstance().currentUser?.uid ?: ""
        ).get().addOnSuccessListener(
            ChildGrowthCurveFragmentLoadCurvesDataClosure(this)
        )
    }

    /**
     * The edit icons open nothing themselves; each posts the measure name and the current child
     * for whoever listens on KBus.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.toolbar_ic_left -> {
                KBus.post(OnBackPressed())
            }
            R.id.action_take_measure -> {
                this.openMeasureDialog()
            }
            R.id.ic_edit_weight -> {
                KBus.post(OnChildCurve("weight", this.child))
            }
            R.id.ic_edit_height -> {
                KBus.post(OnChildCurve("height", this.child))
            }
            R.id.ic_edit_head -> {
                KBus.post(OnChildCurve("head", this.child))
            }
        }
    }

    /**
     * Does nothing when the fragment has no context; otherwise the dialog is shown first and its
     * buttons are wired afterwards.
     */
    fun openMeasureDialog() {
        this.context?.let {
            val dialogView = LayoutInflater.from(it).inflate(R.layout.dialog_take_measure, null)

            val mDialog = AlertDialog.Builder(it).setView(dialogView).setCancelable(true).show()

            // Typing in the date field is disabled, so a date can only be chosen through
            // onGDRInputClick's picker.
            dialogView.findViewById<GDRInput>(R.id.today_date).setEnable(false)
            dialogView.findViewById<GDRInput>(R.id.today_date).setOnInputClickListener(this)
            dialogView.findViewById<GDRInput>(R.id.today_date).setInputText(DateUtils.reformatDate(Date(), "d MMMM yyyy"))

            val myCalendar = Calendar.getInstance().time

            // The tag starts as the current moment, which matches the "d MMMM yyyy" text set just
            // above.
            dialogView.findViewById<GDRInput>(R.id.today_date).tag = myCalendar
            dialogView.findViewById<GDRButton>(R.id.action_add_measure).setOnClickListener(
                ChildGrowthCurveFragmentSaveMeasureClosure(dialogView, mDialog, this)
            )

            dialogView.findViewById<GDRButton>(R.id.action_cancel).setOnClickListener(
                ChildGrowthCurveFragmentDismissDialogClosure(mDialog)
            )
        }
    }

    /**
     * Requires a date and three numbers that fully match the pattern: an optional minus, digits,
     * then optionally a dot and more digits. For example "12" and "-3.5" pass, while "3,5", ".5"
     * and "5." fail.
     */
    internal fun isFormValid(mDialogView: View): Boolean {
        return (mDialogView.findViewById<GDRInput>(R.id.today_date).getInputText().isNotEmpty()
                && (mDialogView.findViewById<GDRInput>(R.id.weight_input).getInputText().isNotEmpty()
                && Regex("-?\\d+(\\.\\d+)?").matches(mDialogView.findViewById<GDRInput>(R.id.weight_input).getInputText()))
                && (mDialogView.findViewById<GDRInput>(R.id.height_input).getInputText().isNotEmpty()
                && Regex("-?\\d+(\\.\\d+)?").matches(mDialogView.findViewById<GDRInput>(R.id.height_input).getInputText()))
                && (mDialogView.findViewById<GDRInput>(R.id.head_size_input).getInputText().isNotEmpty()
                && Regex("-?\\d+(\\.\\d+)?").matches(mDialogView.findViewById<GDRInput>(R.id.head_size_input).getInputText())))
    }

    /**
     * The today_date input gets today's Date as the picker argument and any other input gets null;
     * the picker is shown only when getDatePicker returns one.
     */
    override fun onGDRInputClick(view: View?) {
        this.context?.let {
            it.getDatePicker(
                it,
                ChildGrowthCurveFragmentDateSetClosure(view),
                if (view?.id == R.id.today_date) {
                    Date()
                } else {
                    null
                }
            )?.show()
        }
    }

    companion object {
        /**
         * Sets `child` on the new instance so that initUi and the listener have a document to
         * read.
         */
        fun newInstance(child: DocumentSnapshot?): ChildGrowthCurveFragment {
            return ChildGrowthCurveFragment().apply {
                this.child = child
            }
        }
    }

    /**
     * Scaling and dragging stay on while double-tap and pinch zoom are off, so the x and y axes
     * scale separately; the legend, description and right axis are hidden.
     */
    private fun setupChart(chart: LineChart, unit: String) {
        chart.description.isEnabled = false
        chart.isScaleEnabled = true
        chart.isDragEnabled = true
        chart.setTouchEnabled(true)
        chart.setDoubleTapToZoomEnabled(false)
        chart.setPinchZoom(false)

        chart.legend.isEnabled = false

        chart.axisRight.isEnabled = false

        chart.setNoDataText(getString(R.string.chart_no_data))
        this.context?.let {
            chart.setNoDataTextColor(ContextCompat.getColor(it, R.color.text_red))
            chart.setNoDataTextTypeface(ResourcesCompat.getFont(it, R.font.poppins_bold))
        }

        val xAxis: XAxis = chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        this.context?.let {
            xAxis.textColor = ContextCompat.getColor(it, R.color.text_medium)
            xAxis.textSize = 9f
            xAxis.axisLineColor = ContextCompat.getColor(it, R.color.text_medium)
            xAxis.typeface = ResourcesCompat.getFont(it, R.font.poppins_medium)
        }
        xAxis.granularity = 1f
        // These x bounds only last until updateChart sets bounds from the measured dates.
        xAxis.axisMinimum = -62f
        xAxis.axisMaximum = 6696f
        xAxis.valueFormatter = ChildAgeValueFormatter()
        xAxis.setDrawGridLines(false)
        xAxis.setCenterAxisLabels(true)

        val leftAxis: YAxis = chart.axisLeft
        this.context?.let {
            leftAxis.textColor = ContextCompat.getColor(it, R.color.text_medium)
            leftAxis.gridColor = ContextCompat.getColor(it, R.color.text_medium)
            leftAxis.typeface = ResourcesCompat.getFont(it, R.font.poppins_medium)
        }
        leftAxis.setLabelCount(5)
        leftAxis.valueFormatter = ChartGenericFormatter(unit, 0)
        leftAxis.setDrawAxisLine(false)
        leftAxis.position = YAxis.YAxisLabelPosition.INSIDE_CHART
        leftAxis.spaceTop = 0.15f
        leftAxis.yOffset = -5f
        leftAxis.axisMinimum = 0f
        // This 0–100 range only lasts until setData derives the range from the entries.
        leftAxis.axisMaximum = 100f

        this.context?.let {
            chart.marker = ChartMarkerView(it, R.layout.chart_marker_view, unit)
        }
    }

    /**
     * Places each child measurement at x equal to ChildModel.days for its date; because `values`
     * is sorted, firstKey and lastKey give the earliest and latest x. With no values, the range
     * runs from 0 to the days value for today.
     */
    internal fun updateChart(
        curvesData: Map<Int, ArrayList<Double>>,
        values: SortedMap<Date, Float>,
        chart: LineChart
    ) {
        val childDataSetEntries = ArrayList<Entry>()

        var maxX = ChildModel.days(child, Date())
        var minX = 0

        if (values.isNotEmpty()) {
            maxX = ChildModel.days(child, values.lastKey())
            minX = ChildModel.days(child, values.firstKey())
        }

        for ((key, value) in values) {
            childDataSetEntries.add(Entry(ChildModel.days(child, key).toFloat(), value))
        }

        val childDataSet = LineDataSet(childDataSetEntries, "childDataSet")

        // Show the measured range with a small margin before and some room after
        chart.xAxis.axisMaximum = (maxX + 180).toFloat()
        // A margin of 5 is kept below the first measurement only when it leaves x above 0. For
        // example, minX 30 and maxX 400 give an axis of 25 to 580, while minX 3 gives 0 to 583.
        chart.xAxis.axisMinimum = if (5 < minX) {
            minX - 5
        } else {
            0
        }.toFloat()

        // Model points outside the x range just set are dropped. The value at index `sub` in each
        // day's list goes to model dataset `sub`, and that dataset is created the first time the
        // index appears.
        val dataSetsList = curvesData.entries.sortedWith(ChildGrowthCurveFragmentCurveDayComparator())

        val modelDataSets = ArrayList<LineDataSet>()

        for ((key, value) in dataSetsList) {
            val posX = key.toFloat()
            if (posX >= chart.xAxis.axisMinimum
                && posX <= chart.xAxis.axisMaximum
            ) {
                for ((sub, v) in value.withIndex()) {
                    val valueEntry = Entry(posX, v.toFloat())

                    if (modelDataSets.size > sub) {
                        modelDataSets[sub].addEntry(valueEntry)
                    } else {
                        modelDataSets.add(LineDataSet(ArrayList<Entry>().apply { add(valueEntry) }, "modelDataSet"))
                    }
                }
            }
        }

        this.setData(childDataSet, modelDataSets, chart)
    }

    /**
     * Model datasets are added before the child's, so the child line is drawn on top, and the
     * index arithmetic below depends on this order.
     */
    private fun setData(childDataSet: LineDataSet, modelDataSets: ArrayList<LineDataSet>, chart: LineChart) {
        this.context?.let {
            childDataSet.color = ContextCompat.getColor(it, R.color.main_red)
            childDataSet.setCircleColors(ContextCompat.getColor(it, R.color.main_red))
            childDataSet.fillColor = ContextCompat.getColor(it, R.color.main_red_with_alpha)
        }
        childDataSet.setDrawCircles(true)
        childDataSet.lineWidth = 2f
        childDataSet.circleRadius = 3f
        childDataSet.fillAlpha = 1
        childDataSet.setDrawValues(false)
        childDataSet.mode = LineDataSet.Mode.CUBIC_BEZIER
        childDataSet.axisDependency = YAxis.AxisDependency.LEFT

        modelDataSets.forEach { dataSet ->
            dataSet.axisDependency = YAxis.AxisDependency.LEFT
            this.context?.let {
                dataSet.color = ContextCompat.getColor(it, R.color.blue_line_chart)
                dataSet.fillColor = ContextCompat.getColor(it, R.color.blue_area_chart_with_alpha)
            }
            dataSet.lineWidth = 0.5f
            dataSet.setDrawCircles(false)
            dataSet.fillAlpha = 1
            dataSet.setDrawValues(false)
        }

        val dataSets = ArrayList<ILineDataSet>()
        dataSets.addAll(modelDataSets)

        dataSets.add(childDataSet)

        // maxY starts at 0 and minY takes the first entry's y, then tracks the smallest y across
        // the model and child entries.
        var maxY = 0f
        var minY = 0f

        dataSets.filterIsInstance<LineDataSet>().forEach { set ->
            for (i in 0 until set.entryCount) {
                val entry = set.getEntryForIndex(i)
                if (entry.y > maxY) {
                    maxY = entry.y
                }
                if (minY == 0f) {
                    minY = entry.y
                } else if (entry.y < minY) {
                    minY = entry.y
                }
            }
        }

        // Adds 10% above and removes 10% below; for example, maxY 20 and minY 3 give an axis of
        // 2.7 to 22.
        chart.axisLeft.axisMaximum = maxY.times(1.1f)
        chart.axisLeft.axisMinimum = minY.minus(minY.times(0.1f))

        if (modelDataSets.size > 0) {
            // Shade the bands between each outer model curve and its counterpart
            for (i in 0..2) {
                val topDataSet = dataSets[i] as LineDataSet
                // The last index holds the child set, so `size - (i + 2)` counts back from the
                // last model curve. With seven model curves the size is 8, and the pairs are 0/6,
                // 1/5 and 2/4, leaving index 3 as the middle one.
                val bottomDataSet = dataSets[dataSets.size - (i + 2)] as LineDataSet
                bottomDataSet.setDrawFilled(true)
                bottomDataSet.fillFormatter = AreaFillFormatter(topDataSet)
            }

            // Highlight the middle model curve
            (dataSets[3] as LineDataSet).lineWidth = 1f
            this.context?.let {
                (dataSets[3] as LineDataSet).color = ContextCompat.getColor(it, R.color.text_black)
            }
        }

        // The bounds and fills above are set before the data is attached, and invalidate then
        // redraws the chart with them.
        val data = LineData(dataSets)
        data.setDrawValues(false)

        chart.data = data
        chart.invalidate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the Firestore listener so it no longer updates `child` or reloads views after
        // destruction.
        this.snapshotListener?.remove()
    }
}
