package com.lorbedex.android.models

/**
 * Curve model
 * @property curveName Returns a curve formatted name for corresponding curve type, curve model and child sex
 * @property Type Enumeration of the curve type
 * @property ModelType Enumeration of the curve model
 */
class CurveModel {

    enum class Type(val type: String) {
        WEIGHT("weight"), HEIGHT("height"), HEAD("head")
    }

    enum class ModelType(val modelType: Int) {
        SWISS(0), FRENCH(1), OMS(2)
    }

    companion object {
        fun curveName(type: Type, sex: Int, modelType: ModelType): String {
            val sex = if(sex == ChildModel.Sex.BOY.sex) "boy" else "girl"
            val model = when (modelType) {
                ModelType.SWISS -> "swiss"
                ModelType.FRENCH -> "french"
                ModelType.OMS -> "oms"
            }
            return model + "_" + (when (type) {
                Type.WEIGHT -> "weight"
                Type.HEIGHT -> "height"
                Type.HEAD -> "head"
            }) + "_" + sex
        }
    }
}
