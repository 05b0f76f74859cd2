package com.lorbedex.android.charts

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter

/**
 * Fills the area between a data set and the given boundary data set
 */
class AreaFillFormatter(private val boundaryDataSet: LineDataSet) : IFillFormatter {

    override fun getFillLinePosition(dataSet: ILineDataSet?, dataProvider: LineDataProvider?): Float = 0f

    /**
     * Line where the fill of the data set stops
     */
    fun getFillLineBoundary(): List<Entry> = boundaryDataSet.values
}
