/*
 * Declares no state, so any two instances compare unequal.
 */
package com.lorbedex.android.events

class OnAdviceInfoClick
