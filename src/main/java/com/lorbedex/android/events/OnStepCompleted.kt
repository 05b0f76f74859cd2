/*
 * Holds a nullable child id, a step id and its boolean value.
 */
package com.lorbedex.android.events

class OnStepCompleted(val childId: String?, val stepId: String, val stepValue: Boolean)
