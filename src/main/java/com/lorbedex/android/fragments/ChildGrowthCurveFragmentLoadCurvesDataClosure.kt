/*
 * When the snapshot arrives, picks a curve model from its numeric curve_model field and requests
 * three curve sets (weight, height and head size) for the child's sex. Each request's callback
 * pairs the returned curve data with the matching measurements read from fragment.child. It then
 * hands both to fragment.updateChart together with that measure's chart. The three requests are
 * started one after another without waiting on each other, and each callback touches only its own
 * chart.
 */
package com.lorbedex.android.fragments

import com.github.mikephil.charting.charts.LineChart
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.lorbedex.android.R
import com.lorbedex.android.managers.Firestore
import com.lorbedex.android.models.ChildModel
import com.lorbedex.android.models.CurveModel

internal class ChildGrowthCurveFragmentLoadCurvesDataClosure(
    val fragment: ChildGrowthCurveFragment
) : OnSuccessListener<DocumentSnapshot> {


    override fun onSuccess(snap: DocumentSnapshot?) {
        // A null snapshot starts no request, so all three charts stay as they are.
        if (snap !== null) {
            // The field is read as a double and truncated. A missing field gives null, which falls
            // to OMS like any value that matches neither SWISS nor FRENCH.
            val curveModel = snap.getDouble("curve_model")?.toInt()
            val curveModelType = when (curveModel) {
                CurveModel.ModelType.SWISS.modelType -> CurveModel.ModelType.SWISS
                CurveModel.ModelType.FRENCH.modelType -> CurveModel.ModelType.FRENCH
                else -> CurveModel.ModelType.OMS
            }

            Firestore.loadCurves(
                CurveModel.curveName(
                    CurveModel.Type.WEIGHT,
                    ChildModel.getSex(fragment.child),
                    curveModelType
                )
            ) { curvesData ->
                val weightData = ChildModel.getWeights(fragment.child)
                // The chart is looked up only when the data arrives. If the fragment has no view
                // by then, the elvis returns from the callback and this chart is skipped.
                fragment.updateChart(
                    curvesData,
                    weightData,
                    fragment.view?.findViewById<LineChart>(R.id.chart_weight) ?: return@loadCurves
                )
            }

            Firestore.loadCurves(
                CurveModel.curveName(
                    CurveModel.Type.HEIGHT,
                    ChildModel.getSex(fragment.child),
                    curveModelType
                )
            ) { curvesData ->
                val heightData = ChildModel.getHeights(fragment.child)
                fragment.updateChart(
                    curvesData,
                    heightData,
                    fragment.view?.findViewById<LineChart>(R.id.chart_height) ?: return@loadCurves
                )
            }

            Firestore.loadCurves(
                CurveModel.curveName(
                    CurveModel.Type.HEAD,
                    ChildModel.getSex(fragment.child),
                    curveModelType
                )
            ) { curvesData ->
                val headSizeData = ChildModel.getHeadSizes(fragment.child)
                fragment.updateChart(
                    curvesData,
                    headSizeData,
                    fragment.view?.findViewById<LineChart>(R.id.chart_head) ?: return@loadCurves
                )
            }
        }
    }
}
