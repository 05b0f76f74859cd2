/*
 * Holds a date string and a map of named float values.
 */
package com.lorbedex.android.events

class OnSaveMeasure(val date: String, val value: HashMap<String, Float>)
