/*
 * Empty class: no fields, and equals is reference equality.
 */
package com.lorbedex.android.events

class OnPreferences
