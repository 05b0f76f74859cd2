package com.lorbedex.android.models

import com.google.gson.annotations.SerializedName

/**
 * Step details model
 * @property key Date of the evolution in timestamp
 * @property value Total steps by day
 */
data class StepEvolutionModel (
    @SerializedName("key") var key: Long,
    @SerializedName("value") var value: Int
)
